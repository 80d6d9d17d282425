/*
 * Turns each decoded frame into the output frame in up to three passes. The external texture is
 * drawn, rotated upright, into the first offscreen texture, and the colour filter, if set, redraws
 * it into the second. The lyrics filter, or a plain copy, then draws it to the bound surface, with
 * the effect on top. init() must run before setVideoInfo, which sizes the offscreen textures and
 * the filters; filters can be set before or after it.
 */
package com.aldenor.android.bach.videoeditor.render;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.aldenor.android.bach.videoeditor.filter.GlFilter;
import com.aldenor.android.bach.videoeditor.filter.VideoEffect;
import com.aldenor.android.bach.videoeditor.gpufilter.base.GpuFilter;
import com.aldenor.android.bach.videoeditor.lyrics.LyricsFilter;
import com.aldenor.android.bach.videoeditor.media.VideoInfo;

/**
 * Draws a video frame from a SurfaceTexture to the current surface: the frame, turned upright, is
 * drawn into a texture, then through the colour filter, then the lyrics filter draws it with the
 * lyrics over it, and the effect last. All calls run on the thread whose GL context is current;
 * the output size is the upright video size.
 */
public class GpuPipeline
{
	private static final String OES_FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\n"
			+ "precision mediump float;\n"
			+ "varying vec2 vCoord;\n"
			+ "uniform samplerExternalOES uTexture;\n"
			+ "void main() {\n"
			+ "  gl_FragColor = texture2D(uTexture, vCoord);\n"
			+ "}\n";
	private VideoInfo videoInfo;
	private GlFilter frameFilter;
	private GlFilter copyFilter;
	private GpuFilter gpuFilter;
	private LyricsFilter lyricsFilter;
	private VideoEffect videoEffect;
	private int textureId;
	private int width;
	private int height;
	/**
	 * Two offscreen targets of the upright size: index 0 takes the rotated frame and index 1 the
	 * colour-filtered one.
	 */
	private final int[] frameBuffers = new int[2];
	private final int[] frameTextures = new int[2];

	public GpuPipeline(VideoInfo videoInfo)
	{
		this.videoInfo = videoInfo;
	}

	public void init()
	{
		int[] ids = new int[1];
		GLES20.glGenTextures(1, ids, 0);
		textureId = ids[0];
		// External textures allow only linear or nearest filtering and clamp-to-edge wrapping.
		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
		GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		frameFilter = new GlFilter(null, GlFilter.VERTEX_SHADER, OES_FRAGMENT_SHADER);
		frameFilter.create();
		frameFilter.setTextureTarget(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
		frameFilter.setTextureId(textureId);
		copyFilter = new GlFilter(null);
		copyFilter.create();
	}

	/** Sizes the pipeline for the video; a rotated video is drawn turned upright. */
	public void setVideoInfo(VideoInfo videoInfo)
	{
		this.videoInfo = videoInfo;
		// For example, a 1920x1080 frame stored with rotation 90 gives a 1080x1920 output, while
		// rotation 180 keeps 1920x1080.
		boolean sideways = videoInfo.rotation % 180 != 0;
		width = sideways ? videoInfo.height : videoInfo.width;
		height = sideways ? videoInfo.width : videoInfo.height;
		// clockwise on screen is a negative angle in GL
		Matrix.setRotateM(frameFilter.getMatrix(), 0, -videoInfo.rotation, 0f, 0f, 1f);
		// A non-zero first id means targets from an earlier call exist; they are deleted so that a
		// new size gets new textures.
		if (frameBuffers[0] != 0)
		{
			GLES20.glDeleteFramebuffers(2, frameBuffers, 0);
			GLES20.glDeleteTextures(2, frameTextures, 0);
		}
		GLES20.glGenFramebuffers(2, frameBuffers, 0);
		GLES20.glGenTextures(2, frameTextures, 0);
		for (int i = 0; i < 2; i++)
		{
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameTextures[i]);
			// Storage is allocated at the output size with no data, and each frame's draw fills
			// it.
			GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[i]);
			GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, frameTextures[i], 0);
		}
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
		// Filters set before the size was known get it now.
		resize(gpuFilter);
		resize(lyricsFilter);
		resize(videoEffect);
	}

	/** The external texture a SurfaceTexture feeds the frames into. */
	public int getTextureId()
	{
		return textureId;
	}

	public void setGpuFilter(GpuFilter gpuFilter)
	{
		this.gpuFilter = prepare(gpuFilter);
	}

	public void setLyricsFilter(LyricsFilter lyricsFilter)
	{
		this.lyricsFilter = prepare(lyricsFilter);
	}

	public void setVideoEffect(VideoEffect videoEffect)
	{
		this.videoEffect = prepare(videoEffect);
	}

	private <T extends GlFilter> T prepare(T filter)
	{
		if (filter != null)
		{
			// Each filter is created in the current context when it is set. resize skips it while
			// width is still 0, and setVideoInfo sizes it later.
			filter.create();
			resize(filter);
		}
		return filter;
	}

	private void resize(GlFilter filter)
	{
		if (filter != null && width > 0)
			filter.setSize(width, height);
	}

	public void draw(SurfaceTexture surfaceTexture)
	{
		// The SurfaceTexture's transform for its latest frame maps the texture coordinates, while
		// the position matrix holds the rotation.
		surfaceTexture.getTransformMatrix(frameFilter.getCoordMatrix());
		GLES20.glViewport(0, 0, width, height);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[0]);
		frameFilter.draw();
		// frame tracks the texture that holds the latest pass, so the next stage reads the right
		// one.
		int frame = frameTextures[0];
		if (gpuFilter != null)
		{
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[1]);
			gpuFilter.setTextureId(frame);
			gpuFilter.draw();
			frame = frameTextures[1];
		}
		// Framebuffer 0 is the surface current in the context, so the last pass writes the output.
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		GlFilter last = lyricsFilter != null ? lyricsFilter : copyFilter;
		last.setTextureId(frame);
		last.draw();
		// The effect draws over the finished frame with its own texture, and the viewport is still
		// the output size.
		if (videoEffect != null)
			videoEffect.draw();
	}
}
