/*
 * Shows one playlist's details and runs the shared-element enter transition of its cover and
 * blurred background. onViewCreated wires the toolbar and the transition. It then loads the
 * playlist, by the id from the arguments, through PlaylistViewModel and fills the views from each
 * LiveData emission. On a fresh creation the enter transition is postponed and only started once
 * that LiveData first delivers a value. The report action and the edit action are shown or hidden
 * by ownership. Reports go through a lazily built dialog that reads the playlistId stored by
 * showReportDialog.
 */
package com.aldenor.android.bach.collection.playlist

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.graphics.Color
import android.os.Bundle
import android.support.transition.ChangeBounds
import android.support.transition.ChangeClipBounds
import android.support.transition.ChangeTransform
import android.support.transition.TransitionSet
import android.support.v4.app.SharedElementCallback
import android.support.v4.view.ViewCompat
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import com.aldenor.android.bach.R
import com.aldenor.android.bach.collection.report.ReportDialog
import com.aldenor.android.bach.common.PageRegistry
import com.aldenor.android.bach.common.base.BaseFragment2
import com.aldenor.android.bach.common.utils.TimeFormatter
import com.aldenor.android.common.AppUtil
import com.aldenor.android.common.image.AsyncImageView

import kotlinx.android.synthetic.main.fragment_playlist_detail.*

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class PlaylistDetailFragment : BaseFragment2(PageRegistry.editPlaylistPage), Toolbar.OnMenuItemClickListener {
    private lateinit var cover: AsyncImageView
    private lateinit var gussBackground: AsyncImageView
    private lateinit var authorText: TextView
    private lateinit var playlistName: TextView
    private lateinit var viewModel: PlaylistViewModel
    private var coverUrl = ""
    private var playlistId = ""

    /**
     * Built on first use, so the fragment must be attached to an activity by then; the listener
     * reads playlistId when a reason is picked, which showReportDialog sets just before showing
     * the dialog.
     */
    private val reportDialog by lazy {
        ReportDialog(activity!!, object : ReportDialog.OnReasonSelectedListener {
            override fun onReasonSelected(msg: String) {
                viewModel.reportPlaylist(playlistId, msg)
            }

        })
    }

    /**
     * Formats the update time as a day-only date in the device's default locale.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    /**
     * The layout id and menu flag are set ahead of super.onCreate, so they are already in place
     * when the base class's onCreate runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentResId(R.layout.fragment_playlist_detail)
        setHasOptionsMenu(true)
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        cover = view.findViewById(R.id.ivCover)
        gussBackground = view.findViewById(R.id.ivGuss)
        val toolBar: Toolbar = view.findViewById(R.id.toolbar)
        toolBar.inflateMenu(R.menu.menu_playlist_detail)
        toolBar.setOnMenuItemClickListener(this)
        toolBar.title = ""
        toolBar.setBackgroundColor(Color.TRANSPARENT)
        toolBar.setNavigationIcon(R.drawable.common_title_bar_icon_back)
        toolBar.setNavigationOnClickListener {
            activity?.onBackPressed()
        }
        // These names must match the keys used in sharedElementCallback, or the transition cannot
        // pair these views with the ones on the previous screen.
        ViewCompat.setTransitionName(cover, "group_cover")
        ViewCompat.setTransitionName(gussBackground, "group_cover_background")
        // Installs the shared-element transition before it is postponed below.
        onViewReady()
        // After a restore the transition is not postponed, so nothing waits for the data.
        if (savedInstanceState == null) {
            //Postpone enter transition during creating view
            //you need to call startPostponedEnterTransition() to start it.
            postponeEnterTransition()
        }
        authorText = view.findViewById(R.id.tvCollectionArtist)
        playlistName = view.findViewById(R.id.tvCollectionName)
        val intro = view.findViewById<TextView>(R.id.tvIntro)
        val tvTrackCount = view.findViewById<TextView>(R.id.tvTrackCount)
        val tvDuration = view.findViewById<TextView>(R.id.tvDuration)
        val tvReleaseTime = view.findViewById<TextView>(R.id.tvReleaseTime)
        val songNum = AppUtil.getString(R.string.playlist_track_count)
        val duration = AppUtil.getString(R.string.collection_detail_label_duration)
        val published = AppUtil.getString(R.string.playlist_detail_published)
        var id = ""
        // With no arguments id stays empty; with arguments but no key the default is "0".
        arguments?.let {
            id = it.getString("playlist_id", "0")
        }
        viewModel = ViewModelProviders.of(this).get(PlaylistViewModel::class.java)
        viewModel.loadPlaylist(id)
        // Fires on every emission. A null value skips the UI updates but still starts the
        // postponed transition, so the screen is not left waiting.
        viewModel.playlist.observe(this, Observer {
            it?.let {
                coverUrl = it.urlCover.getImgUrl()
                cover.setUrl(coverUrl)
                val name: String = it.owner?.nickname ?: ""
                authorText.text = name
                playlistName.text = it.title
                intro.text = it.description
                val d = TimeFormatter.getFormatTime(it.duration)
                tvTrackCount.text = "$songNum ${it.trackCount}"
                tvDuration.text = "$duration $d"

                // timeUpdated is read as seconds and scaled to milliseconds for Date, e.g.
                // 1500000000 becomes 1500000000000.
                val t = dateFormat.format(Date(it.timeUpdated * 1000))
                tvReleaseTime.text = "$published $t"
                gussBackground.setBlurEnable(8)
                gussBackground.setUrl(coverUrl)
                val editVisibility: Int
                val reportVisibility: Int
                // Owners see edit and not report, everyone else the reverse; INVISIBLE keeps each
                // view's space in the layout.
                if (viewModel.isOwner()) {
                    reportVisibility = View.INVISIBLE
                    editVisibility = View.VISIBLE
                } else {
                    reportVisibility = View.VISIBLE
                    editVisibility = View.INVISIBLE
                }
                rlReport.visibility = reportVisibility
                // The menu item is looked up as a view inside the toolbar; if no such view exists
                // yet, ?.let leaves it untouched.
                toolBar.findViewById<View>(R.id.action_edit)?.let {
                    it.visibility = editVisibility
                }
            }
            startPostponedEnterTransition()
        })

        // Reports use the id read from the arguments, not the view model's current id.
        rlReport.setOnClickListener {
            showReportDialog(id)
        }
    }

    /**
     * Edit passes the view model's current id under the key "playlistId". Any other item falls
     * through to onOptionsItemSelected.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_edit -> {
                //navigate to update playlist screen
                val args = Bundle()
                args.putString("playlistId", viewModel.currentPlaylistId)
                navigate(R.id.action_to_edit_playlist, args)
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    /**
     * Bounds, transform and clip-bounds changes run together for 375 ms with a fast-out-slow-in
     * curve.
     */
    override fun onViewReady() {
        val enterTransitionSet = TransitionSet()
        enterTransitionSet.setDuration(375)
        enterTransitionSet.setOrdering(TransitionSet.ORDERING_TOGETHER)
        enterTransitionSet.addTransition(ChangeBounds())
        enterTransitionSet.addTransition(ChangeTransform())
        enterTransitionSet.addTransition(ChangeClipBounds())
        enterTransitionSet.setInterpolator(android.support.v4.view.animation.FastOutSlowInInterpolator())
        setSharedElementEnterTransition(enterTransitionSet)
        setEnterSharedElementCallback(sharedElementCallback)
    }

    /**
     * Puts this fragment's own cover views under the transition names set in onViewCreated,
     * replacing any earlier mapping for those names.
     */
    private val sharedElementCallback = object : SharedElementCallback() {
        override fun onMapSharedElements(names: MutableList<String>?, sharedElements: MutableMap<String, View>?) {
            sharedElements?.put("group_cover", cover)
            sharedElements?.put("group_cover_background", gussBackground)
        }
    }

    /**
     * Stores the id for the lazy dialog's listener before showing it.
     */
    private fun showReportDialog(playlistId: String) {
        this.playlistId = playlistId
        reportDialog.show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
