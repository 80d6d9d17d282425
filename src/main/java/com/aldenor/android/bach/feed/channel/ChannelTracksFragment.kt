/*
 * Abstract base fragment for screens that list a channel's tracks in a RecyclerView backed by a
 * lazily created RecommendListAdapter. initView wires up the list and a scroll listener. The
 * listener shows a floating play-all bar and the bar title once the adapter's in-list play-all
 * view has scrolled above that bar. initView also sets click handlers for back, download and
 * manage. The fragment's own buttons and the adapter's ActionListener both route to the four
 * abstract callbacks that subclasses implement. Registration with EventBusHelper runs from
 * initView until onDestroy, and in that span download-quota events update the download button's
 * opacity and redraw the list. setTracks, bindChannel and setPlayAllCount write into the view, so
 * they need it to exist; requireView throws otherwise.
 */
package com.aldenor.android.bach.feed.channel

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.VideoId
import com.aldenor.android.bach.common.base.BaseFragment
import com.aldenor.android.bach.common.base.BasePresenter
import com.aldenor.android.bach.common.db.ChannelEntity
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.utils.EventBusHelper
import com.aldenor.android.bach.common.utils.ToastUtil
import com.aldenor.android.bach.common.widget.OppositeImageView
import com.aldenor.android.bach.device.DownloadQuotaManager
import com.aldenor.android.bach.feed.adapter.RecommendListAdapter
import com.aldenor.android.common.arch.BaseView
import com.aldenor.android.common.image.AsyncImageView
import com.aldenor.android.common.router.Page
import com.ss.android.messagebus.Subscriber

abstract class ChannelTracksFragment<P : BasePresenter<BaseView>>(page: Page) : BaseFragment<P>(page) {
    private lateinit var scrollListener: RecyclerView.OnScrollListener
    /**
     * Created on first access, which normally happens in initView; createRecommendListAdapter uses
     * context!!, so that first access needs the fragment to be attached.
     */
    val recommendListAdapter: RecommendListAdapter by lazy { createRecommendListAdapter() }

    override fun getLayoutId(): Int {
        return R.layout.fragment_recommend_playlist
    }

    override fun initViews() {
    }

    override fun onPostViewCreated(contentView: View) {
    }

    override fun initView(contentView: View, savedInstanceState: Bundle?) {
        // Paired with the unregister in onDestroy, not onDestroyView, which is why
        // updateDownloadPermissionUI checks for a null view.
        EventBusHelper.register(this)
        val manager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.svRecommendList).layoutManager = manager
        requireView().findViewById<RecyclerView>(R.id.svRecommendList).adapter = recommendListAdapter

