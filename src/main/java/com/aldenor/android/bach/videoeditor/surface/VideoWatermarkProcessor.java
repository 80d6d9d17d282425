/*
 * Runs on the worker thread that setRange starts. The first video track is sought to the key frame
 * before the range and decoded onto OffscreenSurface's surface. Each frame inside the range is
 * rendered into an EGL window surface made over the encoder's input surface, and the encoder's
 * output goes to a MediaMuxer. The muxer starts only when the encoder reports its output format,
 * and any audio track is added then and copied after all video is written. frameTimeUs is shared
 * between the decode loop and the lyrics timing, and process's finally block releases every codec,
 * GL and file resource.
 */
package com.aldenor.android.bach.videoeditor.surface;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.view.Surface;

import com.aldenor.android.bach.videoeditor.filter.VideoEffect;
import com.aldenor.android.bach.videoeditor.gpufilter.helper.MagicFilterType;
import com.aldenor.android.bach.videoeditor.lyrics.LyricsFilter;
import com.aldenor.android.bach.videoeditor.lyrics.PositionSource;
import com.aldenor.android.bach.videoeditor.media.VideoInfo;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Re-encodes a part of a video with layers drawn over each frame: MediaExtractor and a MediaCodec
 * decoder feed the frames through GL (OffscreenSurface), an H.264 MediaCodec encoder takes them from
 * its input surface, and MediaMuxer writes them to the output with the temp file's audio track
 * copied from the audio start on. setRange starts the work on a thread of its own; the listener
 * hears from that thread.
 */
public class VideoWatermarkProcessor
{
	/**
	 * Gets the outcome of one setRange run on the processing thread: onProgress calls, then either
	 * onSuccess or onError.
	 */
	public interface ProcessListener
	{
		/**
		 * The fraction (frame time − start) / (end − start): a frame at 7 s in a range from 2 s to
		 * 12 s gives 0.5. It is not called for an empty range.
		 */
		void onProgress(float progress);

		/**
		 * Every failure gives ERROR_PROCESS, after the stack trace is printed.
		 */
		void onError(int errorCode);

		void onSuccess();
	}

	private static final int ERROR_PROCESS = -1;
	/**
	 * EGL config attribute that asks for a config able to render into a video encoder's input
	 * surface.
	 */
	private static final int EGL_RECORDABLE_ANDROID = 0x3142;
	/**
	 * How long, in microseconds, each codec dequeue waits for a buffer (10 ms).
	 */
	private static final long TIMEOUT_US = 10000L;
	private String sourcePath;
	private String tempPath;
	private String outputPath;
	private VideoEffect effect;
	private LyricsFilter lyricsFilter;
	private ProcessListener listener;
	/**
	 * Presentation time of the frame being rendered. The processing thread sets it before
	 * renderFrame, and the lyrics PositionSource reads it during that render.
	 */
	private long frameTimeUs;

	public void setSourcePath(String sourcePath)
	{
		this.sourcePath = sourcePath;
	}

	/** The file whose audio track goes into the output (none: a silent video). */
	public void setTempPath(String tempPath)
	{
		this.tempPath = tempPath;
	}

	public void setFilter(MagicFilterType filterType)
	{
		// NONE, the only type, keeps the frame's colours: no colour filter is drawn.
	}

	public void setOutputPath(String outputPath)
	{
		this.outputPath = outputPath;
	}

	public void addEffect(VideoEffect effect)
	{
		this.effect = effect;
	}

	/** Lyrics drawn over the frames, timed by each frame's time from the start of the range. */
	public void setLyricsFilter(LyricsFilter lyricsFilter)
	{
		this.lyricsFilter = lyricsFilter;
	}

