/*
 * Draws the lyric line for the current position as an overlay on the frame rendered by the base
 * GlFilter. Each draw takes the position from a PositionSource and finds the sentence whose time
 * range contains it. It paints that text with a per-frame alpha into a bitmap the size of the
 * scaled display, lets subclasses add to the canvas through onDrawText, uploads the bitmap as a
 * texture and blends it on top with an inner filter. onCreate must run before draw so the inner
 * filter and first texture exist, and onSizeChanged supplies the viewport restored afterwards.
 */
package com.aldenor.android.bach.videoeditor.lyrics;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.aldenor.android.bach.playing.lyrics.Sentence;
import com.aldenor.android.bach.videoeditor.filter.GlFilter;
import com.aldenor.android.bach.videoeditor.utils.MatrixUtils;
import com.aldenor.android.common.AppUtil;
import com.bytedance.common.utility.f;

import java.util.Iterator;
import java.util.List;

public class LyricsFilter extends GlFilter {
  private Canvas canvas;
  private Paint clearPaint;
  private GlFilter innerFilter;
  protected Bitmap lyricsBitmap;
  private int height;
  private PositionSource positionSource;
  private float scaleRatio = 1.0F;
  private List<Sentence> sentences;
  private TextPaint textPaint;
  private int[] textureIds = new int[1];
  private Bitmap textureSrc;
  private int viewportHeight;
  private int viewportWidth;
  private int viewportX;
  private int viewportY;
  private int width;

  public LyricsFilter(Resources paramResources, List<Sentence> paramList, float paramFloat) {
    super(paramResources);
    this.sentences = paramList;
    this.scaleRatio = paramFloat;
    this.innerFilter = new GlFilter(paramResources)
    {
      @Override
      protected void onBindExtraData()
      {
      }
    };
    // The canvas bitmap is the display size times the scale ratio, with an alpha channel so
    // cleared pixels stay transparent.
    this.textureSrc = Bitmap.createBitmap((int)(paramResources.getDisplayMetrics().widthPixels * getScaleRatio()), (int)(paramResources.getDisplayMetrics().heightPixels * getScaleRatio()), Bitmap.Config.ARGB_8888);
    this.canvas = new Canvas(this.textureSrc);
    this.textPaint = new TextPaint();
    // The alpha of this color is replaced on every frame by setAlpha in draw.
    this.textPaint.setColor(Color.parseColor("#80ffffff"));
    this.textPaint.setTextSize(AppUtil.INSTANCE.dpToPx(20.0F) * getScaleRatio());
    this.textPaint.setAntiAlias(true);
    this.clearPaint = new Paint();
    this.clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
  }

  /**
   * Returns the first sentence in list order with time <= position < end time, or null when none
   * matches or the list is null.
   */
  private Sentence findSentenceAt(long paramLong)
  {
    if (this.sentences != null)
    {
      Iterator<Sentence> localIterator = this.sentences.iterator();
      while (localIterator.hasNext())
      {
        Sentence localSentence = localIterator.next();
        if ((paramLong >= localSentence.getTime()) && (paramLong < localSentence.getEndTime()))
          return localSentence;
      }
    }
    return null;
  }

  private void updateTexture()
  {
    uploadTexture(true);
  }

  private void uploadTexture(boolean paramBoolean)
  {
    // Each upload frees the previous texture and creates a new one; the initial id of 0 is ignored
    // by glDeleteTextures.
    GLES20.glDeleteTextures(1, this.textureIds, 0);
    if (this.textureSrc != null)
    {
      GLES20.glGenTextures(1, this.textureIds, 0);
      GLES20.glBindTexture(3553, this.textureIds[0]);
      GLES20.glTexParameterf(3553, 10241, 9728.0F);
      GLES20.glTexParameterf(3553, 10240, 9729.0F);
      GLES20.glTexParameterf(3553, 10242, 33071.0F);
      GLES20.glTexParameterf(3553, 10243, 33071.0F);
      GLUtils.texImage2D(3553, 0, this.textureSrc, 0);
      // Only onCreate passes true, so the flip on the inner filter's matrix happens at creation
      // and not on every frame.
      if (paramBoolean)
        MatrixUtils.flip(this.innerFilter.getMatrix(), false, true);
      this.innerFilter.setTextureId(this.textureIds[0]);
    }
  }

