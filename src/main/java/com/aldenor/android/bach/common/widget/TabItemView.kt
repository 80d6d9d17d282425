/*
 * A tab label that grows and turns bold when selected, and shrinks back to normal weight when
 * deselected. setSelected starts one of two 200 ms text-size animators, and the shared listener
 * callbacks then set the final size and typeface from the view's selection state when an animation
 * ends.
 */
package com.aldenor.android.bach.common.widget

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.aldenor.android.bach.R
import com.bytedance.common.utility.f

class TabItemView : FrameLayout, Animator.AnimatorListener {

    private var bigTextSize = 22f
    private var smallTextSize = 15f

    // True while a size animation runs.
    private var animating = false
    private var nameLabel: TextView
    private var growAnimator: ObjectAnimator
    private var shrinkAnimator: ObjectAnimator

    constructor(context: Context) : super(context) {
        // Attaching to this view makes the inflated layout its child, so findViewById below can
        // find nameLabel.
        LayoutInflater.from(context).inflate(R.layout.layout_tab_view, this, true)

        nameLabel = findViewById(R.id.nameLabel)
        // Animates TextView.setTextSize(float) from 15 to 22 over 200 ms. Both animators share
        // this listener.
        growAnimator = ObjectAnimator.ofFloat(nameLabel, "textSize", smallTextSize, bigTextSize)
        growAnimator.repeatCount = 0
        growAnimator.duration = 200
        growAnimator.addListener(this)

        shrinkAnimator = ObjectAnimator.ofFloat(nameLabel, "textSize", bigTextSize, smallTextSize)
        shrinkAnimator.repeatCount = 0
        shrinkAnimator.duration = 200
        shrinkAnimator.addListener(this)
    }

    /**
     * label is a string resource id, not literal text.
     */
    fun setText(label: Int) {
        nameLabel.setText(label)
    }

    override fun setSelected(selected: Boolean) {
        // Reselecting the current state is a no-op, so no animation restarts. While animating, the
        // running animation is cancelled and the new one starts.
        if (isSelected != selected) {
            f.b("TabItemView", "$this, $selected")
            // Cancelling a running animator before super.setSelected means its end callback still
            // sees the old state and applies that state's final size and typeface; the new
            // animator then starts from its fixed start value.
            growAnimator.cancel()
            shrinkAnimator.cancel()
            super.setSelected(selected)
            if (selected) {
                growAnimator.start()
            } else {
                shrinkAnimator.start()
            }
        }
    }

    /**
     * Applies the end state from isSelected: selected gives 22 and bold, otherwise 15 in a
     * non-bold face derived from the current typeface.
     */
    override fun onAnimationEnd(animation: Animator?) {
        if (isSelected) {
            nameLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bigTextSize)
            nameLabel.setTypeface(nameLabel.typeface, Typeface.BOLD)
        } else {
            nameLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, smallTextSize)
            nameLabel.setTypeface(Typeface.create(nameLabel.typeface, Typeface.NORMAL))
        }
        animating = false
    }

    override fun onAnimationRepeat(animation: Animator?) {
        animating = true
    }

    override fun onAnimationStart(animation: Animator?) {
        animating = true
    }

    override fun onAnimationCancel(animation: Animator?) {
        animating = false
    }
}
