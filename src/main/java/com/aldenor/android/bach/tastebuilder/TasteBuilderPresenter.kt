/*
 * Connects TasteBuilderActivity to an activity-scoped TasteBuilderViewModel. onCreate subscribes
 * to the view model's LiveData for artists, network errors, taste tracks, hot tracks and empty
 * results, and each observer ignores null values. It then starts loading artists and hot-hit
 * tracks. Taste tracks and empty results go to the activity's onTracksLoaded, while hot hits are
 * only collected into tracks. handleTracks tags and saves each track before appending the list to
 * PlayingQueueCache. If there are no tracks, it falls back to playCachedTracks, which uses the
 * collected hot hits and the cache's backup list.
 */
package com.aldenor.android.bach.tastebuilder

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import com.aldenor.android.bach.common.PageRegistry
import com.aldenor.android.bach.common.base.BasePresenter
import com.aldenor.android.bach.common.datalog.datalogevents.play.AudioEventData
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.repository.TrackRepository
import com.aldenor.android.bach.common.utils.ListUtil
import com.aldenor.android.bach.playing.PlayingQueueCache
import com.aldenor.android.bach.playing.service.PlayerController
import com.aldenor.android.common.arch.MvpView
import com.aldenor.android.common.router.GroupType
import com.aldenor.android.common.router.Page
import com.aldenor.android.common.router.Scene
import com.aldenor.android.common.router.SceneState

class TasteBuilderPresenter(val view: TasteBuilderActivity) :
    BasePresenter<MvpView>(view) {
    private val trackRepository by lazy { TrackRepository() }
    /**
     * Scoped to the activity, so the view model and its LiveData outlive the activity's
     * configuration changes.
     */
    private val viewModel = ViewModelProviders.of(view).get(TasteBuilderViewModel::class.java)

    /**
     * Hot-hit tracks from hotTracks are only ever appended here, never cleared, so repeated
     * emissions accumulate.
     */
    private val tracks = ArrayList<Track>()

    override fun onCreate(savedInstanceState: Bundle?, persistentState: Bundle?) {
        viewModel.artistsData.observe(view, Observer { value ->
            value ?: return@Observer
            view.showArtists(value)
        })

        viewModel.networkErrorData.observe(view, Observer { value ->
            value ?: return@Observer
            // A network error shows an empty artist list (the error view). Either value ends the loading state.
            if (value) {
                view.showArtists(arrayListOf())
            }
            view.showLoading(false)
        })

        viewModel.tasteTracks.observe(view, Observer { value ->
            value ?: return@Observer
            view.onTracksLoaded(value)
        })

        viewModel.hotTracks.observe(view, Observer { value ->
            value ?: return@Observer
            tracks.addAll(value)
        })

        viewModel.emptyTracksData.observe(view, Observer { value ->
            value ?: return@Observer
            view.onTracksLoaded(emptyList())
        })
        // Of the observers here, only the network-error one turns loading off again.
        view.showLoading(true)
        buildLoadingDialog()
        // Hot hits are requested up front with no artist ids, so a fallback list is ready if the
        // taste request yields nothing.
        viewModel.loadRecommendTracks(TasteBuilderViewModel.RecommendTrackType.HOT_HITS, emptyList())
    }

    fun buildLoadingDialog() {
        viewModel.loadArtists()
    }

    fun loadRecommendTracks(type: TasteBuilderViewModel.RecommendTrackType, artistIds: List<String>) {
        viewModel.loadRecommendTracks(type, artistIds)
    }

    fun handleTracks(data: List<Track>) {
        // Null or empty input means there are no taste tracks, so the fallback queue is used
        // instead.
        if (ListUtil.isNullOrEmpty(data)) {
            playCachedTracks()
        } else {
            data.forEach { track ->
                track.setAudioEventData(buildAudioEventData(track, viewModel.tasteBuilderRequestId))
                trackRepository.saveTrack(track)
            }
            // Handed over as the player's queue, as the cached tracks are.
            PlayingQueueCache.appendTracks(data)
            // Tracks are marked ready only after they are in the queue.
            TasteBuilderActivity.setTracksReady(true)
        }
    }

    // Falls back to the collected hot-hit tracks and the cached backup list.
    fun playCachedTracks() {
        // Collected hot hits go into the queue first. The backup list's tracks are then added
        // straight to the player, tagged with the hot-hits request id.
        if (!ListUtil.isNullOrEmpty(tracks)) {
            PlayingQueueCache.appendTracks(tracks)
        }
        PlayingQueueCache.backupList?.forEach {
            it.setAudioEventData(buildAudioEventData(it, viewModel.hotHitsRequestId))
            PlayerController.addTrack(it)
        }
    }

    private fun buildAudioEventData(track: Track, requestId: String?): AudioEventData {
        return AudioEventData().apply {
            group_id = track.getTrackId()
            // A missing request id is stored as an empty string.
            this.requestId = requestId ?: ""
            setDatalogParams(buildSceneState(PageRegistry.tasteBuilderPage))
        }
    }

    /**
     * Every event from this page is logged under the Channel scene and group type with a fixed
     * group id.
     */
    private fun buildSceneState(page: Page): SceneState {
        return SceneState(page).apply {
            scene = Scene.Channel
            groupType = GroupType.Channel
            groupId = "11"
        }
    }
}
