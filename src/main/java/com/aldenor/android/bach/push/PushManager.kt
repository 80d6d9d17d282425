/*
 * Serves as the single, process-wide entry point that configures the push stack and routes
 * messages to registered handlers. init must run first: it stores the aid, keeps a weak reference
 * to the application context, builds the Retrofit Api, opens the "push_manager" preferences and
 * registers the FCM adapter and message context. PushMessageContext reports app details from
 * AppUtil plus the aid saved by init. dispatch offers each message to the handlers, newest first.
 */
package com.aldenor.android.bach.push

import android.content.Context
import android.content.SharedPreferences
import com.aldenor.android.bach.push.net.Api
import com.aldenor.android.common.AppUtil
import com.aldenor.android.common.arch.BaseModel
import com.bytedance.retrofit2.q
import com.bytedance.ttnet.b
import com.fcm.FcmPushAdapter
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import com.ss.android.pushmanager.IMessageContext
import com.ss.android.pushmanager.d
import java.lang.ref.WeakReference

object PushManager : BaseModel() {

    class PushMessageContext : IMessageContext {
        override fun getContext(): Context {
            return AppUtil.context
        }

        override fun getAppName(): String {
            return AppUtil.applicationName
        }

        /**
         * Returns the aid saved by init, or 0 if init has not run.
         */
        override fun getAid(): Int {
            return aid
        }

        override fun getTweakedChannel(): String? {
            return AppUtil.channel
        }

        override fun getVersion(): String {
            return AppUtil.appVersionName
        }

        override fun getVersionCode(): Int {
            return AppUtil.apkVersionCode
        }

    }

    /**
     * lateinit fields throw UninitializedPropertyAccessException if read before init assigns them.
     */
    private lateinit var contextRef: WeakReference<Context>
    private lateinit var preferences: SharedPreferences
    private lateinit var api: Api

    private var aid: Int = 0

    /**
     * Nothing in this object removes a handler, so registrations last for the life of the process.
     */
    private val handlers = ArrayList<MessageHandler>()

    private val messageContext: PushMessageContext = PushMessageContext()

    override fun onUnauthorized() {
    }

    fun init(context: Context, aid: Int) {

        this.aid = aid
        contextRef = WeakReference(context.applicationContext)
        b.a(NetworkListener)

        // LOWER_CASE_WITH_UNDERSCORES maps a field such as openUrl to open_url in request and
        // response JSON.
        val gson = GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()

        api = q.a().a(
                "https://log.service.example")
                .a(RetrofitInterceptor)
                .a(com.bytedance.frameworks.baselib.network.http.b.c())
                .a(com.bytedance.frameworks.baselib.network.http.b.a.a.a.a(gson))
                .a()
                .a(Api::class.java)

        preferences = context.getSharedPreferences("push_manager", Context.MODE_PRIVATE)

        d.a()
                .a(true);

        // Registration failures are printed and swallowed, so init still finishes with api and
        // preferences assigned.
        try {
            com.ss.android.pushmanager.c.a(PushHelper.getInstance())
            com.ss.android.pushmanager.thirdparty.b.a().a(5, FcmPushAdapter())
            com.ss.android.pushmanager.a.a.a().a(context, messageContext)
        } catch (th: Exception) {
            th.printStackTrace()
        }
    }

    fun addHandler(handler: MessageHandler) {
        handlers.add(handler)
    }

    /**
     * With handlers [A, B, C], C is tried first; if it returns false, B and then A follow. When
     * none returns true, or the list is empty, the message is silently dropped.
     */
    fun dispatch(category: Category, info: MessageInfo) {
        // The most recently added handler goes first; stop at the first one that takes the message.
        var index = handlers.size
        while (index > 0) {
            val handler = handlers[index - 1]
            if (handler.handle(category, info)) {
                break
            }
            index -= 1
        }
    }

}
