/*
 * Draws scrolling song lyrics: the previous, current and next lines, and in immersion mode also
 * the lines above and below them, with the current line enlarged and fully opaque. setLyrics jumps
 * straight to a line, and animateToLine runs a short ValueAnimator. The animator writes progress
 * and the paint alphas, and drawLyrics reads them to slide and rescale the lines. Each drawLyrics
 * pass rebuilds lineRects, a map from lyric index to vertical bounds. The touch handling uses it
 * through findTouchedLine to turn the press position into a line for the long-click listener. In
 * immersion mode, dragging shifts scrollOffset, and the reachedTop and reachedBottom flags set
 * during drawing stop the drag from running past either end.
 */
package com.aldenor.android.bach.playing.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Rect
import android.graphics.Shader
import android.support.v4.content.res.ResourcesCompat
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import android.util.SparseArray
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import com.aldenor.android.bach.R
import com.bytedance.common.utility.f
import com.lzy.imagepicker.b.d

/**
 * Layout widths are width * widthRatio, and only the vertical extent of each line is tracked, so
 * all text is drawn from the left edge at x = 0.
 */
class LyricView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    companion object {
        /**
         * Alpha is on the 0..255 scale: lines that are not highlighted use 153 and the current
         * line uses 255, and the animation blends linearly between the two.
         */
        private var normalAlpha = 153
        private var highlightAlpha = 255
        private var baseScale = 1.0f
    }

    val TAG = "LyricView"
    private lateinit var context: Context
    /**
     * Pixel size shared by every paint, set once in initPaints.
     */
    private var textSize = 0
    /**
     * Fraction from 0 to 1 of the current line-change animation; drawLyrics uses it to interpolate
     * positions, scales and the offset of the previous line, and it is 0 whenever no animation
     * runs.
     */
    private var progress = 0.0f
    /**
     * Raw animated value between baseScale and maxScale; progress is derived from it.
     */
    private var currentScale = baseScale
    /**
     * -1 means nothing chosen yet; drawLyrics clamps any negative value to 0 and writes it back.
     */
    private var currentLine = -1
    /**
     * Paints
     */
    private lateinit var paintFirst: TextPaint
    /**
     * Used for lines two or more away from the current one.
     */
    private lateinit var paintNormal: TextPaint
    /**
     * Paint of the current line; its alpha is faded by the animator.
     */
    private lateinit var paintCurrentHighLight: TextPaint
    /**
     * Paint of the line after the current one; its alpha rises while it becomes current.
     */
    private lateinit var paintThird: TextPaint
    /**
     * Paint for the line cut off by the bottom edge in immersion mode; it gets a vertical gradient
     * shader.
     */
    private lateinit var paintLast: TextPaint
    /**
     * Dimensions
     */
    private var lineGap = 0
    /**
     * Real measured height from onSizeChanged; in immersion mode, lines below it are not drawn.
     */
    private var viewHeight = 0

    /**
     * Animator
     */
    private var animator: ValueAnimator? = null

    private var lyrics: List<String>? = null
    private val lineRects = SparseArray<Rect>()
    private var reachedTop: Boolean = false
    private var reachedBottom: Boolean = false
    /**
     * Vertical shift in pixels added by dragging in immersion mode; it goes back to 0 in
     * animateToLine, resetScroll and on leaving immersion.
     */
    private var scrollOffset: Int = 0
    // press coordination
    private var downY: Int = 0
    private var downX: Int = 0
    private var touchSlop: Int = 1
    private var longClickListener: OnLyricLongClickListener? = null
    private var touchMoved: Boolean = false
    private var deltaY: Int = 0
    // initial scale
    private var maxScale : Float = 1.5f
    /**
     * Text is laid out narrower so that scaling by maxScale fills the width: with width 1000 and
     * maxScale 1.5, layouts are 666 px wide and the scaled current line is about 1000 px.
     */
    private var widthRatio : Float = baseScale / maxScale

    private var immersion: Boolean = false
    /**
     * Must run after the view has MarginLayoutParams, or the cast throws. With a screen 2000 px
     * tall, immersion sets the height to 1100 px and compact mode sets it to 600 px.
     */
    fun setLyricViewHeight(isImmersionMode: Boolean) {
        val displayMetrics = getContext().resources.displayMetrics
        val screenHeight: Int = displayMetrics.heightPixels

        maxScale = if (isImmersionMode) { 1.5f } else { 1.7f }
        widthRatio = baseScale / maxScale

        var viewHeight: Int = if (isImmersionMode) {
            (screenHeight * 0.55).toInt()
        } else {
            (screenHeight * 0.3).toInt()
        }

        if (isImmersionMode) {
            lineGap = d.a(context, 20f)
        } else {
            lineGap = d.a(context, 16f)
        }

        val params = this.layoutParams as ViewGroup.MarginLayoutParams
        params.height = viewHeight
        if (isImmersionMode) {
            params.topMargin = d.a(context, 90f)
        } else {
            params.topMargin = d.a(context, 90f)
        }

        // Leaving immersion drops any drag offset, so compact mode always shows the current line
        // in its base position.
        if (isImmersionMode) {
            immersion = true
        } else {
            immersion = false
            scrollOffset = 0
        }

        // In immersion mode onTouchEvent consumes every event itself. In compact mode a click is
        // passed to the parent, and a long click runs longPressRunnable against the downY recorded
        // in ACTION_DOWN.
        if (isImmersionMode) {
            setOnClickListener(null)
            setOnLongClickListener(null)
        } else {
            setOnClickListener(object : OnClickListener{
                override fun onClick(v: View?) {
                    val parent = parent
                    if (parent is View) {
                        parent.performClick()
                    }
                }
            })
                    setOnLongClickListener(object : OnLongClickListener{
                        override fun onLongClick(v: View?): Boolean {
                            longPressRunnable.run()
                            return true
                        }
                    })
        }

        // Setting the params requests a relayout, so onSizeChanged refreshes viewHeight to the new
        // height.
        this.setLayoutParams(params)
    }

    /**
     * False while a finger is down in immersion mode; animateToLine does nothing until ACTION_UP
     * or ACTION_CANCEL sets it back, so auto-advance never fights a drag.
     */
    private var idle: Boolean = true

    init {
        initPaints(context)
    }

    /**
     * Builds five paints that differ only in starting alpha. Each paint needs its own instance
     * because the animator changes alpha and shader on each of them separately.
     */
    private fun initPaints(context: Context) {
        this.context = context

        textSize = d.a(context, 16f)
        lineGap = d.a(context, 20f)

        paintFirst = TextPaint()
        paintFirst.color = Color.WHITE
        paintFirst.isAntiAlias = true
        paintFirst.textSize = textSize.toFloat()
        paintFirst.alpha = normalAlpha
        paintFirst.typeface = ResourcesCompat.getFont(context, R.font.futura)
        paintFirst.isFakeBoldText = true

        paintCurrentHighLight = TextPaint()
        paintCurrentHighLight.color = Color.WHITE
        paintCurrentHighLight.isAntiAlias = true
        paintCurrentHighLight.textSize = textSize.toFloat()
        paintCurrentHighLight.alpha = highlightAlpha
        paintCurrentHighLight.typeface = ResourcesCompat.getFont(context, R.font.futura)
        paintCurrentHighLight.isFakeBoldText = true

        paintThird = TextPaint()
        paintThird.color = Color.WHITE
        paintThird.isAntiAlias = true
        paintThird.textSize = textSize.toFloat()
        paintThird.alpha = normalAlpha
        paintThird.typeface = ResourcesCompat.getFont(context, R.font.futura)
        paintThird.isFakeBoldText = true

        paintNormal = TextPaint()
        paintNormal.color = Color.WHITE
        paintNormal.isAntiAlias = true
        paintNormal.textSize = textSize.toFloat()
        paintNormal.alpha = normalAlpha
        paintNormal.typeface = ResourcesCompat.getFont(context, R.font.futura)
        paintNormal.isFakeBoldText = true

        paintLast = TextPaint()
        paintLast.color = Color.WHITE
        paintLast.isAntiAlias = true
        paintLast.textSize = textSize.toFloat()
        paintLast.alpha = normalAlpha
        paintLast.typeface = ResourcesCompat.getFont(context, R.font.futura)
        paintLast.isFakeBoldText = true

        // Movements within this distance count as a press, not a drag.
        val configuration = ViewConfiguration.get(context)
        touchSlop = configuration.scaledTouchSlop
    }

    /**
     * Shows lineIndex at once without animation; stopping first keeps a running animation's end
     * listener from later overwriting currentLine.
     */
    fun setLyrics(lineIndex: Int, lyricList: List<String>?) {
        stopAnimation()
        currentLine = lineIndex
        this.lyrics = lyricList
        invalidate()
    }

    /**
     * Listeners are removed before cancel, because cancel also delivers onAnimationEnd, which
     * would otherwise set currentLine to the old target.
     */
    private fun stopAnimation() {
        animator?.removeAllListeners()
        animator?.cancel()
        paintCurrentHighLight.alpha = highlightAlpha
        paintThird.alpha = normalAlpha
        currentScale = baseScale
        progress = 0f
    }

    /**
     * Ignored while a touch is in progress in immersion mode. The start is one line back and
     * onAnimationEnd sets lineIndex, so the highlight moves onto lineIndex. Over the 300 ms, progress
     * goes from 0 to 1: the current line shrinks from maxScale to baseScale and fades from 255 to
     * 153, while the next line does the reverse.
     */
    fun animateToLine(lineIndex: Int, lyricList: List<String>) {
        // A new line arriving mid-drag is dropped rather than queued.
        if (idle) {
            reachedTop = false
            scrollOffset = 0
            stopAnimation()
            currentLine = lineIndex - 1
            lyrics = lyricList
            animator = ValueAnimator.ofFloat(baseScale, maxScale)
            animator!!.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(animation: ValueAnimator?) {
                    currentScale = animation!!.animatedValue as Float
                    // Example with maxScale 1.5 and an animated value of 1.25: progress is 0.5,
                    // the current alpha is 255 - 0.5 * 102 = 204 and the next alpha is 153 + 51 =
                    // 204.
                    progress = (currentScale - baseScale) / (maxScale - baseScale)
                    paintCurrentHighLight.alpha =
                            (highlightAlpha - progress * (highlightAlpha - normalAlpha)).toInt()
                    paintThird.alpha =
                            (normalAlpha + (highlightAlpha - normalAlpha) * progress).toInt()
                    invalidate()
                }
            })
            animator!!.addListener(object : AnimatorListenerAdapter() {
                // Resetting progress to 0 while advancing currentLine leaves the frame unchanged,
                // because the line that just grew to maxScale is now drawn as the current line at
                // maxScale.
                override fun onAnimationEnd(animation: Animator) {
                    paintCurrentHighLight.alpha = highlightAlpha
                    paintThird.alpha = normalAlpha
                    currentScale = baseScale
                    progress = 0f
                    currentLine = lineIndex
                    invalidate()
                }
            })
            animator!!.interpolator = LinearInterpolator()
            animator!!.duration = 300
            animator!!.start()
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Reads height, which equals h here.
        viewHeight = height
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawLyrics(canvas)
    }

    private fun drawLyrics(canvas: Canvas) {
        // Cleared first so bounds from a frame in which a line was not drawn cannot match a later
        // press.
        lineRects.clear()

        // When currentLine is past the end of the list, nothing is drawn and lineRects stays
        // empty.
        if (lyrics != null && lyrics!!.isNotEmpty() && currentLine < lyrics!!.size) {
            if (currentLine < 0) {
                currentLine = 0
            }
            val curLineString: String = lyrics!![currentLine]
            val prevLineString = if (currentLine == 0) "" else lyrics!![currentLine - 1]
            val nextLineString = if (currentLine + 1 >= lyrics!!.size) "" else lyrics!![currentLine + 1]

            val highLightLayout =
                    StaticLayout(curLineString, paintCurrentHighLight, (width * widthRatio).toInt(),
                            Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false)
            val highLightLineCount = highLightLayout.lineCount
            // Average row height; the multi-line gap is the extra height of a wrapped current line
            // beyond its first row, which the previous line must also move up by.
            val highLightLineHeight = (highLightLayout.height * 1f / highLightLineCount).toInt()
            val highLightMultiLineGap = (highLightLineCount - 1) * highLightLineHeight

            val initialOffset = scrollOffset

            // Draw previous line.
            canvas.save()
            val firstLineLayout =
                    StaticLayout(prevLineString, paintFirst, (width * widthRatio).toInt(),
                            Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false)
            val firstLineCount = firstLineLayout.lineCount
            val firstLineHeight = firstLineLayout.height / firstLineCount
            val gradientColorStart = if (immersion) -1 else 0
            // if we have multiline, we should calculate the relative translation count.
            // and we will substract one line.
            val yStart: Int = (-(lineGap + firstLineHeight + highLightMultiLineGap) * progress - (firstLineLayout.height - firstLineHeight)).toInt()
            canvas.translate(0f, (initialOffset + yStart).toFloat())

            var realY = initialOffset + yStart
            // Once the previous line touches or crosses the top edge, a gradient shader over its
            // height replaces the paint colour.
            if (realY <= 0) {
                paintFirst.shader = LinearGradient(0f, 0f, 0f, firstLineLayout.height.toFloat(),
                        intArrayOf(0, gradientColorStart), null, Shader.TileMode.REPEAT)
            } else {
                paintFirst.shader = null
            }

            // Top of the current line; the gap is included so the current line starts one gap
            // below the previous line.
            val bottomOfFirstLine: Int = realY + firstLineLayout.height + lineGap
            lineRects.put(currentLine - 1, Rect(0, realY, 0, bottomOfFirstLine))

            firstLineLayout.draw(canvas)
            canvas.restore()

            // Draw previous lines.
            val refY: Int = scrollOffset
            // Earlier lines are stacked only while the previous line is still fully below the top
            // edge.
            if (realY >= 0) {
                var prevLine: Int = currentLine - 2
                if (currentLine > 1) {
                    var previousYStart: Int = refY + yStart // It's a bottom coordinate.
                    // draw loop
                    while (prevLine >= 0) {
                        val prevLineString = lyrics!![prevLine]
                        canvas.save()

                        val prevLineLayout =
                                StaticLayout(prevLineString, paintNormal,
                                        (width * widthRatio).toInt(), Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false)

                        // Each earlier line sits one gap above the bottom of the line under it.
                        val prevLineTranslationStart = previousYStart - prevLineLayout.height - lineGap

                        lineRects.put(prevLine, Rect(0, prevLineTranslationStart, 0, previousYStart))
                        canvas.translate(0f, (prevLineTranslationStart).toFloat())
                        prevLineLayout.draw(canvas)
                        canvas.restore()
                        // The first line that crosses the top is still drawn, partly clipped, and
                        // then stacking stops.
                        if (prevLineTranslationStart < 0) {
                            break
                        }
                        if (prevLine == 0) {
                            reachedTop = true
                        }
                        prevLine--
                        previousYStart = prevLineTranslationStart
                    }
                } else {
                    // With currentLine 0 or 1, nothing exists above the previous line.
                    reachedTop = true
                }
            }

            // Draw current line.
            canvas.save()
            canvas.translate(0f, (bottomOfFirstLine).toFloat())

            // The current line shrinks from maxScale at progress 0 to baseScale at progress 1.
            val currentLineScaleValue: Float = maxScale - progress * (maxScale - baseScale)
            val backScale: Float = currentLineScaleValue
            val topOfCurrentLine: Int = bottomOfFirstLine
            // Uses the scaled height: a layout 60 px tall at scale 1.5 with a gap of 50 ends 140
            // px below its top.
            val bottomOfCurrentLine = topOfCurrentLine + backScale * highLightLayout.height + lineGap
            lineRects.put(currentLine, Rect(0, topOfCurrentLine, 0, bottomOfCurrentLine.toInt()))
            // Scaling about the translated origin makes the line grow right and down from its
            // top-left corner.
            canvas.scale(currentLineScaleValue, currentLineScaleValue)

            highLightLayout.draw(canvas)
            canvas.restore()

            // Draw next line.
            canvas.save()
            val nextLineLayout =
                    StaticLayout(nextLineString, paintThird, (width * widthRatio).toInt(),
                    Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false)
            val topOfNextLine = bottomOfCurrentLine.toInt()
            // Mirror of the current scale, so the next line grows into the highlight size as
            // progress nears 1.
            val nextLineScaleValue = baseScale + progress * (maxScale - baseScale)
            canvas.translate(0f, (topOfNextLine).toFloat())
            canvas.scale(nextLineScaleValue, nextLineScaleValue)
            val bottomOfNextLine = (topOfNextLine + nextLineScaleValue * nextLineLayout.height + lineGap).toInt()
            // An empty next string is still drawn, but it gets no rect, so it cannot be
            // long-pressed.
            if (currentLine + 1 < lyrics!!.size) lineRects.put(currentLine + 1, Rect(0, topOfNextLine, 0, bottomOfNextLine))

            nextLineLayout.draw(canvas)
            canvas.restore()

            var refLine: Int = currentLine + 2
            // Draw next lines.
            if (immersion) {
                var nextForwardLine: Int = currentLine + 2
                var previousYCoordinate = bottomOfNextLine
                while (nextForwardLine < lyrics!!.size) {
                    val nextForwardLineString = lyrics!![nextForwardLine]
                    canvas.save()
                    val nextForwardLineLayout =
                            StaticLayout(nextForwardLineString, paintNormal,
                                    (width * widthRatio).toInt(), Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false)

                    canvas.translate(0f, previousYCoordinate.toFloat())
                    val topOfNextForwardLine = previousYCoordinate
                    // Running bottom edge; each following line starts where the one above it
                    // ended.
                    previousYCoordinate += (nextForwardLineLayout.height + lineGap)
                    lineRects.put(nextForwardLine, Rect(0, topOfNextForwardLine, 0,
                            previousYCoordinate))

                    // The first line reaching viewHeight is redrawn with paintLast faded over its
                    // visible part, and the loop ends. Example: a layout 60 px tall, a gap of 50,
                    // an edge at 1150 and viewHeight 1100 give clipHeight 60.
                    if (previousYCoordinate >= viewHeight) {
                        val gradientColorStart = if (immersion) -1 else 0
                        val clipHeight = nextForwardLineLayout.height + lineGap - (previousYCoordinate - viewHeight)

                        paintLast.shader = LinearGradient(0f, 0f, 0f, clipHeight.toFloat(),
                                intArrayOf(gradientColorStart, 0), null, Shader.TileMode.REPEAT)

                        val lastLineLayout =
                            StaticLayout(
                                nextForwardLineString,
                                paintLast,
                                (width * widthRatio).toInt(),
                                Layout.Alignment.ALIGN_NORMAL,
                                1f,
                                0f,
                                false
                            )
                        lastLineLayout.draw(canvas)
                        canvas.restore()
                        break
                    }

                    nextForwardLineLayout.draw(canvas)
                    canvas.restore()
                    // The last lyric ends above the view top, so the content has been dragged
                    // fully past the bottom.
                    if (nextForwardLine == lyrics!!.size - 1 && previousYCoordinate < 0) {
                        reachedBottom = true
                    }
                    nextForwardLine++
                }

                if (refLine >= lyrics!!.size - 1) {
                    if (previousYCoordinate < 0) {
                        reachedBottom = true
                    }
                }
            }
        }
    }

    /**
     * In compact mode only the press position is stored and View's normal handling runs the click
     * listeners. In immersion mode every event is consumed here.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val moveY = event.y.toInt()
        val moveX = event.x.toInt()
        if (!immersion) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    downY = moveY
                    downX = moveX
                }
            }
            return super.onTouchEvent(event)
        } else {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    f.e(TAG, "ACTION_DOWN: " + moveY)
                    downY = moveY
                    downX = moveX
                    // Keeps a scrolling parent from taking the vertical drag away from this view.
                    parent.requestDisallowInterceptTouchEvent(true)
                    // Fires after 500 ms unless movement past the slop or a release removes it
                    // first.
                    postDelayed(longPressRunnable, 500)
                    idle = false
                    touchMoved = false
                }

                MotionEvent.ACTION_MOVE -> {
                    // Positive deltaY means the finger moved up; downY is then reset so each move
                    // is measured incrementally, and a later long press uses the moved position.
                    if (Math.abs(moveY - downY) > touchSlop || Math.abs(moveX - downX) > touchSlop) {
                        deltaY = downY - moveY
                        downY = moveY
                        touchMoved = true
                        // Dragging content down is blocked at the top and dragging it up is
                        // blocked at the bottom; any other move shifts scrollOffset by deltaY.
                        if (!reachedTop || deltaY >= 0) {
                            if (!reachedBottom || deltaY <= 0) {
                                if (immersion) {
                                    // Flags are cleared so the next draw works them out again at
                                    // the new offset.
                                    reachedTop = false
                                    reachedBottom = false
                                    scrollOffset -= deltaY
                                    invalidate()
                                }
                            }
                        }
                        removeCallbacks(longPressRunnable)
                    }
                    idle = false
                }

                // Release re-enables animateToLine; the flags are cleared because drawing sets
                // them again.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    reachedTop = false
                    reachedBottom = false
                    idle = true
                    removeCallbacks(longPressRunnable)
                }
            }
            return true
        }
    }

    private val longPressRunnable = Runnable {
        if (longClickListener != null && findTouchedLine() >= 0) {
            longClickListener!!.onLyricLongClick(findTouchedLine())
        }
    }

    /**
     * Brings the view back to the unscrolled position and allows animations again.
     */
    fun resetScroll() {
        scrollOffset = 0
        idle = true
    }

    interface OnLyricLongClickListener  {
        fun onLyricLongClick(lyricLineIndex: Int)
    }

    fun setLyricViewLongClickListener(longClickListener: LyricView.OnLyricLongClickListener?) {
        this.longClickListener = longClickListener
    }

    /**
     * SparseArray keys iterate in ascending order, and ranges are inclusive, so a press exactly on
     * a shared boundary goes to the lower index. Returns -1 when no drawn line covers downY.
     */
    private fun findTouchedLine(): Int {
        val rectSize = lineRects.size()
        for (i in 0 until rectSize) {
            val lineRect = lineRects.keyAt(i)
            val lineBound = lineRects.get(lineRect)
            if (lineBound != null) {
                if (downY in lineBound.top..lineBound.bottom) {
                    return lineRect
                }
            }
        }
        return -1
    }
}
