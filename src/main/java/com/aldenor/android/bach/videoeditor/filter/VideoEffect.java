package com.aldenor.android.bach.videoeditor.filter;

import android.content.res.Resources;

/**
 * A layer drawn over the finished frame, after the colour filter and the lyrics. setSize gives it
 * the frame size.
 */
public abstract class VideoEffect extends GlFilter
{
	protected VideoEffect(Resources resources)
	{
		super(resources);
	}
}
