/*
 * Reacts to Firebase token refreshes by reading the current instance-ID token and, when it is
 * non-empty, posting it as a message through a WeakHandler back to this service. handleMsg then
 * logs the token's status, passes it to TokenReporter and sends a "get_token" monitor event.
 * Failures on either side go to PushDependManager.handleException and are not rethrown.
 */
package com.aldenor.android.bach.push

import android.content.Context
import android.os.Message
import android.text.TextUtils
import com.bytedance.common.utility.Logger
import com.bytedance.common.utility.StringUtils
import com.fcm.token.TokenReporter
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.FirebaseInstanceIdService
import com.ss.android.push.PushDependManager
import com.ss.android.push.WeakHandler
import org.json.JSONObject

class LavaInstanceIDService : FirebaseInstanceIdService(), WeakHandler.IHandler {

    private val tag = "LavaMessagingService"

    /**
     * Built with this service as its IHandler, so messages posted by fetchToken are delivered to
     * handleMsg.
     */
    private val handler = WeakHandler(this)

    private val tokenMessageWhat = 1

    override fun onTokenRefresh() {
        Logger.e(tag, "LavaDevice: " + FirebaseInstanceId.getInstance().token)
        fetchToken()
    }

    private fun fetchToken() {
        try {
            val token = FirebaseInstanceId.getInstance().token
            if (!TextUtils.isEmpty(token)) {
                PushDependManager.inst().loggerD(tag, "getToken = " + token!!)
                // The token travels as msg.obj and is cast back to String in handleMsg; empty or
                // null tokens never get this far.
                handler.sendMessage(handler.obtainMessage(tokenMessageWhat, token))
            }
        } catch (th: Throwable) {
            PushDependManager.inst().handleException(th)
        }
    }

    override fun handleMsg(msg: Message) {
        when (msg.what) {
            tokenMessageWhat -> {
                try {
                    val token = msg.obj as String
                    // Type 0 with messageType 5 passes the guard in logMessageStatus, so this call
                    // always logs whether the token is empty.
                    logMessageStatus(applicationContext, 0, token, 5)
                    TokenReporter.report(applicationContext, token, 2)
                    val json = JSONObject()
                    json.put("label", "get_token")
                    json.put("type", 5)
                    json.put("token", token)
                    PushDependManager.inst().sendMonitor(applicationContext, "ss_push", json)
                } catch (th: Throwable) {
                    PushDependManager.inst()
                            .handleException(th)
                }
            }
        }
    }

    private fun logMessageStatus(context: Context?, type: Int, message: String?, messageType: Int) {
        // Logs only for a non-null context, messageType 5 and a type other than 1; any other
        // combination is a no-op.
        if (context != null && messageType == 5 && type != 1) {
            if (StringUtils.isEmpty(message)) {
                Logger.c(tag, "Message is empty")
            } else {
                Logger.c(tag, "Message not empty.")
            }
        }
    }
}