	public void setProcessListener(ProcessListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Starts processing the video from videoStartUs for durationUs (capped at the video's end), with
	 * the audio from audioStartUs. Throws at once when the source file can't be read; what fails
	 * later reaches the listener's onError.
	 */
	public void setRange(final long videoStartUs, final long audioStartUs, final long durationUs) throws IOException
	{
		// This check runs on the caller's thread, so an unreadable source fails here instead of
		// through the listener.
		if (sourcePath == null || !new File(sourcePath).canRead())
			throw new IOException("can't read " + sourcePath);
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// Any exception, checked or runtime, ends the run with onError; onSuccess follows
				// only a normal return.
				try
				{
					process(videoStartUs, audioStartUs, durationUs);
				} catch (Exception e)
				{
					e.printStackTrace();
					if (listener != null)
						listener.onError(ERROR_PROCESS);
					return;
				}
				if (listener != null)
					listener.onSuccess();
			}
		}, "VideoWatermarkProcessor").start();
	}

	/**
	 * Selects the first track whose MIME type starts with mimePrefix and returns its index. It
	 * returns -1, with no track selected, if none matches.
	 */
	private static int selectTrack(MediaExtractor extractor, String mimePrefix)
	{
		for (int i = 0; i < extractor.getTrackCount(); i++)
		{
			String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
			if (mime != null && mime.startsWith(mimePrefix))
			{
				extractor.selectTrack(i);
				return i;
			}
		}
		return -1;
	}

	private void process(long videoStartUs, long audioStartUs, long durationUs) throws IOException
	{
		MediaExtractor video = new MediaExtractor();
		MediaCodec encoder = null;
		MediaCodec decoder = null;
		MediaMuxer muxer = null;
		MediaExtractor audio = null;
		Surface inputSurface = null;
		OffscreenSurface frames = null;
		EGLDisplay display = EGL14.EGL_NO_DISPLAY;
		EGLContext context = EGL14.EGL_NO_CONTEXT;
		EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
		boolean muxing = false;
		try
		{
			video.setDataSource(sourcePath);
			int track = selectTrack(video, "video/");
			if (track < 0)
				throw new IOException("no video in " + sourcePath);
			MediaFormat inputFormat = video.getTrackFormat(track);
			// The range end is capped by the track's duration: a 10 s video with start 8 s and
			// duration 5 s ends at 10 s.
			long endUs = videoStartUs + durationUs;
			if (inputFormat.containsKey(MediaFormat.KEY_DURATION))
				endUs = Math.min(endUs, inputFormat.getLong(MediaFormat.KEY_DURATION));
			VideoInfo info = new VideoInfo(inputFormat.getInteger(MediaFormat.KEY_WIDTH), inputFormat.getInteger(MediaFormat.KEY_HEIGHT), readRotation());
			// At 90 or 270 degrees the output swaps width and height, so a 1920x1080 track rotated
			// 90 is encoded as 1080x1920.
			boolean sideways = info.rotation % 180 != 0;
			// H.264 encoders want even sizes
			int width = (sideways ? info.height : info.width) & ~1;
			// Clearing the low bit rounds an odd size down, e.g. 1081 becomes 1080.
			int height = (sideways ? info.width : info.height) & ~1;
			// the pipeline turns the frames upright itself
			inputFormat.setInteger("rotation-degrees", 0);
			// Decoding begins at the key frame at or before the start; frames before the start are
			// decoded but not rendered.
			video.seekTo(videoStartUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
			MediaFormat outputFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
			outputFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
			// Four bits per pixel per second, e.g. 1280x720 gives 3,686,400 bit/s.
			outputFormat.setInteger(MediaFormat.KEY_BIT_RATE, width * height * 4);
			outputFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
			outputFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
			encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
			encoder.configure(outputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			inputSurface = encoder.createInputSurface();
			encoder.start();

			display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
			int[] version = new int[2];
			EGL14.eglInitialize(display, version, 0, version, 1);
			int[] configAttributes = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
					EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE};
			EGLConfig[] configs = new EGLConfig[1];
			EGL14.eglChooseConfig(display, configAttributes, 0, configs, 0, 1, new int[1], 0);
			context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT, new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
			eglSurface = EGL14.eglCreateWindowSurface(display, configs[0], inputSurface, new int[]{EGL14.EGL_NONE}, 0);
			// The encoder's window surface must be current so that the swaps below reach the
			// encoder.
			if (!EGL14.eglMakeCurrent(display, eglSurface, eglSurface, context))
				throw new IOException("eglMakeCurrent failed");

			frames = new OffscreenSurface(info);
			frames.setVideoEffect(effect);
			if (lyricsFilter != null)
			{
				final long startUs = videoStartUs;
				lyricsFilter.setPositionSource(new PositionSource()
				{
					@Override
					public int getCurrentPosition()
					{
						// Milliseconds since the range start: a frame at 3,500,000 µs with start
						// 1,000,000 µs gives 2500.
						return (int) ((frameTimeUs - startUs) / 1000);
					}
				});
				frames.setLyricsFilter(lyricsFilter);
			}
			decoder = MediaCodec.createDecoderByType(inputFormat.getString(MediaFormat.KEY_MIME));
			// The decoder writes into frames' surface; releaseOutputBuffer with render set to true
			// sends a frame there.
			decoder.configure(inputFormat, frames.getSurface(), null, 0);
			decoder.start();

			int audioTrack = -1;
			// Without tempPath, or with no audio track in it, the output holds video only.
			if (tempPath != null)
			{
				audio = new MediaExtractor();
				audio.setDataSource(tempPath);
				audioTrack = selectTrack(audio, "audio/");
			}
			muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
			int videoOut = -1;
			int audioOut = -1;
			// Time of the last rendered frame, which sets how much audio is copied.
			long lastFrameUs = videoStartUs;
			MediaCodec.BufferInfo decoded = new MediaCodec.BufferInfo();
			MediaCodec.BufferInfo encoded = new MediaCodec.BufferInfo();
			boolean inputDone = false;
			boolean decodeDone = false;
			boolean encodeDone = false;
			// Each pass feeds at most one sample, takes at most one decoded frame and drains the
			// ready encoder output, until the encoder reports end of stream.
			while (!encodeDone)
			{
				if (!inputDone)
				{
					int index = decoder.dequeueInputBuffer(TIMEOUT_US);
					if (index >= 0)
					{
						int size = video.readSampleData(decoder.getInputBuffers()[index], 0);
						long time = video.getSampleTime();
						// Running out of samples and passing the range end both close the
						// decoder's input with an empty end-of-stream buffer.
						if (size < 0 || time > endUs)
						{
							decoder.queueInputBuffer(index, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
							inputDone = true;
						} else
						{
							decoder.queueInputBuffer(index, 0, size, time, 0);
							video.advance();
						}
					}
				}
				if (!decodeDone)
				{
					int index = decoder.dequeueOutputBuffer(decoded, TIMEOUT_US);
					if (index >= 0)
					{
						// frames before the start only lead up to it from the key frame
						boolean render = decoded.size > 0 && decoded.presentationTimeUs >= videoStartUs && decoded.presentationTimeUs <= endUs;
						decoder.releaseOutputBuffer(index, render);
						if (render)
						{
							frameTimeUs = decoded.presentationTimeUs;
							lastFrameUs = frameTimeUs;
							frames.awaitFrame();
							frames.renderFrame();
							// The encoder's times start at zero at the range start, in
							// nanoseconds: a frame 1.5 s in gets 1,500,000,000.
							EGLExt.eglPresentationTimeANDROID(display, eglSurface, (frameTimeUs - videoStartUs) * 1000L);
							EGL14.eglSwapBuffers(display, eglSurface);
							if (listener != null && endUs > videoStartUs)
								listener.onProgress((float) (frameTimeUs - videoStartUs) / (endUs - videoStartUs));
						}
						if ((decoded.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)
						{
							// The decoder's end of stream becomes the encoder's, so the drain loop
							// can reach its own end-of-stream buffer.
							encoder.signalEndOfInputStream();
							decodeDone = true;
						}
					}
				}
				while (true)
				{
					// While decoding goes on, the encoder is only polled so that the decoder keeps
					// getting fed. Once decoding is done, the loop waits up to TIMEOUT_US for the
					// remaining output.
					int index = encoder.dequeueOutputBuffer(encoded, decodeDone ? TIMEOUT_US : 0L);
					if (index == MediaCodec.INFO_TRY_AGAIN_LATER)
						break;
					if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED)
					{
						// MediaMuxer takes tracks only before start, so the audio track is added
						// here together with the video track.
						videoOut = muxer.addTrack(encoder.getOutputFormat());
						if (audioTrack >= 0)
							audioOut = muxer.addTrack(audio.getTrackFormat(audioTrack));
						muxer.start();
						muxing = true;
					} else if (index >= 0)
					{
						// Codec config buffers are skipped because the track format from
						// getOutputFormat carries them, and nothing is written before the muxer
						// starts.
						if ((encoded.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && encoded.size > 0 && muxing)
							muxer.writeSampleData(videoOut, encoder.getOutputBuffers()[index], encoded);
						encoder.releaseOutputBuffer(index, false);
						if ((encoded.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)
						{
							encodeDone = true;
							break;
						}
					}
				}
			}
			// If the muxer never started, the output has no track, so this counts as a failure.
			if (!muxing)
				throw new IOException("no frame encoded");
			// Audio covers the video's span from audioStartUs: with audio start 5 s, video start 2
			// s and last frame 9.9 s, audio is copied from 5 s to 12.9 s.
			if (audioOut >= 0)
				copyAudio(audio, audioTrack, muxer, audioOut, audioStartUs, audioStartUs + lastFrameUs - videoStartUs);
		} finally
		{
			// Codecs are released first, then GL, then the muxer, which is stopped only if it was
			// started.
			if (decoder != null)
				decoder.release();
			if (encoder != null)
				encoder.release();
			if (frames != null)
				frames.release();
			if (display != EGL14.EGL_NO_DISPLAY)
			{
				EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
				EGL14.eglDestroySurface(display, eglSurface);
				EGL14.eglDestroyContext(display, context);
				EGL14.eglReleaseThread();
				EGL14.eglTerminate(display);
			}
			if (inputSurface != null)
				inputSurface.release();
			if (muxer != null)
			{
				if (muxing)
					muxer.stop();
				muxer.release();
			}
			if (audio != null)
				audio.release();
			video.release();
		}
	}

	/**
	 * Copies the samples between startUs and endUs, shifted so that startUs becomes time 0 like
	 * the video. Earlier samples are read and skipped.
	 */
	private static void copyAudio(MediaExtractor audio, int track, MediaMuxer muxer, int audioOut, long startUs, long endUs)
	{
		MediaFormat format = audio.getTrackFormat(track);
		// Uses the track's largest sample size when it is known, else 256 KiB.
		int capacity = format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE) ? format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : 256 * 1024;
		ByteBuffer buffer = ByteBuffer.allocateDirect(capacity);
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		audio.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
		while (true)
		{
			int size = audio.readSampleData(buffer, 0);
			long time = audio.getSampleTime();
			if (size < 0 || time > endUs)
				break;
			if (time >= startUs)
			{
				// The extractor's sync flag becomes the muxer's key frame flag.
				info.set(0, size, time - startUs, (audio.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_SYNC_FRAME : 0);
				muxer.writeSampleData(audioOut, buffer, info);
			}
			audio.advance();
		}
	}

	/**
	 * Rotation in degrees. Missing metadata counts as 0, and a non-numeric value throws.
	 */
	private int readRotation() throws IOException
	{
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try
		{
			retriever.setDataSource(sourcePath);
			String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
			return rotation == null ? 0 : Integer.parseInt(rotation);
		} finally
		{
			retriever.release();
		}
	}
}
