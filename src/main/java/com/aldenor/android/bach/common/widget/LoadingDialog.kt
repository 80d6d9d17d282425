/*
 * A cancelable, wrap-content progress dialog whose icon starts a rotate animation on each show.
 * show and dismiss catch any exception and report it through EnsureManager instead of letting it
 * propagate. In onCreate the context is kept as the activity when it is one.
 */
package com.aldenor.android.bach.common.widget

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.view.animation.RotateAnimation
import android.widget.ImageView
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.utils.AnimationFactory
import com.bytedance.article.common.monitor.ensure.EnsureManager

class LoadingDialog(context: Context) : Dialog(context, R.style.ProgressDialog) {

    private lateinit var loadContent: View
    private lateinit var mLoadingIcon: View
    private var activity: Activity? = null

    /**
     * Created once per dialog and reused on every show.
     */
    private val rotateAnimation: RotateAnimation = AnimationFactory.createRotateAnimation()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.common_loading_dialog)
        loadContent = findViewById(R.id.loadContent)
        mLoadingIcon = findViewById(R.id.ivCircle)

        setCancelable(true)
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
        if (context is Activity) {
            activity = context as Activity
        }
    }

    /**
     * Call only after the first show has run onCreate; before the content view is set,
     * backgroundView cannot be found. Takes View.VISIBLE, INVISIBLE or GONE.
     */
    fun setBackgroundVisibility(visibility: Int) {
        val backgroundView = findViewById<ImageView>(R.id.backgroundView)
        backgroundView.visibility = visibility
    }

    override fun show() {
        try {
            super.show()
            // The animation starts after super.show, because the first show runs onCreate, which
            // assigns the lateinit mLoadingIcon.
            mLoadingIcon.startAnimation(rotateAnimation)
        } catch (e: Exception) {
            EnsureManager.ensureNotReachHere(e, "LoadingDialog show error")
        }

    }

    override fun dismiss() {
        try {
            super.dismiss()
        } catch (e: Exception) {
            EnsureManager.ensureNotReachHere(e, "LoadingDialog cancel error")
        }

    }
}
