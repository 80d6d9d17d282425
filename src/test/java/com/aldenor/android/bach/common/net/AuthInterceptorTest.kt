/*
 * Sends one request through a Retrofit service from RetrofitFactory to a local HttpServer. For
 * each request, the server records the values of three auth headers. The test then checks each
 * header arrived once: the request id given to createPlaylist, a fixed API version, and the
 * default time zone's id.
 */
package com.aldenor.android.bach.common.net

import com.aldenor.android.bach.TestBackend
import com.aldenor.android.bach.collection.playlist.net.PlaylistApi
import com.aldenor.android.common.AppUtil
import com.aldenor.android.common.storage.StorageFactory
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.InetSocketAddress
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class AuthInterceptorTest {

    @Test
    fun theAuthHeadersGoOutOnceBesideTheRequestsOwn() {
        val seen = ArrayList<List<String>>()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // All values of a header are joined with a bar, so a header sent twice would show as r1|r1
        // and fail the check; an absent header records an empty string.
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
            // RetrofitFactory keeps the first base host it reads: that of the shared backend.
            AppUtil.init(RuntimeEnvironment.getApplication())
            // Points the stored base host at the shared backend before the factory is used.
            StorageFactory.create("lava_app_config", 0).put("key_base_host", TestBackend.server.baseUrl())
            val api = RetrofitFactory.createRetrofit("http://127.0.0.1:${server.address.port}/").a(PlaylistApi::class.java)
            api.createPlaylist("mix", true, "r1").execute()
            assertEquals(listOf(listOf("r1", "2018-10-22", TimeZone.getDefault().id)), seen)
        } finally {
            server.stop(0)
        }
    }
}
