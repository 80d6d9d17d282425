package com.aldenor.android.common.acp

import android.content.Context
import android.content.Intent

/**
 * Asks for permissions from any context: AcpActivity runs the check and the answer goes to the
 * callback of the latest request, once.
 */
object AcpManager {
    private var callback: PermissionCallback? = null

    fun request(context: Context, options: AcpOptions, callback: PermissionCallback) {
        this.callback = callback
        val intent = Intent(context, AcpActivity::class.java)
            .putExtra("options", options)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    internal fun onGranted() {
        val target = callback
        callback = null
        target?.onGranted()
    }

    internal fun onDenied(permissions: List<String>) {
        val target = callback
        callback = null
        target?.onDenied(permissions)
    }
}
