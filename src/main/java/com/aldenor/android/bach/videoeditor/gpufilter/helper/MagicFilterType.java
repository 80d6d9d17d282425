package com.aldenor.android.bach.videoeditor.gpufilter.helper;

/** The colour filters a video can be compiled with; NONE keeps the frame's colours. */
public enum MagicFilterType
{
	NONE
}
