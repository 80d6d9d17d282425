/*
 * Builds the message center addresses once, in the companion object, and decides whether that page
 * should open as a web fallback instead of React Native. The webview and React links embed a page
 * URL percent-encoded as a query value. createWebPage turns a URL into an RnWebPageView after
 * checking that the SDK is initialised.
 */
package com.aldenor.android.bach.rn

import android.app.Activity
import android.net.Uri
import com.aldenor.android.bach.app.config.AppConfig
import com.aldenor.android.bach.app.init.ReactNativeInit
import com.bytedance.react.ReactNativeSdk
import com.bytedance.react.ReactNativeService
import java.net.URLEncoder

class RnUrlConfig {

    companion object {
        private var messageCenterUrl = "https://web.example/x/17/feoffline/TTChopin_web/template/TTChopin/MessageCenter.html#/"
            /**
             * The timestamp is read once when the companion is initialised, so every use in this
             * process sees the same value, e.g. "...MessageCenter.html?s=1000" if the clock read
             * 1000.
             */
            private val messageCenterUrlWithTimestamp = "https://cdn.example/anote/fe/chopin/feoffline/TTChopin_web/template/TTChopin/MessageCenter.html?s=" + System.currentTimeMillis()
        /**
         * URLEncoder percent-encodes the whole page URL, so its "#", "/" and ":" do not break the
         * outer query string.
         */
        private val messageCenterOpenUrl: String = "anote://anote-app.com/webview?url=${URLEncoder.encode(
                messageCenterUrl,
                "utf-8"
        )}&title=&key_show_head=false"
        private val messageCenterWebViewDeeplink: String = "anote://anote-app.com/webview?url=${URLEncoder.encode(
                messageCenterUrlWithTimestamp,
                "utf-8"
        )}&title=&key_show_head=false"
        /**
         * The fallback here is the timestamped URL, not messageCenterUrl.
         */
        private val messageCenterReactUrl: String = "sslocal://react?channelName=TTChopin&bundleName=index&moduleName=TTChopin_MessageCenter&fallbackUrl=${URLEncoder.encode(messageCenterUrlWithTimestamp,"utf-8")}"

        fun getMessageCenterUrl(): String {
            return messageCenterUrl
        }

        fun getMessageCenterTimestampUrl(): String {
            return messageCenterUrlWithTimestamp
        }

        fun getMessageCenterOpenUrl(): String {
            return messageCenterOpenUrl
        }

        fun getMessageCenterWebViewDeeplink(): String {
            return messageCenterWebViewDeeplink
        }

        fun getMessageCenterReactUrl(): String {
            return messageCenterReactUrl
        }

        // debug builds follow the downgrade switch; otherwise fall back unless RN supports the page
        fun shouldUseWebFallback(): Boolean {
            return if (AppConfig.instance.isDebuggable()) {
                AppConfig.instance.isRnDowngrade()
            } else {
                if (ReactNativeInit.isEnabled()) {
                    // Any exception from the support check counts as unsupported, so the web page
                    // is used.
                    try {
                        !ReactNativeService.isSupportRN(messageCenterReactUrl)
                    } catch (e: Exception) {
                        true
                    }
                } else {
                    true
                }
            }
        }

        fun isForceReactNative(): Boolean {
            return false
        }

        private fun ensureReactInited() {
            // Throws rather than building a page when the SDK is not initialised, so callers must
            // initialise it first.
            if (!ReactNativeSdk.isInited()) {
                throw IllegalArgumentException("ReactNativeSDK not init")
            }
        }

        fun createWebPage(activity: Activity, url: String): RnWebPageView {
            ensureReactInited()
            val properUrl = Uri.decode(url)
            return RnWebPageView(activity, properUrl)
        }
    }
}
