/*
 * Two threads share this view. The player and its prepared and index state are used outside the GL
 * thread, while pipeline, surfaceTexture and lyricsFilter are touched on the GL thread through
 * queueEvent and the Renderer callbacks. Each onSurfaceCreated builds a new pipeline and
 * SurfaceTexture, then posts to the UI thread to point the player at the new Surface and release
 * the old one. A new video frame requests a render, and only then is the texture updated and
 * drawn.
 */
package com.aldenor.android.bach.videoeditor.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.Surface;

import com.aldenor.android.bach.videoeditor.lyrics.LyricsFilter;
import com.aldenor.android.bach.videoeditor.media.VideoInfo;
import com.aldenor.android.bach.videoeditor.render.GpuPipeline;

import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Plays videos one after another (a single one loops) through MediaPlayer into a SurfaceTexture,
 * and draws each frame through GpuPipeline with the lyrics filter over it, stretched to the view.
 * Playing, pausing and seeking wait until a video is prepared; failures go to the error listener.
 */
public class VideoPreviewView extends GLSurfaceView implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{
	public interface OnErrorListener
	{
		void onError(Exception e);
	}

	private final MediaPlayer player = new MediaPlayer();
	private Surface surface;
	private OnErrorListener errorListener;
	private List<String> paths;
	/**
	 * Position in paths of the video being played; it wraps to 0 after the last one.
	 */
	private int index;
	/**
	 * False until prepare succeeds, and again after reset, a player error or detaching; play,
	 * pause and seekTo do nothing while it is false.
	 */
	private boolean prepared;
	// these belong to the GL thread
	private GpuPipeline pipeline;
	private SurfaceTexture surfaceTexture;
	private LyricsFilter lyricsFilter;

	public VideoPreviewView(Context context)
	{
		this(context, null);
	}

	public VideoPreviewView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setEGLContextClientVersion(2);
		setRenderer(this);
		setRenderMode(RENDERMODE_WHEN_DIRTY);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
	}

	public void setOnErrorListener(OnErrorListener errorListener)
	{
		this.errorListener = errorListener;
	}

	public void setVideoPath(List<String> paths)
	{
		this.paths = paths;
		index = 0;
	}

	/**
	 * Loads paths[index], so setVideoPath must come first. A failure goes to the error listener
	 * and leaves prepared false.
	 */
	public void prepare()
	{
		try
		{
			player.setDataSource(paths.get(index));
			player.setLooping(paths.size() == 1);
			player.prepare();
			prepared = true;
		} catch (Exception e)
		{
			report(e);
		}
	}

	public void play()
	{
		if (prepared)
			player.start();
	}

	public void pause()
	{
		if (prepared && player.isPlaying())
			player.pause();
	}

	public void reset()
	{
		prepared = false;
		player.reset();
	}

	public void seekTo(int positionMs)
	{
		if (prepared)
			player.seekTo(positionMs);
	}

	public void setVolume(float volume)
	{
		player.setVolume(volume, volume);
	}

	public void setLyricsFilter(final LyricsFilter filter)
	{
		// Queued to the GL thread, where the pipeline lives. A filter set before the surface
		// exists is applied by onSurfaceCreated.
		queueEvent(new Runnable()
		{
			@Override
			public void run()
			{
				lyricsFilter = filter;
				if (pipeline != null)
					pipeline.setLyricsFilter(filter);
			}
		});
	}

	public void clearLyricsFilter()
	{
		setLyricsFilter(null);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		prepared = false;
		// prepared is cleared before release so that play, pause and seekTo leave the released
		// player alone.
		player.release();
		if (surface != null)
		{
			surface.release();
			surface = null;
		}
		if (surfaceTexture != null)
		{
			surfaceTexture.release();
			surfaceTexture = null;
		}
	}

	private void report(Exception e)
	{
		if (errorListener != null)
			errorListener.onError(e);
	}

	@Override
	public void onCompletion(MediaPlayer mp)
	{
		// a single video loops by itself; a list goes on with the next one
		index = (index + 1) % paths.size();
		// With three paths, index 2 wraps to 0. The player is reset before it takes the new
		// source.
		reset();
		prepare();
		play();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		prepared = false;
		report(new Exception("video playback error " + what + "/" + extra));
		// Returning true marks the error as handled, so MediaPlayer does not go on to call
		// onCompletion.
		return true;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		pipeline = new GpuPipeline(new VideoInfo(getWidth(), getHeight(), 0));
		pipeline.init();
		pipeline.setLyricsFilter(lyricsFilter);
		// The old texture is kept until the player has moved to the new Surface, then released in
		// the posted runnable.
		final SurfaceTexture oldTexture = surfaceTexture;
		surfaceTexture = new SurfaceTexture(pipeline.getTextureId());
		surfaceTexture.setOnFrameAvailableListener(this);
		final Surface newSurface = new Surface(surfaceTexture);
		post(new Runnable()
		{
			@Override
			public void run()
			{
				player.setSurface(newSurface);
				if (surface != null)
					surface.release();
				surface = newSurface;
				if (oldTexture != null)
					oldTexture.release();
			}
		});
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		// the player turns the frames upright in the SurfaceTexture's transform
		pipeline.setVideoInfo(new VideoInfo(width, height, 0));
	}

	@Override
	public void onDrawFrame(GL10 gl)
	{
		// Latches the newest video frame into the texture on the GL thread before it is drawn.
		surfaceTexture.updateTexImage();
		pipeline.draw(surfaceTexture);
	}

	@Override
	public void onFrameAvailable(SurfaceTexture surfaceTexture)
	{
		// The view renders only when dirty, so each new frame asks for one draw.
		requestRender();
	}
}
