/*
 * Modal loading dialog whose Lottie progress animation is moved forward by callers through
 * setProgress. It cannot be closed by touching outside it.
 */
package com.aldenor.android.bach.share.lyricsvideo

import android.content.Context
import com.airbnb.lottie.LottieAnimationView
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.widget.BaseDialog

class LyricsLoadingDialog(context: Context) :
        BaseDialog(context, R.style.SavingDialogStyle) {

    private val animationView: LottieAnimationView

    init {
        setContentView(R.layout.share_dialog_loading)
        setCanceledOnTouchOutside(false)

        animationView = findViewById(R.id.share_lavLoading)
        animationView.setAnimation("anim_save_progress.json")
    }

    /**
     * Takes a fraction, so LyricsVideoGenerator passes 0.45 for 45 percent.
     */
    fun setProgress(progress: Float) {
        animationView.setProgress(progress)
    }

    companion object {
    }
}
