package com.aldenor.android.bach.videoeditor.compile;

import com.aldenor.android.bach.videoeditor.gpufilter.helper.MagicFilterType;
import com.aldenor.android.bach.videoeditor.lyrics.LyricsFilter;
import com.aldenor.android.bach.videoeditor.surface.VideoWatermarkProcessor;

import java.io.IOException;

/**
 * Makes a lyrics video: a part of the background video with the lyrics drawn over it and the
 * track's audio under it, through VideoWatermarkProcessor. The listener hears from the worker
 * thread.
 */
public class VideoCompiler
{
	public interface Listener
	{
		void onComplete();

		void onProgress(float progress);

		void onError(int errorCode);
	}

	private final VideoWatermarkProcessor processor = new VideoWatermarkProcessor();

	public void setSourcePath(String sourcePath)
	{
		processor.setSourcePath(sourcePath);
	}

	public void setAudioPath(String audioPath)
	{
		processor.setTempPath(audioPath);
	}

	public void setFilterType(MagicFilterType filterType)
	{
		processor.setFilter(filterType);
	}

	public void setOutputPath(String outputPath)
	{
		processor.setOutputPath(outputPath);
	}

	public void setLyricsFilter(LyricsFilter lyricsFilter)
	{
		processor.setLyricsFilter(lyricsFilter);
	}

	public void setListener(final Listener listener)
	{
		processor.setProcessListener(new VideoWatermarkProcessor.ProcessListener()
		{
			@Override
			public void onProgress(float progress)
			{
				listener.onProgress(progress);
			}

			@Override
			public void onError(int errorCode)
			{
				listener.onError(errorCode);
			}

			@Override
			public void onSuccess()
			{
				listener.onComplete();
			}
		});
	}

	/** Starts compiling durationUs of video from videoStartUs, with the audio from audioStartUs. */
	public void clip(long videoStartUs, long audioStartUs, long durationUs) throws IOException
	{
		processor.setRange(videoStartUs, audioStartUs, durationUs);
	}
}
