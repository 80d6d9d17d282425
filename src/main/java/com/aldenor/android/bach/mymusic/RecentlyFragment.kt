/*
 * Shows the user's recently played tracks in a list and routes taps and menu actions on them to
 * the presenter. onAttach builds the adapter and the player-event observer, initView attaches that
 * adapter to the RecyclerView and wraps the refresh layout in a page view, and onActivityCreated
 * starts the load and observes the view model's track list. Successful loads fill the adapter or
 * switch to the empty page. The player observer is registered only between onStart and onStop.
 */
package com.aldenor.android.bach.mymusic

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.PageRegistry
import com.aldenor.android.bach.common.base.BaseFragment
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.info.TrackInfo
import com.aldenor.android.bach.common.utils.PlayerEventObserver
import com.aldenor.android.bach.common.utils.ToastUtil
import com.aldenor.android.bach.common.widget.DividerDecoration
import com.aldenor.android.bach.device.DownloadQuotaManager
import com.aldenor.android.bach.mymusic.adapter.TrackListAdapter
import com.aldenor.android.bach.search.list.BasePageView
import com.aldenor.android.bach.search.list.TrackListPage
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.arch.ListResource
import com.aldenor.android.common.router.GroupType
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.a.j
import com.scwang.smartrefresh.layout.c.d

class RecentlyFragment : BaseFragment<RecentlyPresenter>(PageRegistry.recentPlayPage), TrackListPage.TrackPageListener {

    /**
     * Created in onAttach, before initView assigns it to the RecyclerView; reading any of these
     * lateinit fields earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var trackListAdapter: TrackListAdapter
    private lateinit var listWrapper: BasePageView<TrackInfo>
    private lateinit var viewModel: RecentViewModel
    private lateinit var trackMonitor: PlayerEventObserver
    private lateinit var refreshView: SmartRefreshLayout
    private lateinit var trackView: RecyclerView

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // ViewModelProviders.of(this) scopes the view model to this fragment, so it outlives
        // configuration changes.
        viewModel = ViewModelProviders.of(this).get(RecentViewModel::class.java)
        // The load starts before the observer is attached; the observer is bound to this
        // fragment's lifecycle.
        viewModel.loadRecentTracks()
        viewModel.tracks.observe(this, Observer<ListResource<Track>> {
            if (it == null) {
                return@Observer
            }
            // A resource without an error code is ignored entirely, even if it carries data.
            val errorCode = it.errorCode ?: return@Observer
            val tracks = it.data
            when (errorCode) {
                // ErrorCode.success() is matched by equality, so any other code, including an
                // unknown one, falls to the else branch.
                ErrorCode.success() -> {
                    // state 1 shows the empty page, state 0 the loaded list
                    if (tracks == null || tracks.isEmpty()) {
                        listWrapper.showState(1)
                    } else {
                        trackListAdapter.setTracks(tracks)
                        listWrapper.showState(0)
                    }
                    refreshView.g()
                }
                else -> {
                    // Failures show a toast and end the refresh; the list keeps whatever it showed before.
                    ToastUtil.showMessage(errorCode.message)
                    refreshView.g()
                }
            }
        })
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // context!! throws if the fragment is attached without a context. The adapter has to exist
        // before the monitor, which is built from it.
        trackListAdapter = TrackListAdapter(context!!)
        trackMonitor = PlayerEventObserver(trackListAdapter)
    }

    override fun onStart() {
        super.onStart()
        // register here is paired with unregisterAll in onStop, so player events reach the adapter
        // only while the fragment is started.
        trackMonitor.register()
    }

    override fun onStop() {
        super.onStop()
        trackMonitor.unregisterAll()
    }

    override fun getLayoutId() = R.layout.fragment_mymusic_recently_playlist

    override fun createPresenter(context: Context) = RecentlyPresenter(context, this)

    /**
     * Left empty because loading is driven by the view model in onActivityCreated.
     */
    override fun loadData() {
    }

    override fun initView(contentView: View, savedInstanceState: Bundle?) {
        contentView.findViewById<View>(R.id.ivBack)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        activity?.onBackPressed()
                    }
                })
        trackView = contentView.findViewById(R.id.content)
        val linearLayoutManager = LinearLayoutManager(context, LinearLayout.VERTICAL, false)
        val decorator = DividerDecoration(context!!)
        decorator.setDivider(ContextCompat.getDrawable(context!!, R.drawable.album_list_divider))
        trackView.addItemDecoration(decorator)
        trackView.layoutManager = linearLayoutManager
        trackView.adapter = trackListAdapter
        trackListAdapter.setListener(this)
        refreshView = contentView.findViewById(R.id.stateView)
        // listWrapper wraps the same refresh layout, so its showState calls switch pages inside
        // the view that also hosts the list.
        listWrapper = BasePageView(context!!, refreshView)
        refreshView.a(false)
        refreshView.b(true)
        refreshView.a(object : d {
            override fun a_(it: j) {
                // A refresh calls fetchTracks, and its result comes back through the observer set
                // up in onActivityCreated.
                viewModel.fetchTracks()
            }
        })
    }

    override fun playTrackAt(position: Int, tracks: ArrayList<Track>) {
        // A track with an empty vid is treated as unplayable. position must lie within tracks, or
        // the index throws.
        if (tracks[position].getVid().isEmpty()) {
            ToastUtil.showMessageRes(R.string.track_list_item_not_playable)
        } else {
            presenter.playTrack(position, tracks)
        }
    }

    override fun showTrackMenu(index: Int, tracks: ArrayList<Track>) {
        // Only the single track at index is passed on, not the whole list.
        presenter.showTrackMenu(tracks[index])
    }

    override fun onTracksRemoved(tracks: ArrayList<Track>) {
        presenter.openSongManager(tracks)
    }

    override fun onTracksAdded(tracks: ArrayList<Track>) {
        // Only adding is gated by the download quota. For example, if isDownloadAllowed() returns
        // false, the user sees the quota message and the manager never opens, while
        // onTracksRemoved opens it unconditionally.
        if (DownloadQuotaManager.isDownloadAllowed()) {
            presenter.openSongManager(tracks)
        } else {
            ToastUtil.showMessage(DownloadQuotaManager.getQuotaMessage())
        }

    }

    override fun onTracksReplaced(tracks: ArrayList<Track>) {
        // The full replacement list is handed to the presenter to play.
        presenter.playTracks(tracks)
    }

    fun clearTracks() {
        // This empties only the adapter; the page state in listWrapper is left unchanged.
        trackListAdapter.setTracks(emptyList())
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
