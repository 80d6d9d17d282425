/*
 * Checks the server for a newer app version and prompts the user to upgrade, with limits on how
 * often the prompt appears. checkUpgrade enqueues the version request. CheckVersionCallback
 * compares real_version_code with the installed code and reads a last-shown time and a dismissal
 * count from a private preferences store, keyed per server version. When the prompt is allowed, it
 * stores the current time and showUpdateDialog builds the alert, which can be cancelled or not
 * depending on force_update. UpdateDialogClickListener shares the same store and counts each press
 * of the negative button.
 */
package com.aldenor.android.bach.common.upgrade.net

import android.content.Context
import android.content.DialogInterface
import com.aldenor.android.bach.R
import com.aldenor.android.bach.app.AlertActivity.AlertDialogBuilder
import com.aldenor.android.bach.common.base.CommonDataManager
import com.aldenor.android.bach.common.info.CheckVersionInfo
import com.aldenor.android.bach.common.info.CheckVersionResponse
import com.aldenor.android.bach.common.net.RetrofitFactory
import com.aldenor.android.bach.common.upgrade.UpgradeTypeEnum
import com.aldenor.android.common.AppUtil
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.RequestToken
import com.aldenor.android.common.net.ResultCallback
import com.aldenor.android.common.storage.StorageFactory
import com.bytedance.retrofit2.Retrofit

object UpgradeChecker : CommonDataManager() {
    private val sharedPreferences =
        StorageFactory.create("upgrade_share_preference", Context.MODE_PRIVATE)
    private val retrofit: Retrofit = RetrofitFactory.createRetrofit(RetrofitFactory.getBaseUrl())
    private val upgradeApi: UpgradeApi = retrofit.create(UpgradeApi::class.java)

    class CheckVersionCallback : ResultCallback<CheckVersionResponse> {
        override fun onFailure(id: RequestToken, error: ErrorCode) {
            super.onFailure(id, error)
        }

        override fun onSuccess(id: RequestToken, response: CheckVersionResponse) {
            super.onSuccess(id, response)
            val realCode = response.data.real_version_code
            // An empty code becomes 0, which never exceeds the installed code, so no dialog is
            // shown. Both keys embed the code, so a new release starts with fresh counters.
            val realVersionCode = if (realCode == "") 0 else realCode.toInt()
            val closeCounterKey = "${realVersionCode}_KEY_CLOSE_COUNTER"
            val checkTimeKey = "${realVersionCode}_KEY_CHECK_TIME"
            if (realVersionCode > AppUtil.apkVersionCode) {
                val currentCount = sharedPreferences.get(closeCounterKey, 0)
                // With no stored time, the default 0 makes the gap huge, so the first prompt for a
                // version always passes the time check.
                val lastCheckTime = sharedPreferences.get(checkTimeKey, 0L)
                // show the dialog at most once every two days
                if (System.currentTimeMillis() - lastCheckTime < 172800000L) return
                // After two negative presses for a version, the prompt never appears again. The
                // time is saved before showing, so the two-day window counts from display rather
                // than from dismissal.
                if (currentCount < 2) {
                    sharedPreferences.put(checkTimeKey, System.currentTimeMillis())
                    showUpdateDialog(closeCounterKey, currentCount, response.data)
                }
            }
        }
    }


    class UpdateDialogClickListener(val key: String, val closeCount: Int, val info: CheckVersionInfo) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            if (which == DialogInterface.BUTTON_NEGATIVE) {
                sharedPreferences.put(key, closeCount + 1)

                if (info.force_update == UpgradeTypeEnum.FORCED_UPDATE.value) {
                    AppUtil.exitApp()
                }
            }
        }
    }

    private fun showUpdateDialog(key: String, closeCount: Int, info: CheckVersionInfo) {
        val builder = AlertDialogBuilder()
        builder.setTitle(info.title)
        builder.setMessage(info.whats_new)
        // A forced update can't be dismissed with back or an outside touch, and it gets no "later"
        // button.
        val isCancelable = info.force_update != UpgradeTypeEnum.FORCED_UPDATE.value
        builder.setCancelable(isCancelable)
        builder.setCanceledOnTouchOutside(isCancelable)
        AppUtil.getString(R.string.common_upgrade)?.let {
            builder.setPositiveButton(it, info.download_url)
        }
        if (isCancelable) {
            AppUtil.getString(R.string.common_upgrade_later)?.let {
                builder.setNegativeButton(it, "")
            }
        }

        builder.setOnClickListener(UpdateDialogClickListener(key, closeCount, info))
        val activity = AppUtil.context
        val dialog = builder.build(activity)
        activity.startActivity(dialog)
    }

    /**
     * Entry point. Results arrive in CheckVersionCallback through the inherited enqueue.
     */
    fun checkUpgrade() {
        enqueue(upgradeApi.checkVersion(), CheckVersionCallback())
    }
}
