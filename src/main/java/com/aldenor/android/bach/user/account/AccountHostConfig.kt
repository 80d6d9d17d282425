/*
 * Supplies the account SDK interface com.ss.android.b with a fixed host string, the application
 * context and a singleton network client. The client forwards requests to
 * com.ss.android.common.util.b. For POST calls it first turns the parameter map into a list of c
 * entries, and it translates thrown exceptions into integer codes.
 */
package com.aldenor.android.bach.user.account

import android.content.Context
import com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException
import com.ss.android.http.legacy.a.c

class AccountHostConfig(private val context: Context) : com.ss.android.b {

    object AccountNetworkClient : com.bytedance.sdk.account.b {
        @Throws(Exception::class)
        override fun a(maxLength: Int, url: String): String = com.ss.android.common.util.b.a(maxLength, url)

        @Throws(Exception::class)
        override fun a(maxLength: Int, url: String, postParams: MutableMap<String, String>): String {
            // One c is built for each map key, from the key and its value, in the map's key
            // iteration order.
            val list = mutableListOf<c>()
            postParams.keys.forEach {
                list.add(c(it, postParams[it]))
            }
            return com.ss.android.common.util.b.a(maxLength, url, list)
        }

        // Maps HTTP failures to the account SDK's error codes: 503 gives 19, other HTTP errors 16
        override fun a(context: Context, throwable: Throwable): Int {
            if (throwable is HttpResponseException) {
                if (throwable.statusCode == 503) {
                    return 19
                }
                return 16
            }
            // Throwables other than HttpResponseException yield 0.
            return 0
        }

    }

    override fun a(): String {
        return "api.service-host.example"
    }

    /**
     * Returning the application context means the SDK never holds the Activity-scoped context
     * passed in.
     */
    override fun b(): Context = context.applicationContext

    override fun c(): com.bytedance.sdk.account.b = AccountNetworkClient
}
