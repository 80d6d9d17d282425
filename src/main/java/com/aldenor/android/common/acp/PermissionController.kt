/*
 * The flow runs check, an optional rationale dialog, request, then onRequestPermissionsResult,
 * which the hosting activity must forward. Every ending that reaches AcpManager goes through done,
 * so the callback runs before the activity finishes. The settings button opens the settings screen
 * with SETTINGS_REQUEST_CODE and reports nothing itself.
 */
package com.aldenor.android.common.acp

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog

/**
 * Checks and requests options.permissions for activity: a rationale first where the system asks
 * for one, and on a denial a dialog that closes or opens the app's settings (request code 57).
 * The answer goes to AcpManager's callback; finishWhenDone closes the activity afterwards.
 */
class PermissionController(
    private val options: AcpOptions,
    private val activity: Activity,
    private val finishWhenDone: Boolean
) {
    /**
     * The listed permissions the activity doesn't hold yet; an empty list means all are granted.
     */
    private fun deniedPermissions() = options.permissions.filter {
        ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
    }

    fun check() {
        val denied = deniedPermissions()
        when {
            denied.isEmpty() -> granted()
            denied.any { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) } ->
                AlertDialog.Builder(activity)
                    .setMessage(options.rationalMessage)
                    .setCancelable(false)
                    .setPositiveButton(options.rationalBtnText) { _, _ -> request() }
                    .show()
            else -> request()
        }
    }

    /**
     * Reads the denied list again, so only permissions still missing are asked for; if none is
     * missing, it reports a grant at once.
     */
    fun request() {
        val denied = deniedPermissions()
        if (denied.isEmpty()) {
            granted()
        } else {
            ActivityCompat.requestPermissions(activity, denied.toTypedArray(), REQUEST_CODE)
        }
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Results for other request codes are ignored, so the activity can forward all of them.
        if (requestCode != REQUEST_CODE) return
        // A permission without a result counts as denied: for [A, B] with results [GRANTED], B is
        // denied.
        val denied = permissions.filterIndexed { i, _ ->
            grantResults.getOrElse(i) { PackageManager.PERMISSION_DENIED } != PackageManager.PERMISSION_GRANTED
        }
        if (denied.isEmpty()) {
            granted()
            return
        }
        AlertDialog.Builder(activity)
            .setMessage(options.deniedMessage)
            .setCancelable(false)
            .setNegativeButton(options.deniedCloseBtnText) { _, _ -> done { AcpManager.onDenied(denied) } }
            .setPositiveButton(options.deniedSettingBtnText) { _, _ ->
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    .setData(Uri.parse("package:" + activity.packageName))
                activity.startActivityForResult(intent, SETTINGS_REQUEST_CODE)
            }
            .show()
    }

    private fun granted() = done { AcpManager.onGranted() }

    /**
     * Notifies first, then finishes the activity if finishWhenDone is set.
     */
    private fun done(notify: () -> Unit) {
        notify()
        if (finishWhenDone) {
            activity.finish()
        }
    }

    companion object {
        private const val REQUEST_CODE = 56
        const val SETTINGS_REQUEST_CODE = 57
    }
}