  final int getLayoutWidth() {
    return (int)(AppUtil.INSTANCE.dpToPx(260.0F) * getScaleRatio());
  }

  final float getScaleRatio() {
    return this.scaleRatio;
  }

  protected int getTextAlpha(Sentence paramSentence, long paramLong) {
    // Alpha cycles with position: at 3000 it is (int)(300) % 255 = 45.
    return (int)(0.1D * getCurrentPosition()) % 255;
  }

  protected int getTextOffsetX() {
    return 100;
  }

  protected int getTextOffsetY() {
    return 400;
  }

  @Override
  public void draw()
  {
    long l = getCurrentPosition();
    Sentence localSentence = findSentenceAt(l);
    Object localObject = "";
    if (localSentence != null)
      localObject = localSentence.getText();
    this.textPaint.setAlpha(getTextAlpha(localSentence, l));
    // Clearing the whole canvas first keeps the previous sentence from showing through.
    this.canvas.drawPaint(this.clearPaint);
    StaticLayout localStaticLayout = new StaticLayout((CharSequence)localObject, this.textPaint, getLayoutWidth(), Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, true);
    this.canvas.save();
    this.canvas.translate(getTextOffsetX(), getTextOffsetY());
    localStaticLayout.draw(this.canvas);
    this.canvas.restore();
    // The hook runs after the text and before the upload, so anything a subclass draws ends up in
    // the same texture.
    onDrawText(this.canvas);
    uploadTexture(false);
    super.draw();
    // blend the lyrics texture over the frame drawn above
    GLES20.glViewport(this.viewportX, this.viewportY, this.viewportWidth == 0 ? this.textureSrc.getWidth() : this.viewportWidth, this.viewportHeight == 0 ? this.textureSrc.getHeight() : this.viewportHeight);
    GLES20.glDisable(2929);
    GLES20.glEnable(3042);
    GLES20.glBlendFunc(768, 772);
    this.innerFilter.draw();
    GLES20.glDisable(3042);
    // Restores the viewport to the size stored by onSizeChanged.
    GLES20.glViewport(0, 0, this.width, this.height);
  }

  private int getCurrentPosition() {
    int i = 0;
    if (this.positionSource != null)
      i = this.positionSource.getCurrentPosition();
      // Logs on every call, whether or not a source is set; without a source the position is 0.
      f.c("LyricsFilter", "currentPosition: " + i + "  scaleRatio: " + getScaleRatio());
    return i;
  }

  protected void onDrawText(Canvas paramCanvas)
  {
  }

  @Override
  protected void onCreate()
  {
    super.onCreate();
    this.innerFilter.create();
    // The inner filter is created first because the upload hands it the new texture id.
    updateTexture();
  }

  @Override
  protected void onSizeChanged(int paramInt1, int paramInt2)
  {
    this.width = paramInt1;
    this.height = paramInt2;
    this.innerFilter.setSize(paramInt1, paramInt2);
  }

  public void setBitmap(Bitmap paramBitmap) {
    Matrix localMatrix = new Matrix();
    localMatrix.postScale(this.scaleRatio, this.scaleRatio);
    // Keeps a filtered copy scaled by scaleRatio, so a 200x100 bitmap at 0.5 becomes 100x50.
    this.lyricsBitmap = Bitmap.createBitmap(paramBitmap, 0, 0, paramBitmap.getWidth(), paramBitmap.getHeight(), localMatrix, true);
  }

  public void setPositionSource(PositionSource paramPositionSource)
  {
    this.positionSource = paramPositionSource;
  }
}