        scrollListener = object : RecyclerView.OnScrollListener() {
             override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // Scroll events that arrive while the fragment is not added are ignored.
                if (isNotAdded()) {
                    return
                }

                // With no in-list play-all view, or an invisible one, there is nothing to compare
                // positions against, and the floating bar keeps its current state.
                if (recommendListAdapter.playAllView == null) {
                    return
                }

                if (recommendListAdapter.playAllView!!.visibility == View.INVISIBLE) {
                    return
                }

                // Only the y coordinate (index 1) is compared. For example, if the in-list view
                // sits at y=300 and the floating bar at y=400, the in-list view has scrolled above
                // the bar, so the bar is shown.
                recommendListAdapter.playAllView!!.getLocationOnScreen(topViewLocation)
                requireView().findViewById<View>(R.id.llFloatingPlayall).getLocationOnScreen(floatingPlayAllLocation)
                if (topViewLocation[1] < floatingPlayAllLocation[1]) {
                    if (requireView().findViewById<View>(R.id.llFloatingPlayall).visibility == View.INVISIBLE) {
                        requireView().findViewById<View>(R.id.llFloatingPlayall).visibility = View.VISIBLE
                    }
                } else {
                    if (requireView().findViewById<View>(R.id.llFloatingPlayall).visibility == View.VISIBLE) {
                        requireView().findViewById<View>(R.id.llFloatingPlayall).visibility = View.INVISIBLE
                    }
                }

                // The bar title is shown and hidden together with the floating play-all bar.
                requireView().findViewById<TextView>(R.id.tvBarTitle).visibility =
                    requireView().findViewById<View>(R.id.llFloatingPlayall).visibility
            }
        }
        requireView().findViewById<RecyclerView>(R.id.svRecommendList).addOnScrollListener(scrollListener)

        requireView().findViewById<View>(R.id.llFloatingPlayall).setOnClickListener {
            onPlayAllClicked()
        }

        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            activity?.onBackPressed()
        }

        requireView().findViewById<OppositeImageView>(R.id.ivDownload).setOnClickListener {
            // Downloads start only when the quota allows them; otherwise the quota message is
            // shown as a toast.
            if (DownloadQuotaManager.isDownloadAllowed()) {
                onDownloadClicked()
            } else {
                ToastUtil.showMessage(DownloadQuotaManager.getQuotaMessage())
            }
        }
        // The download button's opacity is set once here, at full strength or dimmed to 0.6, and
        // updateDownloadPermissionUI refreshes it later.
        if (DownloadQuotaManager.isDownloadAllowed()) {
            requireView().findViewById<OppositeImageView>(R.id.ivDownload).alpha = 1.toFloat()
        } else {
            requireView().findViewById<OppositeImageView>(R.id.ivDownload).alpha = 0.6.toFloat()
        }

        // The manage button calls onDownloadClicked directly, without the quota check that
        // ivDownload makes.
        requireView().findViewById<OppositeImageView>(R.id.ivManager).setOnClickListener {
            onDownloadClicked()
        }
    }

    private fun createRecommendListAdapter(): RecommendListAdapter {
        return RecommendListAdapter(context!!, object : RecommendListAdapter.ActionListener {
            override fun onManage() {
                onDownloadClicked()
            }

            override fun onDownload() {
                if (DownloadQuotaManager.isDownloadAllowed()) {
                    onDownloadClicked()
                } else {
                    ToastUtil.showMessage(DownloadQuotaManager.getQuotaMessage())
                }
            }

            // The adapter's item "more" action is passed on to the subclass as onItemRemoved.
            override fun onItemMore(position: Int) {
                this@ChannelTracksFragment.onItemRemoved(position)
            }

            override fun onItemClick(position: Int) {
                this@ChannelTracksFragment.onItemSelected(position)
            }

            override fun onPlayAll() {
                onPlayAllClicked()
            }
        })
    }

    /**
     * Reused buffers that getLocationOnScreen writes on every scroll event, as {x, y}.
     */
    private var floatingPlayAllLocation = IntArray(2)
    private var topViewLocation = IntArray(2)
    abstract fun onPlayAllClicked()
    abstract fun onDownloadClicked()
    abstract fun onItemRemoved(position: Int)
    abstract fun onItemSelected(position: Int)

    /**
     * The adapter gets the new tracks before resumePlayback is called on it.
     */
    fun setTracks(tracks: ArrayList<Track>) {
        recommendListAdapter.setTracks(tracks)
        recommendListAdapter.resumePlayback()
    }

    fun bindChannel(channel: ChannelEntity) {
        requireView().findViewById<TextView>(R.id.tvTitle).text = channel.channelName
        // The subtitle is made visible only when desc is non-empty; otherwise its visibility is
        // left as it was.
        if (!channel.desc.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.tvSubTitle).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvSubTitle).text = channel.desc
        }
        requireView().findViewById<TextView>(R.id.tvBarTitle).text = channel.channelName;
        recommendListAdapter.setFeedChannel(channel)
        // The background image is requested at 1080 by 1080.
        requireView().findViewById<AsyncImageView>(R.id.ivCover).setUrl(channel.bgUrl.getImgUrlWithoutC5(1080, 1080))
    }

    override fun onDestroy() {
        EventBusHelper.unregister(this)
        super.onDestroy()
        // Playback is paused after the fragment itself is torn down.
        recommendListAdapter.pausePlayback()
    }

    fun setPlayAllCount(i: Int) {
        // For example, 12 is shown as " (12)", with the leading space separating it from the
        // label.
        requireView().findViewById<TextView>(R.id.tvPlayAllCount).text = " ($i)"
    }

    /**
     * Runs for any VideoId event on the bus; the event's value is not read, and it only triggers a
     * refresh of the quota-dependent UI.
     */
    @Subscriber
    private fun updateDownloadPermissionUI(videoId: VideoId) {
        // Events can arrive after the view is destroyed but before onDestroy unregisters, so these
        // calls return early when there is no view.
        if (view == null) {
            return
        }
        if (DownloadQuotaManager.isDownloadAllowed()) {
            requireView().findViewById<OppositeImageView>(R.id.ivDownload).alpha = 1.toFloat()
        } else {
            requireView().findViewById<OppositeImageView>(R.id.ivDownload).alpha = 0.6.toFloat()
        }
        // The whole list is redrawn so the adapter's rows reflect the new download permission.
        recommendListAdapter.notifyDataSetChanged()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

/** The support library's Fragment has no requireView. */
private fun Fragment.requireView(): View = view!!
