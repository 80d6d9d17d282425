/*
 * Calls API interfaces built by RetrofitFactory against TestBackend's server and checks what the
 * Rx call adapter emits. setUp writes the stored base host first. An Observable or a Single method
 * yields a parsed BaseResponse. On failure the observer gets one error and no value. An HTTP error
 * status arrives as ErrorCode.NETWORK_ERROR. A failing status code inside a normal answer arrives
 * as a LavaException carrying the code, the message and a non-empty id.
 */
package com.aldenor.android.common.net

import com.aldenor.android.bach.TestBackend
import com.aldenor.android.bach.common.net.RetrofitFactory
import com.aldenor.android.bach.mymusic.download.localmusic.LocalApi
import com.aldenor.android.bach.playing.net.PlayingApi
import com.aldenor.android.common.AppUtil
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.storage.StorageFactory
import com.bytedance.retrofit2.http.Field
import com.bytedance.retrofit2.http.FormUrlEncoded
import com.bytedance.retrofit2.http.POST
import io.reactivex.Single
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class RxCallAdapterFactoryTest {

    @Before
    fun pointTheBaseHostAtTheBackend() {
        AppUtil.init(RuntimeEnvironment.getApplication())
        // Runs before each test, so the services created in that test target the backend's URL;
        // AppUtil.init comes first so the storage can be opened.
        StorageFactory.create("lava_app_config", 0).put("key_base_host", TestBackend.server.baseUrl())
    }

    @Test
    fun anObservableCallReachesTheServerAndParsesItsAnswer() {
        val api = RetrofitFactory.createService(LocalApi::class.java)
        // The tracks field is a JSON array sent as a form value, with an empty sign; blockingFirst
        // waits for the first emitted response.
        val response = api.uploadLocalPlaylist("[{\"name\":\"a\"},{\"name\":\"b\"}]", "").blockingFirst()
        assertTrue(response.isSuccess())
        assertTrue(response.statusInfo.logId.isNotEmpty())
    }

    @Test
    fun failuresReachTheObserverAsErrorCodes() {
        // an HTTP error status
        val upload = RetrofitFactory.createService(LocalApi::class.java).uploadLocalPlaylist("not a list", "").test()
        // await returns false if no terminal event arrives within 10 seconds, so a call that never
        // ends fails here instead of hanging the run.
        assertTrue(upload.await(10, TimeUnit.SECONDS))
        upload.assertNoValues()
        // Input that is not a list gets an HTTP error status from the server, which the observer
        // sees only as NETWORK_ERROR.
        assertEquals(listOf(ErrorCode.NETWORK_ERROR), upload.errors())

        // a failing status code in the answer
        val collect = RetrofitFactory.createService(PlayingApi::class.java).collectTrack("no-such-track").test()
        assertTrue(collect.await(10, TimeUnit.SECONDS))
        collect.assertNoValues()
        // A failing status code comes through as a LavaException whose error holds the server's
        // code 1 and message, not as a network error.
        val error = collect.errors().single() as LavaException
        assertEquals(1, error.error.code)
        assertEquals("track not found: no-such-track", error.error.message)
        assertTrue(error.id.isNotEmpty())
    }

    /**
     * Declares the local tracks upload with a Single return type, so the adapter is tested for
     * Single as well as the blockingFirst form above.
     */
    interface LocalSingleApi {
        @FormUrlEncoded
        @POST("/anote/v1/me/local_tracks")
        fun uploadLocalPlaylist(@Field("tracks") tracks: String, @Field("sign") sign: String): Single<BaseResponse>
    }

    @Test
    fun aSingleCallIsASingle() {
        val response = RetrofitFactory.createService(LocalSingleApi::class.java).uploadLocalPlaylist("[{\"name\":\"a\"}]", "").blockingGet()
        assertTrue(response.isSuccess())
    }
}
