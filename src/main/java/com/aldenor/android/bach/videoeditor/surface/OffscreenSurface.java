/*
 * Gives a producer a Surface whose frames land in a SurfaceTexture bound to a GpuPipeline texture,
 * then renders each frame through that pipeline with the filters and effect set on it. The caller
 * hands out getSurface and then, for each frame, calls awaitFrame followed by renderFrame.
 * awaitFrame blocks until onFrameAvailable raises the shared frameAvailable flag under frameLock,
 * then latches the image. The flag allows one pending frame at a time, and a second arrival before
 * the first is awaited throws.
 */
package com.aldenor.android.bach.videoeditor.surface;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.aldenor.android.bach.videoeditor.filter.VideoEffect;
import com.aldenor.android.bach.videoeditor.lyrics.LyricsFilter;
import com.aldenor.android.bach.videoeditor.gpufilter.base.GpuFilter;
import com.aldenor.android.bach.videoeditor.media.VideoInfo;
import com.aldenor.android.bach.videoeditor.render.GpuPipeline;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

class OffscreenSurface implements SurfaceTexture.OnFrameAvailableListener
{
	private EGLContext eglContext;
	private EGLSurface eglSurface;
	private EGL10 egl;
	private EGLDisplay eglDisplay;
	private GpuPipeline gpuPipeline;
	private SurfaceTexture surfaceTexture;
	private Surface surface;
	private Object frameLock = new Object();
	private boolean frameAvailable;

	public OffscreenSurface(VideoInfo paramVideoInfo)
	{
		// Non-positive dimensions are rejected before the pipeline or any surface is created.
		if ((paramVideoInfo.width <= 0) || (paramVideoInfo.height <= 0))
			throw new IllegalArgumentException();
		setup(paramVideoInfo);
	}

	private void setup(VideoInfo paramVideoInfo)
	{
		this.gpuPipeline = new GpuPipeline(paramVideoInfo);
		// The pipeline is initialized before its texture id is read for the SurfaceTexture.
		this.gpuPipeline.init();
		this.gpuPipeline.setVideoInfo(paramVideoInfo);
		this.surfaceTexture = new SurfaceTexture(this.gpuPipeline.getTextureId());
		// The listener is registered before the Surface exists, so no frame can arrive unobserved.
		this.surfaceTexture.setOnFrameAvailableListener(this);
		this.surface = new Surface(this.surfaceTexture);
	}

	public void release()
	{
		if (this.egl != null)
		{
			// Unbinds the context first when it is current on this thread.
			if (this.egl.eglGetCurrentContext().equals(this.eglContext))
				this.egl.eglMakeCurrent(this.eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
			this.egl.eglDestroySurface(this.eglDisplay, this.eglSurface);
			this.egl.eglDestroyContext(this.eglDisplay, this.eglContext);
		}
		this.surface.release();
		this.surfaceTexture.release();
		this.eglDisplay = null;
		this.eglContext = null;
		this.eglSurface = null;
		this.egl = null;
		this.gpuPipeline = null;
		this.surface = null;
		this.surfaceTexture = null;
	}

	public Surface getSurface()
	{
		return this.surface;
	}

	public void awaitFrame()
	{
		synchronized (this.frameLock)
		{
			while (!this.frameAvailable)
				try
				{
					// A single 500 ms wait: if it ends without a frame, even after a spurious
					// wakeup, the call throws instead of waiting again.
					this.frameLock.wait(500);
					if (!this.frameAvailable)
						throw new RuntimeException("Surface frame wait timed out");
				} catch (InterruptedException localInterruptedException)
				{
					throw new RuntimeException(localInterruptedException);
				}
			// Clearing the flag under the lock lets the next onFrameAvailable succeed.
			// updateTexImage then runs outside the lock and must be called on the thread where the
			// GL context is current.
			this.frameAvailable = false;
		}
		this.surfaceTexture.updateTexImage();
	}

	public void renderFrame()
	{
		this.gpuPipeline.draw(this.surfaceTexture);
	}

	@Override
	public void onFrameAvailable(SurfaceTexture paramSurfaceTexture)
	{
		synchronized (this.frameLock)
		{
			if (this.frameAvailable)
				throw new RuntimeException("mFrameAvailable already set, frame could be dropped");
			this.frameAvailable = true;
			this.frameLock.notifyAll();
		}
	}

	public void setGpuFilter(GpuFilter paramGpuFilter)
	{
		this.gpuPipeline.setGpuFilter(paramGpuFilter);
	}

	public void setLyricsFilter(LyricsFilter paramLyricsFilter)
	{
		this.gpuPipeline.setLyricsFilter(paramLyricsFilter);
	}

	public void setVideoEffect(VideoEffect paramVideoEffect)
	{
		this.gpuPipeline.setVideoEffect(paramVideoEffect);
	}
}
