/*
 * Adds an x-anote-api-version header with a fixed value to the copied entries of req.c(), plus an
 * x-anote-timezone header with the calendar zone's ID when one is set, then forwards the rebuilt
 * request through chain.a.
 */
package com.aldenor.android.bach.common.net

import com.aldenor.android.bach.user.account.AccountManager
import com.bytedance.common.utility.f
import com.bytedance.retrofit2.b.a
import com.bytedance.retrofit2.u
import java.util.Calendar

class AuthInterceptor : a {
    override fun a(chain: a.a_2): u<*> {
        val req = chain.a()

        val addHeaders = ArrayList<com.bytedance.retrofit2.a.b>(req.c())
        val builder = req.i()

        addHeaders.add(com.bytedance.retrofit2.a.b("x-anote-api-version", "2018-10-22"))

        val calendar = Calendar.getInstance()

        calendar.timeZone?.let {
            addHeaders.add(com.bytedance.retrofit2.a.b("x-anote-timezone", it.id))
        }

        builder.a(addHeaders)

        val response = chain.a(builder.a())
        val raw = response.raw()
        // A 401 from raw.b() logs the account out, but the response is still returned to the
        // caller as it came back.
        if (raw.b() == 401) {
            f.b("LavalInterceptor", "鉴权失败，强制退出")
            AccountManager.logout()
        }
        return response
    }
}
