package com.aldenor.android.bach.app.init

import com.aldenor.android.bach.common.net.SSNetworkClient
import com.bytedance.common.utility.NetworkClient

/**
 * The network stack: plain HTTP requests go through SSNetworkClient.
 */
object NetworkInit {
    fun init(config: AppLogConfig) {
        NetworkClient.setDefault(SSNetworkClient())
    }
}
