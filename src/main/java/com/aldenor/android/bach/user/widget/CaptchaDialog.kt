/*
 * Builds one vertical layout of image, text field and OK button, which showCaptcha refills and
 * shows. The same dialog can be shown again with a new image and a new callback.
 */
package com.aldenor.android.bach.user.widget

import android.app.Activity
import android.app.Dialog
import android.graphics.BitmapFactory
import android.util.Base64
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import com.aldenor.android.bach.R

/**
 * Shows the captcha image that the account service sent (a Base64 picture) and a field for its
 * text; OK hands the text and the caller's tag to the callback.
 */
class CaptchaDialog(activity: Activity) : Dialog(activity) {

    interface CaptchaCallback {
        fun onOk(captcha: String, captchaId: Int)
    }

    private val image = ImageView(activity)
    private val input = EditText(activity)
    private val okButton = Button(activity).apply { setText(R.string.action_ok) }

    init {
        setContentView(LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            addView(image)
            addView(input)
            addView(okButton)
        })
    }

    fun showCaptcha(activity: Activity, encodedCaptcha: String, tag: Int, callback: CaptchaCallback) {
        // Showing a dialog for a finishing activity can fail, so the call does nothing then, and
        // the callback is never reached.
        if (activity.isFinishing) {
            return
        }
        val bytes = try {
            Base64.decode(encodedCaptcha, Base64.DEFAULT)
        } catch (e: IllegalArgumentException) {
            // Text that is not valid Base64 becomes no bytes; BitmapFactory then returns null and
            // the image is left empty.
            ByteArray(0)
        }
        image.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.size))
        input.setText("")
        // Each call replaces the previous listener, and the dialog closes before the callback
        // runs.
        okButton.setOnClickListener {
            dismiss()
            callback.onOk(input.text.toString(), tag)
        }
        show()
    }
}
