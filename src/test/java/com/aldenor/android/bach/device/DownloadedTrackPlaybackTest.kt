/*
 * Downloads a track through MediaService, then plays it through a PlayerService that the app binds
 * to in-process. It checks from the recorded AppLog events that playback read the downloaded file.
 * Setup resets the daily quota, puts the device on Wi-Fi and registers the service's binder for
 * bindService before PlayerController binds. tearDown clears the cache hint and destroys the
 * service.
 */
package com.aldenor.android.bach.device

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import com.aldenor.android.bach.TestBackend
import com.aldenor.android.bach.TestBackend.fetchTrack
import com.aldenor.android.bach.TestBackend.waitFor
import com.aldenor.android.bach.common.info.QUALITY
import com.aldenor.android.bach.common.services.PlayerService
import com.aldenor.android.bach.playing.service.PlayerController
import com.aldenor.android.common.acp.AcpActivity
import com.aldenor.android.common.router.SceneState
import com.ss.android.common.applog.AppLog
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

@RunWith(RobolectricTestRunner::class)
class DownloadedTrackPlaybackTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var player: ServiceController<PlayerService>

    @Before
    fun setUp() {
        TestBackend.startApp(null)
        DownloadQuotaManager.resetDailyQuota()
        TestBackend.onWifi()
        player = Robolectric.buildService(PlayerService::class.java).create()
        // Robolectric hands this binder to any bindService for PlayerService, so it must be
        // registered before bindPlayerService.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, PlayerService::class.java),
            player.get().onBind(Intent()))
        PlayerController.bindPlayerService(app)
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    @After
    fun tearDown() {
        PlayerController.resetCacheHint()
        player.destroy()
    }



    @Test
    fun aFinishedDownloadIsPlayedFromItsFile() {
        val track = fetchTrack("3008", 15_000)
        // Built the same way as a queued track download: info type 1, higher quality, and bit 4
        // set in fileType on top of whatever it already held.
        val media = MediaManager.getMedia(track.getVid(), 1).apply {
            title = track.getTrackId()
            infoType = 1
            quality = QUALITY.higher
            fileType = fileType or 4
        }
        val downloads = Robolectric.buildService(MediaService::class.java).create().get()
        // The wait below polls the original media object, so the download is expected to update
        // that same instance rather than only the merged one.
        assertTrue(downloads.startMedia(MediaManager2.mergeMedia(media)))
        waitFor("the download to finish", 15_000) { media.fileStatus == 3 }
        // The file is read only after the status reports the download as finished.
        val file = media.file!!

        PlayerController.playTrackList(app, listOf(track), SceneState())
        // The player asks for storage before it reads the file.
        waitFor("the storage permission asked", 15_000) {
            shadowOf(app).peekNextStartedActivity()?.component?.className == AcpActivity::class.java.name
        }
        // Running AcpActivity from the started intent completes the permission request, so the
        // player can go on to read the file.
        Robolectric.buildActivity(AcpActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        waitFor("the downloaded track playing", 15_000) {
            player.get().getCurrentTrack()?.getTrackId() == "3008" && player.get().isPrepared()
        }
        // Stopping and then idling the main looper lets the play events be recorded before AppLog
        // is read.
        PlayerController.stopCurrent()
        shadowOf(Looper.getMainLooper()).idle()

        // The engine reports each play with its source.
        assertTrue(AppLog.recordedEvents().any {
            it.name == "video_playq" && it.params.optString("source") == file.path
        })
    }
}
