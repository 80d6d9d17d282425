/*
 * Supplies the current position that LyricsFilter matches against sentence times.
 */
package com.aldenor.android.bach.videoeditor.lyrics;

public abstract interface PositionSource {
  public abstract int getCurrentPosition();
}
