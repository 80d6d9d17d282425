/*
 * Plays the player page's swipe hints over the real views: a vertical hint that scrolls the pager
 * and mask up and back, and a left hint that opens the right-hand drawer and slides the related
 * container in and out. GuideConfig flags decide which hints run. show picks the entry point,
 * playScrollUpGuide hands off to playDownGuide, and playDownGuide may chain into playLeftGuide.
 * Each step starts the next from an animator end listener or from a delayed task posted through
 * postGuideTask. Each path ends in callback.onGuideEnd: directly, or through the drawer listener
 * that bindDrawerListener registers.
 */
package com.aldenor.android.bach.playing

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Activity
import android.support.v4.widget.DrawerLayout
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.aldenor.android.bach.R
import com.aldenor.android.bach.app.config.GuideConfig
import com.aldenor.android.bach.common.touch.interpolator.EaseInterpolator
import com.aldenor.android.bach.common.utils.MainHandler
import com.aldenor.android.bach.playing.widget.ImmersionPlayerLayout
import com.lzy.imagepicker.b.d
import fr.castorflex.android.verticalviewpager.VerticalViewPager

/*
 播放页的滑动引导动画
 */
class PlayerGuideView(private val rootView: View,
    val activity: Activity,
    val playerLayout: ImmersionPlayerLayout) {

    /**
     * Set by show and read when the guide finishes; until show runs it is null, so the
     * null-checked calls do nothing.
     */
    private var callback: GuideCallback? = null
    /**
     * Token passed with every posted guide task, so all pending steps share one key in
     * MainHandler.
     */
    private val tag = "GuidingView"
    private val relatedContainer = rootView.findViewById<FrameLayout>(R.id.flRelatedContent)    //右侧相关内容的容器
    private val maskView = rootView.findViewById<View>(R.id.mask)                               //遮罩层
    private val drawerLayout = rootView.findViewById<GuideInterceptDrawerLayout>(R.id.drawerLayout)
    private val leftText = rootView.findViewById<TextView>(R.id.tvGuideViewLeft)                //左侧文字
    private val leftIcon = rootView.findViewById<ImageView>(R.id.ivGuideViewLeft)               //左侧图标
    private val upText = rootView.findViewById<TextView>(R.id.tvGuideViewUp)        //上方文字
    private val playerListPager = rootView.findViewById<VerticalViewPager>(R.id.rvPlayerList)   //播放器的ViewPager
    /**
     * Used only as upText's starting translationY; the left hint starts from relatedOffset
     * instead.
     */
    private val leftOffset = d.a(activity, 100f)
    /**
     * Starting translationX of the left text and icon before they slide left.
     */
    private val relatedOffset = d.a(activity, 150f)
    /**
     * Filled from the metrics d.b returns; the related container is parked this far right and the
     * related animations move it from here.
     */
    private val screenWidth: Int

    private val screenHeight: Int

    init {
        val metrics: DisplayMetrics = d.b(activity)
        screenWidth = metrics.widthPixels
        screenHeight = metrics.heightPixels
    }

    /**
     * Declared after the init block because property initializers run in declaration order and
     * screenHeight is only assigned there. Example: a height of 1920 gives 480 by integer
     * division.
     */
    private val quarterHeight = screenHeight / 4

    /**
     * Distance the related container and the left hint slide in playLeftGuide; the vertical hint
     * does not use it.
     */
    private val upOffset = d.a(activity, 150f)

    /**
     * Every guide delay goes through here, so each task carries the shared tag token.
     */
    protected fun postGuideTask(runnable: Runnable, delay: Long){
        MainHandler.postWithTokenDelayed(runnable, tag, delay)
    }

    /**
     * 展示指导界面
     */
    fun show(callback: GuideCallback) {
        // Stored first so that the later end paths, including the drawer listener, can reach it.
        this.callback = callback
        // If both flags are set, the vertical hint runs first and playDownGuide chains into the
        // left hint; with neither flag set the guide ends at once.
        this.callback?.onGuideStart()

        //首先展示向上滑动的动画
        if (GuideConfig.isChangeSongShown()) {

            //延时200ms将上方文字放到初始位置并显示，500ms后开始动画
            postGuideTask(Runnable {
                // This matches upOpenAnim's start value, so upText does not jump when the
                // animation begins.
                upText.setTranslationY(leftOffset.toFloat())
                upText.visibility = View.VISIBLE

            },200)

            // Both delays count from show, so this starts 300 ms after upText is placed.
            postGuideTask(Runnable {

                playScrollUpGuide()

            },500)
        } else if (GuideConfig.isRelatedPageShown()) {
            playLeftGuide()
        } else {
            this.callback?.onGuideEnd()
        }
    }

    /**
     * Only onDrawerClosed acts; it removes the listener after running once, so repeated guides do
     * not stack listeners.
     */
    private fun bindDrawerListener() {
        drawerLayout.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerStateChanged(newState: Int) {
            }

            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
            }

            override fun onDrawerClosed(drawerView: View) {

                // Clearing the flag keeps a later show from replaying the left hint.
                if (GuideConfig.isRelatedPageShown()) {
                    GuideConfig.setRelatedPageShown(false)
                }

                //在抽屉关闭的时候，恢复默认的遮盖颜色
                drawerLayout.setScrimColor(activity.resources.getColor(R.color.defaultDrawerLayoutScrim))

                // Clears any offset the related animations left on the container before control
                // returns.
                relatedContainer.translationX = 0f
                // The closeDrawer at the end of playLeftGuide is what triggers this and so ends
                // the guide.
                drawerLayout.removeDrawerListener(this)
                callback?.onGuideEnd()
            }

            override fun onDrawerOpened(drawerView: View) {

            }
        })
    }

    /**
     * 展示向左滑动的动画
     */
    private fun playLeftGuide() {
        // Captured for the anonymous listeners, where this would mean the listener object.
        val that = this

        // Bound before openDrawer, so the closeDrawer in relatedCloseAnim's end handler reaches
        // it.
        bindDrawerListener()

        //首先让抽屉打开，在关闭抽屉的时候，进行恢复
        drawerLayout.setScrimColor(0)      //禁用默认的遮盖颜色
        drawerLayout.openDrawer(Gravity.RIGHT)

        leftText.visibility = View.VISIBLE
        leftIcon.visibility = View.VISIBLE

        // Restored to color_black_70 once relatedCloseAnim ends.
        maskView.setBackgroundColor(
            activity.getResources().getColor(R.color.color_set_c8))
        maskView.visibility = View.VISIBLE

        //向左滑动左侧文本
        val leftOpenAnim: ValueAnimator = ValueAnimator.ofFloat(0f, 1f)
        leftOpenAnim.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animator: ValueAnimator) {
                val value = animator.getAnimatedValue() as Float
                // Goes from relatedOffset at value 0 to relatedOffset minus upOffset at value 1,
                // over 700 ms.
                leftText.translationX = -value * upOffset + relatedOffset
                leftIcon.translationX = -value * upOffset + relatedOffset
            }
        })
        leftOpenAnim.interpolator = EaseInterpolator(3)
        leftOpenAnim.duration = 700L


        // Fades the left text and icon from alpha 1 to 0 over 200 ms, alongside relatedCloseAnim.
        val leftCloseAnim: ValueAnimator = ValueAnimator.ofFloat(1f, 0f)
        leftCloseAnim.duration = 200L
        leftCloseAnim.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animator: ValueAnimator) {
                val value = animator.getAnimatedValue() as Float
                leftIcon.alpha = value
                leftText.alpha = value
            }
        })

        //向右滑动，并关闭
        val relatedCloseAnim: ValueAnimator = ValueAnimator.ofFloat(1f, 0f)
        relatedCloseAnim.duration = 480
        relatedCloseAnim.interpolator = EaseInterpolator(3)
        relatedCloseAnim.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animator: ValueAnimator) {
                val value = animator.getAnimatedValue() as Float
                // Mirrors relatedOpenAnim. As value falls from 1 to 0, the container returns to
                // screenWidth and applyDrawerState rises from 0 to 1. Example: with screenWidth
                // 1080 and upOffset 450, translationX runs from 630 to 1080.
                relatedContainer.setTranslationX(screenWidth - upOffset * value)
                playerLayout.applyDrawerState(1 - value)
            }
        })
        //向左侧滑动动画
        val relatedOpenAnim: ValueAnimator = ValueAnimator.ofFloat(0f, 1f)
        relatedOpenAnim.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animator: ValueAnimator) {
                val value = animator.getAnimatedValue() as Float
                // applyDrawerState gets 1 minus value, so it falls from 1 to 0 while the container
                // slides in from screenWidth by up to upOffset.
                playerLayout.applyDrawerState(1 - value)
                relatedContainer.setTranslationX(screenWidth - value * upOffset)
            }
        })
        relatedOpenAnim.duration = 800L
        relatedOpenAnim.interpolator = EaseInterpolator(3)
        relatedOpenAnim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // Holds the open state for 500 ms, then slides the container back and fades the
                // left hint together.
                that.postGuideTask(Runnable {
                    relatedCloseAnim.start()
                    leftCloseAnim.start()
                },500)
            }
        })

        var i = 0
        relatedCloseAnim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                if (i < 0) {
                    i++
                    that.postGuideTask (Runnable {
                        drawerLayout.openDrawer(Gravity.RIGHT)
                        leftIcon.alpha = 1f
                        leftText.alpha = 1f
                        leftIcon.translationX = relatedOffset.toFloat()
                        leftText.translationX = relatedOffset.toFloat()
                        relatedOpenAnim.start()
                        leftOpenAnim.start()
                    },300)
                } else {
                    // Resets the left hint and mask, then closes the drawer. That close fires
                    // onDrawerClosed, which clears the flag and calls onGuideEnd.
                    maskView.visibility = View.GONE
                    leftText.translationX = 0f
                    leftIcon.translationX = 0f
                    leftText.visibility = View.GONE
                    leftIcon.visibility = View.GONE
                    drawerLayout.closeDrawer(Gravity.RIGHT)
                    maskView.setBackgroundColor(
                        activity.getResources().getColor(R.color.color_black_70))
                }
            }
        })
        // Started together so the text and the container move in step.
        relatedOpenAnim.start()
        leftOpenAnim.start()
    }

    /**
     * 展示向上滑的动画
     */
    private fun playScrollUpGuide() {
        val that = this

        upText.visibility = View.VISIBLE
        maskView.setBackgroundColor(activity.getResources().getColor(R.color.color_set_c8))
        maskView.visibility = View.VISIBLE
        // Same value as the quarterHeight property; playDownGuide uses the property.
        val quarterHeight = screenHeight / 4

        // Cleared before animating, so a later show skips this hint.
        GuideConfig.setChangeSongShown(false)
        //重置抽屉的水平位置
        relatedContainer.translationX = screenWidth.toFloat()
        //pager向上滑动部分的动画
        val scrollUpAnim: ValueAnimator = ValueAnimator.ofFloat(0f, 1f)
        scrollUpAnim.interpolator = LinearInterpolator()
        scrollUpAnim.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animator: ValueAnimator) {
                val value = animator.getAnimatedValue() as Float
                //pager向上移动1/4屏幕高度的距离
                playerListPager.setScrollY((quarterHeight * value).toInt())
                // The mask moves up by the amount the pager scrolls. Example: with quarterHeight
                // 480 and value 0.5, scrollY is 240 and translationY is -240.
                maskView.translationY = -value * quarterHeight
            }
        })
        scrollUpAnim.duration = 800L
        scrollUpAnim.interpolator = EaseInterpolator(3)
        // The next step comes from upOpenAnim's end listener, not from this one.
        scrollUpAnim.addListener(ScrollUpEndListener())

        //上方文字向上移动的动画
        val upOpenAnim: ValueAnimator = ValueAnimator.ofFloat(0f, 1f)
        upOpenAnim.interpolator = LinearInterpolator()
        upOpenAnim.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animator: ValueAnimator) {
                val value = animator.getAnimatedValue() as Float
                // Goes from leftOffset to leftOffset minus 1.5 quarter heights; with quarterHeight
                // 480 the text rises 720 px, further than the 480 px scroll.
                upText.translationY = -value * quarterHeight * 1.5f + leftOffset
            }
        })
        upOpenAnim.duration = 700L
        upOpenAnim.interpolator = EaseInterpolator(3)
        var i = 0
        upOpenAnim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // After a 500 ms hold, hands both animators to playDownGuide for the reverse step.
                that.postGuideTask (Runnable {
                    playDownGuide(scrollUpAnim, upOpenAnim, i)
                    i++
                },500)
            }
        })

        // scrollUpAnim runs 800 ms and upOpenAnim 700 ms, so the text settles first and the 500 ms
        // hold counts from its end.
        scrollUpAnim.start()
        upOpenAnim.start()

    }

    /**
     * 展示向下滑的动画
     */
    private fun playDownGuide(
        scrollUpAnim: ValueAnimator,
        upOpenAnim: ValueAnimator, i: Int) {
        val that = this

        // Fades upText to alpha 0 over 200 ms; its visibility stays VISIBLE.
        val upCloseAnim: ValueAnimator = ValueAnimator.ofFloat(1f, 0f)
        upCloseAnim.duration = 200L
        upCloseAnim.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animator: ValueAnimator) {
                val value = animator.getAnimatedValue() as Float
                upText.alpha = value
            }
        })

        val scrollDownAnim: ValueAnimator = ValueAnimator.ofFloat(1f, 0f)
        scrollDownAnim.duration = 480
        scrollDownAnim.interpolator = EaseInterpolator(3)
        scrollDownAnim.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animator: ValueAnimator) {
                val value = animator.getAnimatedValue() as Float
                // Reverses scrollUpAnim over 480 ms: scrollY returns from quarterHeight to 0 and
                // the mask goes back to translationY 0.
                playerListPager.setScrollY((quarterHeight * value).toInt())
                maskView.translationY = -value * quarterHeight
            }
        })

        scrollDownAnim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                if (i < 0) {
                    that.postGuideTask (Runnable {
                        upText.alpha = 1f
                        upText.translationY = leftOffset.toFloat()
                        scrollUpAnim.start()
                        upOpenAnim.start()
                    },300)
                } else {
                    // playLeftGuide sets the mask color and visibility again itself, so hiding it
                    // here does not break the chained path.
                    maskView.visibility = View.GONE
                    if (GuideConfig.isRelatedPageShown()) {
                        playLeftGuide()
                    } else {
                        // Only this path restores color_black_70 directly; on the chained path
                        // playLeftGuide restores it.
                        maskView.setBackgroundColor(
                            activity.getResources().getColor(R.color.color_black_70))
                        callback?.onGuideEnd()
                    }

                }
            }
        })
        // The fade and the scroll-back start together.
        upCloseAnim.start()
        scrollDownAnim.start()
    }

    /**
     * 展示引导的回调，开始时调用onGuideStart，引导结束的时候调用onGuideEnd
     */
    interface GuideCallback {

        fun onGuideStart()

        fun onGuideEnd()

    }
}
