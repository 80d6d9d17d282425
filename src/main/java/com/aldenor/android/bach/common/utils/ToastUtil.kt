/*
 * Shows a custom-styled short toast on the main thread, whatever thread asks for it. showMessage
 * and showMessageRes reset the style fields to their defaults, store the text in a shared field
 * and post message 0 to a main-looper handler. ToastCallback then reads those fields when it runs
 * and builds the toast from them.
 */
package com.aldenor.android.bach.common.utils

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.Gravity
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.aldenor.android.bach.R
import com.aldenor.android.common.AppUtil
import com.bytedance.common.utility.f

object ToastUtil {

    private var message: String = ""
    private var yOffset: Int = 0
    private var toastMode: Int = 0
    private var playingStyle: Boolean = false
    private var gravity: Int = Gravity.CENTER

    /**
     * Bound to the main looper, so ToastCallback runs on the main thread whatever thread posted
     * the request.
     */
    private val handler: Handler = Handler(Looper.getMainLooper(), ToastCallback)

    private fun resetState() {
        toastMode = 0
        gravity = Gravity.CENTER
        yOffset = 0
        playingStyle = false
    }

    // TODO: 如果message一致，而引起被合并的情况
    fun showMessage(content: String?) {
        resetState()

        content?.let {
            message = it
            // A pending request is not doubled. When it runs it shows whatever text was stored
            // last, so two quick calls display only the second text.
            if (!handler.hasMessages(0)) {
                handler.sendEmptyMessage(0)
            }
        }
    }

    fun showMessageRes(textId: Int) {
        resetState()

        // Non-positive ids are skipped; if the string lookup fails, the exception is caught and
        // nothing is posted.
        if (textId > 0) {
            try {
                message = AppUtil.context.getString(textId)
                if (!handler.hasMessages(0)) {
                    handler.sendEmptyMessage(0)
                }
            } catch (e: Exception) {
                f.d(e.message)
            }
        }
    }

    private object ToastCallback : Handler.Callback {
        override fun handleMessage(msg: Message?): Boolean {
            val context = AppUtil.context
            // msg is ignored; toastMode, playingStyle, gravity, yOffset and message are read when
            // the handler runs, not when the request was made.
            var toast = ToastMaker.makeText(context, "", toastMode)
            var toastView =
                    View.inflate(context, if (playingStyle) R.layout.playing_toast_bg else R.layout.common_toast_bg, null)
            var contentTextView = toastView.findViewById(R.id.tvToastContent) as TextView

            toast.view = toastView
            toast.setGravity(gravity, 0, yOffset)
            toast.duration = Toast.LENGTH_SHORT
            contentTextView.text = message

            try {
                toast.show()
            } catch (e: Exception) {
                f.c("ToastUtil", "toast error", e)
                com.bytedance.article.common.a.h.b.a(e)
            }
            return true
        }
    }
}
