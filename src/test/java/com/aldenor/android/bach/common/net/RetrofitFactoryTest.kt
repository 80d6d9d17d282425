package com.aldenor.android.bach.common.net

import com.aldenor.android.bach.app.net.AppApi
import com.aldenor.android.bach.collection.playlist.net.PlaylistApi
import com.aldenor.android.common.AppUtil
import com.aldenor.android.common.storage.StorageFactory
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import server.BackendServer
import java.net.InetSocketAddress
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class RetrofitFactoryTest {
    companion object {
        // RetrofitFactory reads the base host once, so one backend serves every test of the run.
        private val backend: BackendServer by lazy { BackendServer.start(0) }
    }

    @Before
    fun pointTheBaseHostAtTheBackend() {
        AppUtil.init(RuntimeEnvironment.getApplication())
        StorageFactory.create("lava_app_config", 0).put("key_base_host", backend.baseUrl())
    }

    @Test
    fun aCallFromAnApiInterfaceReachesTheBaseHostAndParsesTheAnswer() {
        val response = RetrofitFactory.createService(AppApi::class.java).launch().execute().body()
        assertTrue(response.isSuccess())
        assertTrue(response.ab_profile.parameters.isNotEmpty())
    }

    @Test
    fun theAuthHeadersGoOutOnceBesideTheRequestsOwn() {
        val seen = ArrayList<List<String>>()
        val local = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        local.createContext("/") { exchange ->
            seen.add(listOf("x-anote-request-id", "x-anote-api-version", "x-anote-timezone").map { name ->
                exchange.requestHeaders[name]?.joinToString("|") ?: ""
            })
            val bytes = "{\"status_code\":0}".toByteArray()
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        local.start()
        try {
            val api = RetrofitFactory.createRetrofit("http://127.0.0.1:${local.address.port}/").a(PlaylistApi::class.java)
            api.createPlaylist("mix", true, "r1").execute()
            assertEquals(listOf(listOf("r1", "2018-10-22", TimeZone.getDefault().id)), seen)
        } finally {
            local.stop(0)
        }
    }
}
