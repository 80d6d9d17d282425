/*
 * Receives a request's outcome: granted, or the permissions still denied.
 */
package com.aldenor.android.common.acp

interface PermissionCallback {
    fun onGranted()

    fun onDenied(permissions: List<String>)
}
