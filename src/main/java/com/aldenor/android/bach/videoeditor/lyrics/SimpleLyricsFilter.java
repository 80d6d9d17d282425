/*
 * A LyricsFilter with no overrides: text at fixed offsets, alpha cycling with position, and no
 * extra bitmap.
 */
package com.aldenor.android.bach.videoeditor.lyrics;

import android.content.res.Resources;

import com.aldenor.android.bach.playing.lyrics.Sentence;

import java.util.List;

public class SimpleLyricsFilter extends LyricsFilter
{

	public SimpleLyricsFilter(Resources paramResources, List<Sentence> paramList, float paramFloat)
	{
		super(paramResources, paramList, paramFloat);
	}
}
