package com.aldenor.android.common.net

import com.aldenor.android.bach.common.net.AuthInterceptor
import com.aldenor.android.bach.mymusic.download.localmusic.LocalApi
import com.aldenor.android.bach.playing.net.PlayingApi
import com.aldenor.android.common.ErrorCode
import com.bytedance.retrofit2.q
import com.bytedance.ttnet.utils.RetrofitUtils
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.BackendServer
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class RxCallAdapterFactoryTest {
    private lateinit var server: BackendServer
    private lateinit var retrofit: q

    @Before
    fun setUp() {
        server = BackendServer.start(0)
        // Built as RetrofitFactory.createRetrofit builds it; RetrofitFactory itself keeps the first
        // base host of the test process, which the player tests set.
        val gson = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()
        retrofit = RetrofitUtils.a(server.baseUrl(), listOf(AuthInterceptor()),
            com.bytedance.frameworks.baselib.network.http.b.a.a.a.a(gson), RxCallAdapterFactory.createDefault(), null)
    }

    @After
    fun tearDown() {
        server.stop()
    }

    @Test
    fun anObservableCallReachesTheServerAndParsesItsAnswer() {
        val response = retrofit.a(LocalApi::class.java).uploadLocalPlaylist("[{\"name\":\"a\"},{\"name\":\"b\"}]", "").blockingFirst()
        assertTrue(response.isSuccess())
        assertTrue(response.statusInfo.logId.isNotEmpty())
    }

    @Test
    fun failuresReachTheObserverAsErrorCodes() {
        // an HTTP error status
        val upload = retrofit.a(LocalApi::class.java).uploadLocalPlaylist("not a list", "").test()
        assertTrue(upload.await(10, TimeUnit.SECONDS))
        upload.assertNoValues()
        assertEquals(listOf(ErrorCode.NETWORK_ERROR), upload.errors())

        // a failing status code in the answer
        val collect = retrofit.a(PlayingApi::class.java).collectTrack("no-such-track").test()
        assertTrue(collect.await(10, TimeUnit.SECONDS))
        collect.assertNoValues()
        val error = collect.errors().single() as LavaException
        assertEquals(1, error.error.code)
        assertEquals("track not found: no-such-track", error.error.message)
        assertTrue(error.id.isNotEmpty())
    }
}
