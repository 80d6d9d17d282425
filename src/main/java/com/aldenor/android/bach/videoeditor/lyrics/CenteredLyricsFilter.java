/*
 * Draws lyrics in a centered column that fades in and out with each sentence, plus an optional
 * scaled bitmap centered above it. The constructor fixes the text position and setBitmap fixes the
 * bitmap position. On each frame the base draw reads these values through getTextOffsetX/Y and
 * onDrawText.
 */
package com.aldenor.android.bach.videoeditor.lyrics;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.aldenor.android.bach.playing.lyrics.Sentence;

import java.util.List;

public class CenteredLyricsFilter extends LyricsFilter {
  private int layoutX;
  private int layoutY;
  private Paint paint;
  private int textOffsetX;
  private int textOffsetY;

  public CenteredLyricsFilter(Resources paramResources, List<Sentence> paramList, float paramFloat) {
    super(paramResources, paramList, paramFloat);
    int i = paramResources.getDisplayMetrics().widthPixels;
    int j = paramResources.getDisplayMetrics().heightPixels;
    // Centers the layout column in the scaled screen width: a 1080-pixel-wide screen at scale 0.5
    // with a 390-pixel layout gives (540 - 390) / 2 = 75.
    this.layoutX = ((int)((paramResources.getDisplayMetrics().widthPixels * getScaleRatio() - getLayoutWidth()) / 2.0F));
    // text sits at a fixed fraction of the width below the top of the centered square area
    this.layoutY = ((int)((i * 0.46933332F + (j - i) / 2) * getScaleRatio()));
    this.paint = new Paint();
  }

  // fades in over the first 17% of the sentence and out over the last 17%
  @Override
  protected int getTextAlpha(Sentence paramSentence, long paramLong) {
    int j;
    long l1;
    long l2;
    long l3;
    long l4;
    // A null sentence means no lyric at this position, so the text is fully transparent.
    if (paramSentence == null)
      j = 0;
    else {
      l1 = paramSentence.getTime();
      l2 = l1 + (long)(0.17D * paramSentence.getDuration());
      l4 = paramSentence.getEndTime();
      l3 = l4 - (long)(0.17D * paramSentence.getDuration());
      // With time 1000, duration 1000 and end 2000, the fade-in spans 1000 to 1170 and the
      // fade-out spans 1830 to 2000. At 1085 the alpha is 85 / 170 * 255 = 127, and exactly 1830
      // gets 255.
      if ((paramLong >= l1) && (paramLong < l2))
        j = (int)(((float)paramLong - l1) / (l2 - l1) * 255.0F);
      else if ((paramLong >= l2) && (paramLong < l3))
        j = 255;
      else if ((paramLong > l3) && (paramLong < l4))
        j = 255 - (int)(((float)paramLong - l3) / (l4 - l3) * 255.0F);
      else
        j = 255;
    }
    return j;
  }

  @Override
  protected int getTextOffsetX() {
    return this.layoutX;
  }

  @Override
  protected int getTextOffsetY() {
    return this.layoutY;
  }

  @Override
  protected void onDrawText(Canvas paramCanvas) {
    super.onDrawText(paramCanvas);
    // The bitmap is drawn after the text with a default paint, so the sentence fade does not
    // change it.
    if (this.lyricsBitmap != null) {
      paramCanvas.save();
      paramCanvas.translate(this.textOffsetX, this.textOffsetY);
      paramCanvas.drawBitmap(this.lyricsBitmap, 0.0F, 0.0F, this.paint);
      paramCanvas.restore();
    }
  }

  @Override
  public void setBitmap(Bitmap paramBitmap) {
    super.setBitmap(paramBitmap);
    if (paramBitmap != null) {
      int i = resources.getDisplayMetrics().widthPixels;
      int j = resources.getDisplayMetrics().heightPixels;
      // Centers the scaled bitmap horizontally; the vertical fraction is smaller than the one used
      // for layoutY, so the bitmap's top sits higher than the text's.
      this.textOffsetX = ((int)((resources.getDisplayMetrics().widthPixels * getScaleRatio() - paramBitmap.getWidth() * getScaleRatio()) / 2.0F));
      this.textOffsetY = ((int)((i * 0.09866667F + (j - i) / 2) * getScaleRatio()));
    }
  }
}
