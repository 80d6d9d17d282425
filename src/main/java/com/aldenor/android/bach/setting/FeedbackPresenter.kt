/*
 * Sends feedback through SettingModel and reports the outcome to a FeedbackView. submitFeedback
 * puts the view into its loading state and keeps the token returned for the request. The result
 * comes back later as an ErrorEvent on the event bus, which this presenter receives only while
 * registered, between onCreate and onDestroy. Events carrying any other id are ignored, so results
 * of other requests never reach this view.
 */
package com.aldenor.android.bach.setting

import android.content.Context
import android.os.Bundle
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.base.BasePresenter
import com.aldenor.android.bach.common.utils.EventBusHelper
import com.aldenor.android.bach.common.utils.ToastUtil
import com.aldenor.android.bach.setting.event.ErrorEvent
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.RequestToken
import com.aldenor.android.common.arch.MvpView
import com.ss.android.messagebus.Subscriber
import com.ss.android.messagebus.ThreadMode
import java.io.File
import java.util.ArrayList

class FeedbackPresenter(context: Context, view: FeedbackView) : BasePresenter<MvpView>(context) {
    private val feedbackView: FeedbackView = view

    private val feedbackSender: SettingModel = SettingModel(context)

    /**
     * Token of the latest submission. A newer submit replaces it, so only the newest request's
     * result is acted on.
     */
    private var pendingRequestId: RequestToken? = null

    override fun onCreate(savedInstanceState: Bundle?, persistentState: Bundle?) {
        super.onCreate(savedInstanceState, persistentState)
        EventBusHelper.register(this)
    }

    override fun onDestroy() {
        EventBusHelper.unregister(this)
        super.onDestroy()
    }

    fun submitFeedback(type: String, content: String, contact: String, images: ArrayList<File>) {
        feedbackView.showLoading()
        pendingRequestId = feedbackSender.submitFeedback(contact, type, content, images)
    }

    @Subscriber(mode = ThreadMode.UI)
    fun onEvent(event: ErrorEvent) {
        if(pendingRequestId == event.id) {
            if(event.error == ErrorCode.success()) {
                ToastUtil.showMessageRes(R.string.feedback_success)
                feedbackView.onSubmitFinished(true)
            } else {
                feedbackView.onSubmitFinished(false)
                ToastUtil.showMessage(event.error.message)
            }
        }

    }

}
