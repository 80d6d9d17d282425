package com.aldenor.android.common.net

import com.aldenor.android.bach.mymusic.download.localmusic.LocalApi
import com.aldenor.android.common.ErrorCode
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
    private lateinit var api: LocalApi

    @Before
    fun setUp() {
        server = BackendServer.start(0)
        // Built the way RetrofitFactory.createRetrofit builds the app's Retrofit.
        val gson = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()
        api = RetrofitUtils.a(server.baseUrl(), listOf(),
            com.bytedance.frameworks.baselib.network.http.b.a.a.a.a(gson), RxCallAdapterFactory.createDefault(), null)
            .a(LocalApi::class.java)
    }

    @After
    fun tearDown() {
        server.stop()
    }

    @Test
    fun anObservableCallReachesTheServerAndParsesItsAnswer() {
        val response = api.uploadLocalPlaylist("[{\"name\":\"a\"},{\"name\":\"b\"}]", "").blockingFirst()
        assertTrue(response.isSuccess())
        assertTrue(response.statusInfo.logId.isNotEmpty())
    }

    @Test
    fun anHttpErrorStatusReachesTheObserverAsTheNetworkErrorCode() {
        val observer = api.uploadLocalPlaylist("not a list", "").test()
        assertTrue(observer.await(10, TimeUnit.SECONDS))
        observer.assertNoValues()
        assertEquals(listOf(ErrorCode.NETWORK_ERROR), observer.errors())
    }
}
