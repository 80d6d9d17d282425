/*
 * Loads another user's page through UserViewModel with no one signed in, against the test backend
 * whose address is stored before AccountManager.init. Instead of the shared wait helper, the test
 * polls loadingLiveData itself, idling the main looper between sleeps so that posted LiveData
 * updates land.
 */
package com.aldenor.android.bach.user.profile

import android.os.Looper
import com.aldenor.android.bach.TestBackend
import com.aldenor.android.bach.user.account.AccountManager
import com.aldenor.android.common.AppUtil
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.storage.StorageFactory
import com.facebook.FacebookSdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Another user's page: their profile and their playlists from the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class UserViewModelTest {

    @Test
    fun anotherUsersPageShowsTheirProfileAndPlaylists() {
        val app = RuntimeEnvironment.getApplication()
        AppUtil.init(app)
        ErrorCode.init(app)
        StorageFactory.create("lava_app_config", 0).put("key_base_host", TestBackend.server.baseUrl())
        FacebookSdk.sdkInitialize(app)
        AccountManager.init(app)

        val model = UserViewModel()
        // Both calls take the same id, 5001, the user the assertions below expect to be named Mira
        // Quell.
        model.initUser("5001")
        model.loadUserInfo("5001")
        val end = System.currentTimeMillis() + 10_000
        // Loops while the value is true or still null; each pass sleeps 10 ms and runs the main
        // looper, and the test fails once 10 seconds have passed.
        while (model.loadingLiveData.value != false) {
            assertTrue("timed out waiting for the page", System.currentTimeMillis() < end)
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(ErrorCode.success(), model.errorLiveData.value)
        val user = model.userLiveData.value!!
        assertEquals("Mira Quell", user.nickname)
        assertTrue(user.playlists.isNotEmpty())
        assertTrue(user.playlists.any { it.title == "Mira's Morning" })
    }
}
