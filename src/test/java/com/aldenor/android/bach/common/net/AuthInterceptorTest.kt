package com.aldenor.android.bach.common.net

import com.aldenor.android.bach.collection.playlist.net.PlaylistApi
import com.aldenor.android.common.net.RxCallAdapterFactory
import com.bytedance.ttnet.utils.RetrofitUtils
import com.google.gson.Gson
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetSocketAddress
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class AuthInterceptorTest {

    @Test
    fun theAuthHeadersGoOutOnceBesideTheRequestsOwn() {
        val seen = ArrayList<List<String>>()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            seen.add(listOf("x-anote-request-id", "x-anote-api-version", "x-anote-timezone").map { name ->
                exchange.requestHeaders[name]?.joinToString("|") ?: ""
            })
            val bytes = "{\"status_code\":0}".toByteArray()
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        try {
            val api = RetrofitUtils.a("http://127.0.0.1:${server.address.port}/", listOf(AuthInterceptor()),
                com.bytedance.frameworks.baselib.network.http.b.a.a.a.a(Gson()), RxCallAdapterFactory.createDefault(), null)
                .a(PlaylistApi::class.java)
            api.createPlaylist("mix", true, "r1").execute()
            assertEquals(listOf(listOf("r1", "2018-10-22", TimeZone.getDefault().id)), seen)
        } finally {
            server.stop(0)
        }
    }
}
