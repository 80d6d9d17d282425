/*
 * Modal saving dialog with two Lottie animations. Callers move the saving animation with
 * setProgress, passing a fraction from 0 to 1. showDone then swaps to the done animation and
 * dismisses the dialog on its own after two seconds. Touching outside it does not close it.
 */
package com.aldenor.android.bach.share.lyricsvideo

import android.content.Context
import android.view.View
import com.airbnb.lottie.LottieAnimationView
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.widget.BaseDialog

class ProgressDialog(context: Context) :
        BaseDialog(context, R.style.SavingDialogStyle) {

    private val savingAnimationView: LottieAnimationView
    private val doneAnimationView: LottieAnimationView

    init {
        setContentView(R.layout.share_dialog_saving)
        setCanceledOnTouchOutside(false)

        doneAnimationView = findViewById(R.id.share_lavDone)
        doneAnimationView.setAnimation("anim_save_done.json")

        savingAnimationView = findViewById(R.id.share_lavSaving)
        savingAnimationView.setAnimation("anim_save_progress.json")
    }

    fun setProgress(progress: Float) {
        savingAnimationView.setProgress(progress)
    }

    /**
     * The done view is shown and started before the saving view is hidden.
     */
    fun showDone() {
        doneAnimationView.setVisibility(View.VISIBLE)
        doneAnimationView.playAnimation()
        savingAnimationView.setVisibility(View.INVISIBLE)
        // The dismiss is posted on the saving view, so it runs on the UI thread 2000 milliseconds
        // after showDone.
        savingAnimationView.postDelayed({ dismiss() }, 2000)
    }

    companion object {
    }
}
