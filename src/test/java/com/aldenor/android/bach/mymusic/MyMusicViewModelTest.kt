/*
 * Drives three my-music view models against the test backend, started for user 5001 before each
 * test. Each test builds a view model, triggers its loads, and polls LiveData with waitFor until
 * the expected result arrives before asserting. The account test also deletes an own playlist,
 * then reloads to check that the server's list changed.
 */
package com.aldenor.android.bach.mymusic

import com.aldenor.android.bach.TestBackend
import com.aldenor.android.bach.TestBackend.waitFor
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.user.account.AccountManager
import com.aldenor.android.common.ErrorCode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The my music tab's data as its screens load it: the signed-in user (5001 of the backend
 * stand-in's seed) with counts and own playlists, recently played, and the collection tabs.
 */
@RunWith(RobolectricTestRunner::class)
// Its own sandbox and server: deleting a playlist here changes no other test's backend.
@Config(instrumentedPackages = ["com.aldenor.android.bach.mymusic"])
class MyMusicViewModelTest {
    companion object {
        private const val UID = "5001"
    }

    @Before
    fun setUp() {
        // Runs before every test with UID as a number; the ids and counts asserted below are that
        // user's.
        TestBackend.startApp(UID.toLong())
    }


    @Test
    fun countsAndOwnPlaylistsComeFromTheBackendAndAnOwnPlaylistIsDeleted() {
        val vm = AccountViewModel()
        vm.login(UID)
        AccountManager.refreshUserInfo(true)
        // refreshUserInfo is what fills vm.user here; the wait ends only once the profile has a
        // track collection count of 3.
        waitFor("the profile") { vm.user.value?.countTrackCollection == 3 }
        vm.loadTracks()
        // A non-null tracksErrorLiveData marks that loadTracks has finished, whatever its outcome;
        // the playlist check depends on waiting for it.
        waitFor("the playlists") { vm.tracksErrorLiveData.value != null }
        assertEquals(listOf("4004"), vm.user.value!!.playlists.map { it.id })

        vm.removeTracks(UID, listOf("4004"))
        // loadingLiveData is already true when removeTracks returns, before the delete completes,
        // and is false again once removeErrorLiveData is set.
        assertEquals(true, vm.loadingLiveData.value)
        waitFor("the delete") { vm.removeErrorLiveData.value != null }
        assertEquals(ErrorCode.success(), vm.removeErrorLiveData.value)
        assertEquals(false, vm.loadingLiveData.value)
        assertTrue(vm.user.value!!.playlists.isEmpty())

        // the server no longer lists it either
        vm.tracksErrorLiveData.value = null
        // The marker was cleared just above; without that, the next wait would pass at once on the
        // old value.
        vm.loadTracks()
        waitFor("the playlists again") { vm.tracksErrorLiveData.value != null }
        assertTrue(vm.user.value!!.playlists.isEmpty())
    }

    @Test
    fun recentlyPlayedIsFetchedOnRefresh() {
        val vm = RecentViewModel()
        vm.loadRecentTracks()
        // fetchTracks runs only after loadRecentTracks has posted a value, and the assertion
        // checks the order 3012, 3001, 3009, not just membership.
        waitFor("the local list") { vm.tracks.value != null }
        vm.fetchTracks()
        waitFor("the recently played") { vm.tracks.value?.data?.isNotEmpty() == true }
        assertEquals(listOf("3012", "3001", "3009"), vm.tracks.value!!.data!!.map(Track::getTrackId))
    }

    @Test
    fun collectionTabsLoadTheUsersCollection() {
        val vm = CollectViewModel()
        vm.loadCollections(UID)
        vm.loadTracks(true)
        vm.loadAlbums(true)
        vm.loadPlaylists(true)
        vm.loadSongs(true)
        // Each tab posts its own result, so the wait checks all four sizes together; the track and
        // playlist checks below compare sets, since only membership is asserted.
        waitFor("the four tabs") {
            vm.getTrackResult().value?.data?.size == 3 && vm.getAlbumResult().value?.data?.size == 1 &&
                vm.getPlaylistResult().value?.data?.size == 2 && vm.getSongResult().value?.data?.size == 1
        }
        assertEquals(setOf("3001", "3012", "3018"), vm.getTrackResult().value!!.data!!.map(Track::getTrackId).toSet())
        assertEquals(setOf("1001", "1006"), vm.getPlaylistResult().value!!.data!!.map { it.id }.toSet())
        assertEquals("4002", vm.getSongResult().value!!.data!![0].id)
    }
}
