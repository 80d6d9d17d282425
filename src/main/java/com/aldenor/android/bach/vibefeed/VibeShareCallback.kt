/*
 * Handles share callbacks for an owner's vibe: each share event is logged with the vibe's group
 * type, id and a request id, and completion, cancellation and errors are reported to the user as
 * toasts.
 */
package com.aldenor.android.bach.vibefeed

import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.datalog.datalogevents.GroupShareEvent
import com.aldenor.android.bach.common.datalog.logger.DataLogger
import com.aldenor.android.bach.common.db.OwnerVibe
import com.aldenor.android.bach.common.share.Platform
import com.aldenor.android.bach.common.share.ShareListener
import com.aldenor.android.bach.common.utils.ToastUtil
import com.aldenor.android.common.router.GroupType

class VibeShareCallback(
    private val vibe: OwnerVibe,
    private val requestIdSource: VibeFeedPresenter?,
    private val eventLog: DataLogger
) : ShareListener {

    // Tags the share event with the vibe group and its request id, then logs it
    override fun onEvent(event: GroupShareEvent) {
        val service = requestIdSource
        // With a null requestIdSource the event is neither tagged nor logged.
        service?.let {
            val loadingDialog = it.buildLoadingDialog()
            // A new loading dialog is built on every event, and the request id is looked up from
            // it by the vibe id.
            val requestId = loadingDialog.getFeedTarget(vibe.vibeId)
            event.group_type = GroupType.Vibe.label
            event.group_id = vibe.vibeId
            event.request_id = requestId
            eventLog.logEvent(event)
        }
    }

    override fun onShareComplete(platform: Platform) {
        ToastUtil.showMessageRes(R.string.share_success)
    }

    override fun onShareCancel(platform: Platform) {
        // Cancelling on Instagramp shows no toast, while every other platform shows the cancel
        // message.
        if (platform != Platform.Instagramp) {
            ToastUtil.showMessageRes(R.string.share_cancel)
        }
    }

    override fun onShareError(platform: Platform, error: Exception?) {
        ToastUtil.showMessageRes(R.string.share_fail)
    }
}
