package com.aldenor.android.bach.app.init

import android.app.Application
import android.widget.Toast
import com.aldenor.android.bach.common.utils.EventBusHelper
import com.aldenor.android.bach.rn.JSBridgePlugin
import com.aldenor.android.bach.rn.OpenPageEvent
import com.aldenor.android.bach.rn.RnBridgePlugin
import com.aldenor.android.bach.rn.WebViewFinishEvent
import com.bytedance.react.ReactNativeConfig
import com.bytedance.react.ReactNativeSdk
import com.bytedance.react.plugin.utils.BridgeHelper

/**
 * React Native pages. They are offered (isEnabled) once the engine was set up, after the device
 * id is known (BachApplication's app-log callback); until then pages fall back to the web.
 * The SDK gets the app's handlers for the pages' bridge calls: close and open go to the page's host as events;
 * the app's plugins answer the web (JS) and React (RN) pages' own calls.
 */
object ReactNativeInit {
    private var enabled = false

    fun init2(application: Application) {
        if (!ReactNativeSdk.isInited()) {
            ReactNativeSdk.init(application, ReactNativeConfig("sslocal",
                    ReactNativeConfig.PageCloseHandler { EventBusHelper.post(WebViewFinishEvent()) },
                    ReactNativeConfig.RouterHandler { _, url -> EventBusHelper.post(OpenPageEvent(url)); true },
                    ReactNativeConfig.ToastHandler { context, text, _ -> Toast.makeText(context, text, Toast.LENGTH_SHORT).show() }))
            BridgeHelper.registerJSPlugin(JSBridgePlugin())
            BridgeHelper.registerRNPlugin(RnBridgePlugin())
        }
        enabled = true
    }

    fun isEnabled(): Boolean = enabled
}
