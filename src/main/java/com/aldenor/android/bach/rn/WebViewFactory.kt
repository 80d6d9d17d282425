package com.aldenor.android.bach.rn

import android.app.Activity
import android.net.Uri
import com.bytedance.react.ReactNativeSdk

/** Builds the container's web page, or null while the SDK isn't set up. */
object WebViewFactory {
    fun create(activity: Activity, url: String): WebViewController? {
        return if (ReactNativeSdk.isInited()) WebViewController(RnWebPageView(activity, Uri.decode(url))) else null
    }
}
