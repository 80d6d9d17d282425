package com.aldenor.android.bach.videoeditor.gpufilter.base;

import android.content.res.Resources;

import com.aldenor.android.bach.videoeditor.filter.GlFilter;

/**
 * A colour filter: it reads the decoded frame's texture and draws the recoloured frame, which the
 * lyrics and effects are then drawn over. Subclasses give their fragment shader (uTexture, vCoord).
 */
public class GpuFilter extends GlFilter
{
	public GpuFilter(Resources resources, String fragmentShader)
	{
		super(resources, VERTEX_SHADER, fragmentShader);
	}
}
