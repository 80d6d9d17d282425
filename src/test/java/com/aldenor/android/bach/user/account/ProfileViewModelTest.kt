/*
 * Signs a test user in before each test, then drives a ProfileViewModel bound to that user's id
 * and checks its LiveData against what the test backend's anote/v1/me endpoint returns. setUp runs
 * in a set order. It initialises the app utilities and error codes, writes the base host to
 * storage so requests reach the test server, and initialises the account manager. It then logs out
 * to clear any leftover user and logs in with a password, waiting until the user id reads 5002.
 * tearDown clears the test user and signs out again, so later test classes start signed out.
 */
package com.aldenor.android.bach.user.account

import android.app.Application
import android.os.Looper
import com.aldenor.android.bach.TestBackend.waitFor
import com.aldenor.android.bach.common.PageRegistry
import com.aldenor.android.bach.common.datalog.logger.SceneDataLogFactory
import com.aldenor.android.common.AppUtil
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.router.SceneState
import com.aldenor.android.common.storage.StorageFactory
import com.bytedance.sdk.account.UserInfo
import com.facebook.FacebookSdk
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * Editing the signed-in user's profile: the new nickname and avatar reach the backend stand-in
 * and show in the profile's data.
 */
@RunWith(RobolectricTestRunner::class)
class ProfileViewModelTest {
    /**
     * A getter, so each access reads TestBackend.server afresh rather than keeping the value seen
     * at construction.
     */
    private val backend get() = com.aldenor.android.bach.TestBackend.server
    private lateinit var app: Application

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        AppUtil.init(app)
        ErrorCode.init(app)
        // The base host is stored before AccountManager.init and the login, so their requests go
        // to the test server.
        StorageFactory.create("lava_app_config", 0).put("key_base_host", backend.baseUrl())
        FacebookSdk.sdkInitialize(app)
        AccountManager.init(app)
        // The account's user is kept across tests: start from the signed-out one.
        AccountManager.logout()
        // Runs the main looper's queued tasks, so the logout's posted work is done before the next
        // login starts.
        shadowOf(Looper.getMainLooper()).idle()
        // The UserInfo given here carries the same id, 5002, that the wait below expects; tearDown
        // sets it back to null.
        com.bytedance.sdk.account.c.b.setTestUser(UserInfo(5002, false))
        // The login is asynchronous, so setUp polls until the user data reports id "5002" before
        // any test builds a view model.
        AccountManager.loginWithPassword("+1 5550102", "secret2", "")
        waitFor("the profile") { AccountManager.getUserData().id == "5002" }
    }

    @After
    fun tearDown() {
        com.bytedance.sdk.account.c.b.setTestUser(null)
        // Other test classes share the account object: they start signed out.
        AccountManager.logout()
        shadowOf(Looper.getMainLooper()).idle()
    }


    /**
     * Reads the user straight from the backend with a new OkHttpClient, bypassing the view model,
     * so assertions compare against what the server stored; the !! fails the test if the response
     * has no body.
     */
    private fun backendUser(): JSONObject {
        val body = OkHttpClient().newCall(Request.Builder().url(backend.baseUrl() + "anote/v1/me?id=5002").build())
                .execute().body()!!.string()
        return JSONObject(body).getJSONObject("user")
    }

    /**
     * Builds a view model bound to the signed-in user's id and a data logger for the profile page;
     * tests call it only after setUp's login, so getUserId is already set.
     */
    private fun viewModel() = ProfileViewModel().apply {
        initUser(AccountManager.getUserId(), SceneDataLogFactory.create(SceneState(PageRegistry.profilePage)))
    }

    @Test
    fun aNewNicknameReachesTheBackendAndShows() {
        val model = viewModel()
        assertEquals(backendUser().getString("nickname"), model.nickname.value)
        model.updateNickname("Night Bus")
        waitFor("the update") { model.updateResult.value != null }
        assertEquals(ErrorCode.success(), model.updateResult.value)
        assertEquals("Night Bus", model.nickname.value)
        assertEquals("Night Bus", model.user.value!!.nickname)
        assertEquals("Night Bus", backendUser().getString("nickname"))
    }

    @Test
    fun aRefusedNicknameKeepsTheOldOne() {
        val model = viewModel()
        val old = model.nickname.value
        // The text is longer than twenty characters, so the update is expected to be refused; the
        // model and the backend must both still hold the old nickname.
        model.updateNickname("A name far longer than the twenty allowed")
        waitFor("the answer") { model.updateResult.value != null }
        assertNotEquals(ErrorCode.success(), model.updateResult.value)
        assertEquals(old, model.nickname.value)
        assertEquals(old, backendUser().getString("nickname"))
    }

    @Test
    fun aNewAvatarReachesTheBackendAndShows() {
        // Three known bytes make up the picture, so the avatar served back can later be compared
        // with it byte for byte.
        val picture = File(app.cacheDir, "portrait.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val model = viewModel()
        model.updateAvatar(picture)
        // loadingState turning false marks the end of the upload; errorEvent is read only after
        // that.
        waitFor("the upload") { model.loadingState.value == false }
        assertEquals(ErrorCode.success(), model.errorEvent.value)
        val uri = model.user.value!!.avatarUrl.uri
        // The uri must start with the user's id, as in avatar_5002_ followed by whatever the
        // backend adds; passing uri as the message shows its actual value on failure.
        assertTrue(uri, uri.startsWith("avatar_5002_"))
        assertTrue(backendUser().toString().contains(uri))
        // the address answered serves the picture that was picked
        assertArrayEquals(picture.readBytes(), java.net.URL(model.user.value!!.avatarUrl.getImgUrl()).readBytes())
    }
}
