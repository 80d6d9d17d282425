/*
 * Exposes native handlers to JavaScript through the bridge plugin, each under the name given in
 * its @JSBridgeMethod annotation. Each handler reads optional fields from the JSON arguments and
 * then either replies through the callback or posts an event on the bus for whichever registered
 * screen handles it. Only deviceInfo and loginInfo send a PluginResult, with resultCode 1; the
 * other handlers never call the callback.
 */
package com.aldenor.android.bach.rn

import android.content.Context
import android.widget.Toast
import com.aldenor.android.bach.common.utils.EventBusHelper
import com.aldenor.android.bach.user.account.AccountManager
import com.bytedance.common.utility.Logger
import com.bytedance.react.plugin.BridgePlugin
import com.bytedance.react.plugin.PluginCallbackContext
import com.bytedance.react.plugin.PluginResult
import com.bytedance.react.plugin.annotation.JSBridgeMethod
import com.ss.android.common.applog.UrlParamsHelper
import org.json.JSONObject

class JSBridgePlugin : BridgePlugin() {
    val TAG = "RnBridgePlugin"

    /**
     * 设备信息
     */
    @JSBridgeMethod(value = "deviceInfo", privilege = "public")
    fun deviceInfo(objects: JSONObject, callback: PluginCallbackContext) {
        val context : Context = context
        Toast.makeText(context, "deviceInfo", Toast.LENGTH_SHORT).show()
        val pluginResult = PluginResult()
        pluginResult.resultCode = 1
        callback.sendPluginResult(pluginResult)
    }

    @JSBridgeMethod(value = "onJsFinish", privilege = "public")
    fun onJsFinish(objects: JSONObject, callback: PluginCallbackContext) {
        EventBusHelper.post(JsFinishEvent())
    }

    @JSBridgeMethod(value = "jumpPages", privilege = "public")
    fun jumpPages(objects: JSONObject, callback: PluginCallbackContext) {
        // A missing openURL is not rejected: optString returns its default, and that is posted as
        // the link.
        val url = objects.optString("openURL")
        EventBusHelper.post(DeepLinkEvent2(url))
    }

    @JSBridgeMethod(value = "allReaded", privilege = "public")
    fun allReaded(objects: JSONObject, callback: PluginCallbackContext) {
        EventBusHelper.post(AllReadEvent())
    }

    /**
     * Unlike every other handler here, this one is declared with privilege "protected". Its reply
     * carries the common URL parameters, the account cookie and the login flag.
     */
    @JSBridgeMethod(value = "loginInfo", privilege = "protected")
    fun loginInfo(objects: JSONObject, callback: PluginCallbackContext) {
        val urlSb = StringBuilder()
        // urlSb starts empty, so the reply's url field holds only what appendParams writes into
        // it.
        UrlParamsHelper.appendParams(urlSb, true)
        Logger.e(TAG, "extra url: $urlSb")
        val cookie = AccountManager.getCookies()
        val pluginResult = PluginResult()
        val isLoggedIn = AccountManager.isLoggedIn()
        pluginResult.resultCode = 1
        pluginResult.put("url", urlSb.toString())
        pluginResult.put("cookie", cookie)
        pluginResult.put("isLogin", isLoggedIn)
        callback.sendPluginResult(pluginResult)
    }

    @JSBridgeMethod(value = "loading", privilege = "public")
    fun loading(objects: JSONObject, callback: PluginCallbackContext) {
        // Only loadingState 1 means loading. A missing field defaults to 0, and any other value,
        // such as 2, posts LoadingEvent(false).
        val state = objects.optInt("loadingState", 0)
        val isLoading = state == 1
        EventBusHelper.post(LoadingEvent(isLoading))
    }
}
