/*
 * Decides whether a list of media may be queued for download once a permission request resolves,
 * and asks the user first when only a mobile network is available. onGranted checks network state
 * and a setting in order, then queues the media through MediaManager, shows a network error toast,
 * or starts an AlertActivity dialog with this object as its click and cancel listener. The dialog
 * answer arrives later in onClick or onCancel, which either queue the media or post a download
 * error for it. userConfirmed keeps a positive answer, so a later onGranted call on the same
 * instance queues without asking again.
 */
package com.aldenor.android.bach.device

import android.content.Context
import android.content.DialogInterface
import com.aldenor.android.bach.R
import com.aldenor.android.bach.app.AlertActivity
import com.aldenor.android.bach.common.db.Media
import com.aldenor.android.bach.common.utils.ToastUtil
import com.aldenor.android.bach.setting.SettingModel
import com.aldenor.android.common.AppUtil
import com.aldenor.android.common.acp.PermissionCallback
import com.bytedance.common.utility.f as Logger

/**
 * The same medias list goes to every queue or error call, so all items are queued or failed
 * together.
 */
class DownloadPermissionHandler(
    private val context: Context,
    private val medias: List<Media>
) : DialogInterface.OnCancelListener, DialogInterface.OnClickListener, PermissionCallback {

    private val settings = SettingModel(context)
    /**
     * Set only by the positive button and cleared by the other button or a cancel; it is checked
     * only after the network and setting branches.
     */
    private var userConfirmed = false

    override fun onClick(dialog: DialogInterface, which: Int) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            userConfirmed = true
            MediaManager.enqueueMedia(medias)
        } else {
            MediaManager.postDownloadError(medias)
            userConfirmed = false
        }
        dialog.dismiss()
    }

    override fun onGranted() {
        Logger.c("MediaManager", "permission onGrant")
        // Branches are tried top to bottom. No network shows a toast and posts no error. A
        // non-mobile connection, or download_on_mobile_network (default false), queues at once.
        // The dialog is shown only on a mobile connection with the setting off and no earlier
        // confirmation.
        when {
            !AppUtil.isNetworkAvailable() -> {
                ToastUtil.showMessageRes(R.string.common_network_error)
            }
            AppUtil.isNonMobileConnected() -> {
                MediaManager.enqueueMedia(medias)
            }
            settings.getBoolean("download_on_mobile_network", false) -> {
                MediaManager.enqueueMedia(medias)
            }
            userConfirmed -> {
                MediaManager.enqueueMedia(medias)
            }
            else -> {
                // Ask before downloading over a mobile network
                val message = AppUtil.getString(R.string.download_start_without_wifi) ?: ""
                val positive = AppUtil.getString(R.string.action_continue) ?: ""
                val negative = AppUtil.getString(R.string.action_cancel) ?: ""
                // Starting the activity returns at once; the user's choice reaches onClick or
                // onCancel later, not this call.
                context.startActivity(
                    AlertActivity.AlertDialogBuilder()
                        .setTitle("Download")
                        .setMessage(message)
                        .setPositiveButton(positive, "")
                        .setNegativeButton(negative, "")
                        .setOnClickListener(this)
                        .setOnCancelListener(this)
                        .setCancelable(true)
                        .build(context))
            }
        }
    }

    override fun onCancel(dialog: DialogInterface?) {
        MediaManager.postDownloadError(medias)
        userConfirmed = false
    }

    override fun onDenied(permissions: List<String>) {
        Logger.c("MediaManager", "permission $permissions onDenied")
        MediaManager.postDownloadError(medias)
        ToastUtil.showMessageRes(R.string.download_without_storage)
    }
}
