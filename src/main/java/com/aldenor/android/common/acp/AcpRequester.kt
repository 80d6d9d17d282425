package com.aldenor.android.common.acp

/**
 * An activity that asks for permissions itself, through its own PermissionController.
 */
interface AcpRequester {
    fun startAcp(options: AcpOptions)
}
