/*
 * Handles calls from JS by the names given in the annotations. Most handlers turn a call into an
 * event posted on the event bus, for listeners elsewhere to act on. deviceInfo and loginInfo
 * instead reply through the callback with result code 1.
 */
package com.aldenor.android.bach.rn

import android.widget.Toast
import com.aldenor.android.bach.common.utils.EventBusHelper
import com.aldenor.android.bach.user.account.AccountManager
import com.bytedance.common.utility.Logger
import com.bytedance.react.plugin.BridgePlugin
import com.bytedance.react.plugin.PluginCallbackContext
import com.bytedance.react.plugin.PluginResult
import com.bytedance.react.plugin.annotation.RNBridgeMethod
import com.ss.android.common.applog.u
import org.json.JSONObject

class RnBridgePlugin : BridgePlugin() {
    val TAG = "RnBridgePlugin"
    @RNBridgeMethod("deviceInfo")
    fun deviceInfo(objects: JSONObject, callback: PluginCallbackContext) {
        Toast.makeText(context, "deviceInfo", Toast.LENGTH_SHORT).show()
        val pluginResult = PluginResult()
        pluginResult.resultCode = 1
        callback.sendPluginResult(pluginResult)
    }

    @RNBridgeMethod("onJsFinish")
    fun onJsFinish(objects: JSONObject, callback: PluginCallbackContext) {
        EventBusHelper.post(JsFinishEvent())
    }
    //通过deeplink跳转页面
    @RNBridgeMethod("jumpPages")
    fun jumpPages(objects: JSONObject, callback: PluginCallbackContext) {
        // optString gives an empty string when "openURL" is missing, so the posted event then
        // carries an empty URL.
        val url = objects.optString("openURL")
        EventBusHelper.post(DeepLinkEvent2(url))
    }

    @RNBridgeMethod("allReaded")
    fun allReaded(objects: JSONObject, callback: PluginCallbackContext) {
        EventBusHelper.post(AllReadEvent())
    }

    @RNBridgeMethod("loginInfo")
    fun loginInfo(objects: JSONObject, callback: PluginCallbackContext) {
        val urlBuilder = StringBuilder()
        // Whatever u.a leaves in the builder is both logged and returned to JS under "url".
        u.a(urlBuilder,true)
        Logger.e(TAG, "extra url: $urlBuilder")
        val cookies = AccountManager.getCookies()
        val pluginResult = PluginResult()
        val isLogin = AccountManager.isLoggedIn()
        // The reply bundles the builder text, the account cookies and the login flag under "url",
        // "cookie" and "isLogin".
        pluginResult.resultCode = 1
        pluginResult.put("url",urlBuilder.toString())
        pluginResult.put("cookie",cookies)
        pluginResult.put("isLogin",isLogin)
        callback.sendPluginResult(pluginResult)
    }

    @RNBridgeMethod("loading")
    fun loading(objects: JSONObject, callback: PluginCallbackContext) {
        // Only 1 means loading. A missing key defaults to 0, and any other value, such as 2, also
        // posts false.
        val state = objects.optInt("loadingState",0)
        EventBusHelper.post(LoadingEvent(state == 1))
    }
}
