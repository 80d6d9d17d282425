/*
 * Runs MediaService, MediaManager and MediaManager2 against the test backend and checks the rows
 * they leave in the player media table, read back through stored. Each test gets a freshly created
 * service, a base host pointing at the test server, download permission on and a reset daily
 * quota. Downloads that go through MediaManager's queue also need onServiceConnected with the
 * service's binder. Each such test disconnects in finally, so the next test starts unbound. Other
 * tests cover the quota, the mobile-data dialog, storage permission, pausing and deleting, decrypt
 * tasks, migration, the queue thread and fetcher reuse.
 */
package com.aldenor.android.bach.device

import android.Manifest
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Environment
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.widget.TextView
import com.aldenor.android.bach.TestBackend
import com.aldenor.android.bach.TestBackend.waitFor
import com.aldenor.android.bach.app.config.AppConfig
import com.aldenor.android.bach.common.base.CommonDataManager
import com.aldenor.android.bach.common.db.Media
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.event.MediaErrorEvent
import com.aldenor.android.bach.common.info.QUALITY
import com.aldenor.android.bach.common.utils.EventBusHelper
import com.aldenor.android.common.AppUtil
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.arch.OrderedErrorHandler
import com.aldenor.android.common.acp.AcpActivity
import com.aldenor.android.common.storage.StorageFactory
import com.ss.android.messagebus.Subscriber
import io.reactivex.exceptions.CompositeException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MediaDownloadTest {
    private lateinit var service: MediaService

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        AppUtil.init(app)
        ErrorCode.init(app)
        // Writes the backend URL into the app config storage before any download asks for a host.
        StorageFactory.create("lava_app_config", 0).put("key_base_host", TestBackend.server.baseUrl())
        AppConfig.setDownloadPermission(true)
        // The quota test uses the quota up, so each test starts with today's downloads allowed.
        DownloadQuotaManager.resetDailyQuota()
        service = Robolectric.buildService(MediaService::class.java).create().get()
    }


    /**
     * Returns null when the table has no row for the vid.
     */
    private fun stored(vid: String): Media? = CommonDataManager.getPlayerMediaDao().getMediaById(vid)

    /** A track's media queued for download the way MediaManager.downloadTracks makes it. */
    private fun trackMedia(trackId: String): Media {
        // The vid is the track id prefixed with v, so track 3001 is stored as v3001. fileStatus
        // starts at 1, and fileType keeps its bits with 4 added.
        val media = MediaManager.getMedia("v$trackId", 1).apply {
            title = trackId
            infoType = 1
            fileStatus = 1
            quality = QUALITY.higher
            fileType = fileType or 4
        }
        // Tests use the merged media that is returned here, not the one built above.
        return MediaManager2.mergeMedia(media)
    }

    @Test
    fun aTrackDownloadWritesItsFileAndPutsItsIdFileKeyAndUrlInTheirColumns() {
        val media = trackMedia("3001")
        assertTrue(service.startMedia(media))
        // Status 3 is the value every test waits for as a finished download.
        waitFor("the download to finish", 15_000) { stored("v3001")?.fileStatus == 3 }

        val row = stored("v3001")!!
        assertEquals(100, row.downloadProgress)
        // The file is named by the vid inside the download directory for type 1.
        assertEquals(File(MediaManager.getDownloadDir(1), "v3001"), row.file)
        assertTrue(row.file!!.length() > 0)
        // The media's own URL, from the video model that the backend answered.
        assertTrue(row.playerInfoUrl, row.playerInfoUrl.endsWith("/media/v3001.wav"))
        assertEquals("", row.decryptKey)
        // The download must leave a nonzero format, and the next lines expect it to lead to a task
        // on the same file.
        assertNotEquals(0, row.format)
        val task = com.ss.android.socialbase.downloader.downloader.e.a(service).d(row.format)
        assertEquals(row.file, task.file)
        assertEquals(1, row.infoType)
        assertEquals("3001", row.title)
        // Only bit 4 is checked, so other fileType bits may change.
        assertEquals(4, row.fileType and 4)
    }

    @Test
    fun fetchedPlayerInfoKeepsTheStoredDownloadState() {
        // A row that is already finished at 100 percent before player info is fetched for the same
        // vid.
        CommonDataManager.getPlayerMediaDao().upsert(Media().apply { vid = "v-kept"; fileStatus = 3; downloadProgress = 100 })
        var answered = false
        // answered is set only from onError, so the wait ends once the handler's onError has run.
        MediaManager2.fetchPlayerInfo("v-kept", 1).addObserver(object : OrderedErrorHandler<Media?>() {
            override fun onError(media: Media?, code: ErrorCode) { answered = true }
        })
        waitFor("the player info") { answered }
        // The fetched info must not reset the stored status or progress.
        assertEquals(3, stored("v-kept")!!.fileStatus)
        assertEquals(100, stored("v-kept")!!.downloadProgress)
    }

    @Test
    fun aFailedDownloadWhoseFileIsThereIsDoneAndLeavesTheQueue() {
        assertTrue(service.startMedia(trackMedia("3011")))
        waitFor("the download to finish", 15_000) { stored("v3011")?.fileStatus == 3 }
        // Restarting the finished row with status 2 sets it back to 3 before startMedia returns,
        // so no wait is needed.
        assertTrue(service.startMedia(stored("v3011")!!.apply { fileStatus = 2 }))
        assertEquals(3, stored("v3011")!!.fileStatus)
    }

    @Test
    fun theDailyQuotaIsCountedAndADownloadPastItIsRefused() {
        assertTrue(DownloadQuotaManager.isDownloadAllowed())
        // The service reports the server's answer that today's downloads are used up.
        MediaManager.onMediaProgress("v3002", 30)
        // The reported 30 becomes the download count, which reaches the quota, and the message is
        // formatted with the same 30.
        assertEquals(30, DownloadQuotaManager.downloadCount)
        assertFalse(DownloadQuotaManager.isDownloadAllowed())
        assertEquals(AppUtil.context.getString(com.aldenor.android.bach.R.string.download_reach_quota, 30),
            DownloadQuotaManager.getQuotaMessage())

        // With the quota reached, downloadTracks refuses even an empty list.
        assertFalse(MediaManager.downloadTracks(AppUtil.context, listOf(), QUALITY.higher))
        val media = trackMedia("3002")
        // startMedia still accepts the media, but the row ends with status 4 and no file.
        assertTrue(service.startMedia(media))
        assertEquals(4, stored("v3002")!!.fileStatus)
        assertNull(stored("v3002")!!.file)

        // Resetting puts the count back under the quota.
        DownloadQuotaManager.resetDailyQuota()
        assertTrue(DownloadQuotaManager.isDownloadAllowed())
    }

    /**
     * Collects every MediaErrorEvent posted while it is registered.
     */
    class ErrorEvents {
        val events = ArrayList<MediaErrorEvent>()

        @Subscriber
        fun onError(event: MediaErrorEvent) {
            events.add(event)
        }
    }

    @Test
    fun onMobileDataTheConfirmDialogsContinueDownloadsAndItsCancelDoesNot() {
        val errors = ErrorEvents()
        EventBusHelper.register(errors)
        try {
            val continued = trackMedia("3003")
            // The handler gets a do-nothing dialog, so only the clicked button decides whether its
            // media goes ahead.
            DownloadPermissionHandler(AppUtil.context, listOf(continued))
                .onClick(AlertDialogStub, DialogInterface.BUTTON_POSITIVE)
            val cancelled = trackMedia("3004")
            DownloadPermissionHandler(AppUtil.context, listOf(cancelled))
                .onClick(AlertDialogStub, DialogInterface.BUTTON_NEGATIVE)

            // The continued media waits for the service; connecting hands it over and it downloads.
            MediaManager.onServiceConnected(null, service.onBind(null))
            waitFor("the continued download to finish", 15_000) { stored("v3003")?.fileStatus == 3 }
            // Error events for the cancelled media are checked only after the main looper is
            // idled.
            shadowOf(Looper.getMainLooper()).idle()
            // Only the cancelled media gets a download error event, and it is left at status 4
            // with no file.
            assertEquals(listOf(cancelled),
                errors.events.filter { it.error == ErrorCode.downloadError() }.map { it.media })
            assertEquals(4, cancelled.fileStatus)
            assertNull(stored("v3004")?.file)
        } finally {
            // Unregistering and disconnecting in finally keep later tests from receiving these
            // events or finding the service bound.
            EventBusHelper.unregister(errors)
            MediaManager.onServiceDisconnected(null)
        }
    }

    /**
     * blockingGet waits for the cached-track query, and the tests expect only tracks with a
     * finished download in it.
     */
    private fun downloadedTrackIds() =
        CommonDataManager.getPlayerMediaDao().getCachedTracks().blockingGet().map { it.getTrackId() }

    @Test
    fun aDownloadAsksForStorageAndFetchesTheChosenQuality() {
        MediaManager.init(AppUtil.context)
        TestBackend.onWifi()
        val track = Track().apply { setTrackId("3009"); setVid("v3009") }
        // A true return means the download was accepted; its first visible step is the AcpActivity
        // started to ask for storage.
        assertTrue(MediaManager.downloadTracks(AppUtil.context, listOf(track), QUALITY.highest))

        val asked = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(AcpActivity::class.java.name, asked.component!!.className)
        // Granted before AcpActivity runs, so its request is answered with the permission already
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        Robolectric.buildActivity(AcpActivity::class.java, asked).setup()
        MediaManager.onServiceConnected(null, service.onBind(null))
        try {
            waitFor("the download to finish", 15_000) { stored("v3009")?.fileStatus == 3 }
            // The stored quality is the one passed to downloadTracks, highest here.
            assertEquals(QUALITY.highest, stored("v3009")!!.quality)
            assertTrue(downloadedTrackIds().contains("3009"))
        } finally {
            MediaManager.onServiceDisconnected(null)
        }
    }

    @Test
    fun aDownloadRefusedStorageAccessSaysThatDownloadsNeedIt() {
        MediaManager.init(AppUtil.context)
        TestBackend.onWifi()
        assertTrue(MediaManager.downloadTracks(AppUtil.context, listOf(Track().apply { setTrackId("3010"); setVid("v3010") }), QUALITY.higher))

        // Denied before AcpActivity runs. The denial is then fed to onRequestPermissionsResult
        // with the request code and permissions the activity actually asked for.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val acp = Robolectric.buildActivity(AcpActivity::class.java, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity).setup().get()
        val asked = shadowOf(acp).lastRequestedPermission
        acp.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        val message = (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text
        // The dialog shown on denial must mention download.
        assertTrue(message.toString(), message.contains("download"))
    }

    @Test
    fun aPausedDownloadIsMarkedPausedAndADeletedOneLeavesTheDownloads() {
        // Inserted so the finished download can show up among the downloaded track ids.
        CommonDataManager.insertTrack(Track().apply { setTrackId("3005"); setVid("v3005") })
        val media = trackMedia("3005")
        assertTrue(service.startMedia(media))
        waitFor("the download to finish", 15_000) { stored("v3005")?.fileStatus == 3 }
        val file = stored("v3005")!!.file!!
        assertTrue(downloadedTrackIds().contains("3005"))

        // As the downloads screen does it: through the bound service and its queue.
        MediaManager.onServiceConnected(null, service.onBind(null))
        try {
            // cancelDownload is expected to move the row to status 4 rather than remove it.
            MediaManager.cancelDownload("v3005")
            waitFor("the download paused", 15_000) { stored("v3005")!!.fileStatus == 4 }

            // A Track carrying only the vid is enough to find the download to delete.
            MediaManager.cancelTracks(listOf(Track().apply { setVid("v3005") }))
            waitFor("the download deleted", 15_000) { stored("v3005")!!.file == null }
        } finally {
            MediaManager.onServiceDisconnected(null)
        }
        // Deleting removes the file and clears format, fileType and status to 0, and the track
        // leaves the downloaded list.
        assertFalse(file.exists())
        val row = stored("v3005")!!
        assertNull(row.file)
        assertEquals(0, row.format)
        assertEquals(0, row.fileType)
        assertEquals(0, row.fileStatus)
        assertFalse(downloadedTrackIds().contains("3005"))
    }

    @Test
    fun theDecryptTaskCompletesWithThePlayableMediaOrFailsToItsCaller() {
        // A source file with known text, so the decrypted copy can be compared with it.
        val source = File(AppUtil.context.cacheDir, "v3006").apply { writeText("media") }
        val plain = Media().apply { vid = "v3006"; file = source }
        // Without a decrypt key, the task emits the same media object unchanged.
        MediaManager.createTask(plain).test().awaitDone(5, TimeUnit.SECONDS)
            .assertNoErrors().assertValue(plain).assertComplete()

        val keyed = Media().apply { vid = "v3006"; file = source; decryptKey = "k" }
        // With a key, the task emits media whose file is a new v3006_tmp.mp4 in the external
        // cache, holding the source's text.
        val decrypted = MediaManager.createTask(keyed).test().awaitDone(5, TimeUnit.SECONDS)
            .assertNoErrors().assertComplete().values().single()
        assertEquals(File(AppUtil.context.externalCacheDir, "v3006_tmp.mp4"), decrypted.file)
        assertEquals("media", decrypted.file!!.readText())

        val missing = Media().apply { vid = "v3007"; file = File(source.parent, "none") }
        // A missing file gives no value and one CompositeException that wraps only the
        // file-not-exist error.
        val failed = MediaManager.createTask(missing).test().awaitDone(5, TimeUnit.SECONDS)
        failed.assertNoValues()
        assertEquals(listOf(ErrorCode.getFileNotExist()),
            (failed.errors().single() as CompositeException).exceptions)
    }

    @Test
    fun downloadDetailsThatCannotBeDecryptedAreKeptByTheMigration() {
        val details = File(Environment.getExternalStorageDirectory(), "lavamusic/download/infoDetails")
        details.parentFile!!.mkdirs()
        // Given this content, the migration is expected to leave the details file in place.
        details.writeText("c3RvcmVk")
        DownloadStorage.migrateOldTrackInfo()
        assertTrue(details.exists())
    }

    @Test
    fun aDestroyedServiceEndsItsQueueThread() {
        // Threads alive before the service is created, so the queue thread it starts can be told
        // apart. single throws unless exactly one new MediaQueue thread appeared.
        val before = Thread.getAllStackTraces().keys
        val created = Robolectric.buildService(MediaService::class.java).create()
        val queue = Thread.getAllStackTraces().keys.single { it.name == "MediaQueue" && it !in before }
        created.destroy()
        // Waits up to five seconds for the thread to end after onDestroy.
        queue.join(5_000)
        assertFalse(queue.isAlive)
    }

    @Test
    fun aFetcherWhoseTaskIsPausedAndThenCancelledIsHandedOutOnce() {
        // attachMedia ties the fetcher to a queued track's media before its c and a members are
        // called with a null task.
        val fetcher = MediaFetcher.obtain(service)
        fetcher.attachMedia(trackMedia("3010"))
        val task: com.ss.android.socialbase.downloader.f.b? = null
        fetcher.c(task)
        fetcher.a(task)
        // Of 20 obtains afterwards, exactly one may return this same fetcher instance.
        assertEquals(1, List(20) { MediaFetcher.obtain(service) }.count { it === fetcher })
    }

    /**
     * Lets DownloadPermissionHandler.onClick run without a real dialog; both methods do nothing.
     */
    private object AlertDialogStub : DialogInterface {
        override fun cancel() {}
        override fun dismiss() {}
    }
}
