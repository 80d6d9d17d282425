/*
 * Uploads the bitmap as a texture in onCreate. In draw it narrows the viewport to the box, so the
 * inherited quad lands there, blended over what is already drawn. setWatermark must come before
 * create, and setSize before draw; without a bitmap nothing is drawn.
 */
package com.aldenor.android.bach.videoeditor.filter;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.aldenor.android.bach.videoeditor.utils.MatrixUtils;

/**
 * Blends a bitmap over the frame in the box given by setPosition, in pixels from the frame's
 * top-left corner.
 */
public class WatermarkFilter extends VideoEffect
{
	private Bitmap watermark;
	private int x;
	private int y;
	private int width;
	private int height;
	private int frameWidth;
	private int frameHeight;
	private final int[] textureIds = new int[1];

	public WatermarkFilter(Resources resources)
	{
		super(resources);
	}

	public void setWatermark(Bitmap watermark)
	{
		this.watermark = watermark;
	}

	public void setPosition(int x, int y, int width, int height)
	{
		// Pixels from the top-left. For example, a 200x100 box at x=20, y=40 on a 720x1280 frame
		// starts 1280-40-100 = 1140 rows from the bottom.
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	@Override
	protected void onCreate()
	{
		super.onCreate();
		if (watermark == null)
			return;
		GLES20.glGenTextures(1, textureIds, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0]);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, watermark, 0);
		// a bitmap's first row is its top; GL's first row is the bottom
		MatrixUtils.flip(getMatrix(), false, true);
		setTextureId(textureIds[0]);
	}

	@Override
	protected void onSizeChanged(int width, int height)
	{
		// Used to turn y into GL rows and to restore the viewport; both are 0 until setSize runs.
		frameWidth = width;
		frameHeight = height;
	}

	@Override
	public void draw()
	{
		if (watermark == null)
			return;
		// GL counts rows from the bottom
		GLES20.glViewport(x, frameHeight - y - height, width, height);
		GLES20.glEnable(GLES20.GL_BLEND);
		// Source colours are added unscaled, so this blend expects the bitmap's colours already
		// multiplied by alpha.
		GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		super.draw();
		GLES20.glDisable(GLES20.GL_BLEND);
		// The full-frame viewport is restored so that later draws cover the whole frame.
		GLES20.glViewport(0, 0, frameWidth, frameHeight);
	}
}
