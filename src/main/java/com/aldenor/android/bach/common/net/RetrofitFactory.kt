/*
 * Keeps one Retrofit-style client, built when the object is first used, and creates service
 * interfaces from it with createService. getBaseUrl prefers AppConfig's host and falls back to the
 * fixed base URL when that is empty. Clients use snake_case JSON and run every call through
 * AuthInterceptor.
 */
package com.aldenor.android.bach.common.net

import com.aldenor.android.bach.app.config.AppConfig
import com.aldenor.android.common.net.RxCallAdapterFactory
import com.bytedance.common.utility.f
import com.bytedance.retrofit2.q
import com.bytedance.ttnet.b_2
import com.bytedance.ttnet.utils.RetrofitUtils
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder

object RetrofitFactory {
    /**
     * Built once from getBaseUrl at first use; nothing here rebuilds it, so a later AppConfig host
     * change does not reach createService.
     */
    private var retrofit: q = createDefaultRetrofit()
    private const val baseUrl: String = "https://api.audio-stream.example/"

    fun <T> createService(service: Class<T>) : T {
        return retrofit.a(service)
    }

    fun getBaseUrl() : String {
        var url = AppConfig.getBaseHost()
        if (url.isEmpty()) {
            url = baseUrl
        }
        return url
    }

    private fun createDefaultRetrofit(): q {
        return createRetrofit(getBaseUrl())
    }

    fun createRetrofit(baseUrl: String): q {
        b_2.a(b_2.b { true })

        // Field names map to snake case, so a property userId is read and written as user_id.
        val gson = GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .create()

        f.c("Retrofit", "isEnable:" + b_2.a())
        val converterFactory = com.bytedance.frameworks.baselib.network.http.b.a.a.a.a(gson)
        // AuthInterceptor is the only interceptor, so each call from this client gets its headers
        // and its 401 logout.
        val interceptors = listOf(AuthInterceptor())
        val callFactory = RxCallAdapterFactory.createDefault()
        return RetrofitUtils.a(baseUrl, interceptors, converterFactory, callFactory, null)
    }
}
