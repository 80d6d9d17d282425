/*
 * Checks the upgrade offer end to end: UpgradeChecker asks the TestBackend server for its latest
 * version, and the app asks for AlertActivity. That activity's dialog offers Upgrade and Later,
 * and Upgrade queues an APK download. The second test edits the server's seeded latest version
 * through reflection to make it forced with a newer code. A finally block restores the seed, so
 * later tests in the same process see it unchanged. setUp only seeds the host and initialises
 * AppUtil; it does not start the whole app.
 */
package com.aldenor.android.bach.app

import android.app.DownloadManager
import android.content.Context
import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import com.aldenor.android.bach.StartRunner
import com.aldenor.android.bach.TestBackend
import com.aldenor.android.bach.common.upgrade.net.UpgradeChecker
import com.aldenor.android.common.AppUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
// A sandbox of its own (a package name that no class has only sets it apart): the checker keeps its
// preferences, with the last check time, from its first use in a sandbox.
@Config(instrumentedPackages = ["sandbox.upgradecheck"])
class UpgradeCheckTest {
    @Before
    fun setUp() {
        // The host is seeded before any of the checker's network objects exist.
        StartRunner.seedBaseHost(TestBackend.server.baseUrl())
        AppUtil.init(RuntimeEnvironment.getApplication())
    }

    @Test
    fun theUpdateDialogShowsWhenTheBackendOffersANewerVersionAndItsButtonDownloadsTheApk() {
        // checkUpgrade returns before the backend answers. awaitStartedActivity idles the main
        // looper until the alert activity is asked for.
        UpgradeChecker.checkUpgrade()
        val intent = TestBackend.awaitStartedActivity()!!
        assertEquals(AlertActivity::class.java.name, intent.component!!.className)

        // The activity is built from the intent the app asked for, which is how Android would
        // start it.
        Robolectric.buildActivity(AlertActivity::class.java, intent).setup()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals("Upgrade", dialog.getButton(DialogInterface.BUTTON_POSITIVE).text.toString())
        assertEquals("Later", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).text.toString())

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        val downloads = RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // Request ids from 0 through requestCount inclusive are probed, and mapNotNull keeps those
        // that exist. With one request, ids 0 and 1 are tried, and single then requires exactly
        // one download.
        val requests = (0L..shadowOf(downloads).requestCount).mapNotNull { shadowOf(downloads).getRequest(it) }
        assertTrue(shadowOf(requests.single()).uri.toString().endsWith(".apk"))
    }

    @Test
    fun aForcedUpdateStaysOfferedAfterUpgrade() {
        // the backend's latest version, one that must be installed (a version of its own: the checker offers each one once)
        val store = TestBackend.server.javaClass.getDeclaredField("store").apply { isAccessible = true }.get(TestBackend.server)
        val seed = store.javaClass.getDeclaredField("seed").apply { isAccessible = true }.get(store)
        val version = seed.javaClass.getDeclaredField("latestVersion").apply { isAccessible = true }.get(seed)
        fun field(name: String) = version.javaClass.getDeclaredField(name).apply { isAccessible = true }
        field("force").setBoolean(version, true)
        // The seed's code is 900, as the restore below sets back. Code 901 is a version the
        // checker has not yet offered in this sandbox, so it is offered again.
        field("code").setInt(version, 901)
        try {
            UpgradeChecker.checkUpgrade()
            val alert = Robolectric.buildActivity(AlertActivity::class.java, TestBackend.awaitStartedActivity()!!).setup().get()
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            ShadowLooper.idleMainLooper()
            val downloads = RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            // After Upgrade starts the download, a forced update keeps its dialog showing and its
            // activity open.
            assertTrue(shadowOf(downloads).requestCount > 0)
            assertTrue(dialog.isShowing)
            assertFalse(alert.isFinishing)
        } finally {
            // The seed is restored even if an assertion fails, because other tests share the same
            // server object.
            field("force").setBoolean(version, false)
            field("code").setInt(version, 900)
        }
    }
}
