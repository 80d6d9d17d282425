package com.aldenor.android.bach.videoeditor.media;

/** A video's frame size in pixels as stored, and the clockwise rotation it is shown with. */
public class VideoInfo
{
	public int width;
	public int height;
	public int rotation;

	public VideoInfo(int width, int height, int rotation)
	{
		this.width = width;
		this.height = height;
		this.rotation = rotation;
	}
}
