/*
 * Shows a three-column grid of artists under a skip row and a title row, lets the user pick
 * artists, and sends the picked ids to the presenter to fetch recommended tracks. The first time
 * an artist is selected, its related artists are inserted at the start of the next grid row, and
 * the list may then scroll down by about one item's height to bring them into view. The adapter's
 * item list is the shared state: clicks toggle BoostArtist.isSelected in place, and the done
 * button, the event logging and the request all read the selection back from that list. Both
 * exits, skip and loaded tracks, finish with RESULT_CANCELED and an empty Intent.
 */
package com.aldenor.android.bach.tastebuilder

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.support.v7.widget.GridLayoutManager
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import com.aldenor.android.bach.R
import com.aldenor.android.bach.app.config.AppConfig
import com.aldenor.android.bach.common.PageRegistry
import com.aldenor.android.bach.common.base.BaseActivity2
import com.aldenor.android.bach.common.datalog.datalogevents.UserTasteEvent
import com.aldenor.android.bach.common.datalog.logger.DataLogger
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.widget.LoadingDialog
import com.aldenor.android.bach.tastebuilder.net.BoostArtist
import kotlinx.android.synthetic.main.activity_taste_builder.*

class TasteBuilderActivity : BaseActivity2<TasteBuilderPresenter>(PageRegistry.tasteBuilderPage) {


    private val mRVAdapter: TasteBuilderAdapter by lazy {
        TasteBuilderAdapter(this@TasteBuilderActivity)
    }

    // 3列
    private val mLayoutManager: GridLayoutManager by lazy {
        GridLayoutManager(this@TasteBuilderActivity, 3, GridLayoutManager.VERTICAL, false)
    }

    private val mProgressDialog: LoadingDialog by lazy {
        LoadingDialog(this@TasteBuilderActivity)
    }

    // Holds the two header entries, which take positions 0 and 1; computeRelatedInsertIndex
    // subtracts 2 for them.
    private val items = ArrayList<Any>()

    // Selection is kept on the BoostArtist objects in the adapter's list, not on the views, so
    // countSelectedArtists and onDoneClick read it back from there.
    private val adapterListener = object : TasteBuilderAdapter.OnTasteActionListener {
        // Starts playback of the presenter's cached tracks, logs how many artists were picked with
        // the tag skip, then closes.
        override fun onSkip() {
            presenter.playCachedTracks()
            getEventLog().logEvent(UserTasteEvent(countSelectedArtists(), "skip"))
            finishWithEmptyResult()
        }

        override fun onArtistClick(position: Int) {
            // Rows that are not artists, such as the skip and title beans, fail the safe cast and
            // are ignored.
            val artist = mRVAdapter.getItem(position) as? BoostArtist ?: return
            artist.isSelected = !artist.isSelected

            // Related artists are loaded only when an artist becomes selected; deselecting leaves
            // any inserted related artists in the grid.
            if (artist.isSelected) {
                loadRelatedArtists(position)
            }

            mRVAdapter.notifyItemChanged(position)
            updateDoneButton()
        }
    }

    // The passed context is not used; the presenter is built around this activity.
    override fun createPresenter(context: Context): TasteBuilderPresenter {
        return createTasteBuilderPresenter(context)
    }

    protected fun createTasteBuilderPresenter(context: Context): TasteBuilderPresenter {
        return TasteBuilderPresenter(this)
    }

    companion object {
        /**
         * These flags live in the companion, so every instance shares them for the life of the
         * process; here they are only stored and read.
         */
        private var skipEnabled: Boolean = false
        fun setSkipEnabled(enabled: Boolean) {
            skipEnabled = enabled
        }

        fun isSkipEnabled(): Boolean {
            return skipEnabled
        }

        /** Set when the picked tracks are in the player's queue; the player shows their count once. */
        private var fromTasteBuilder: Boolean = false
        /**
         * setTracksReady and setFromTasteBuilder both write the same fromTasteBuilder flag.
         */
        fun setTracksReady(ready: Boolean) {
            fromTasteBuilder = ready
        }

        fun setFromTasteBuilder(from: Boolean) {
            fromTasteBuilder = from
        }

        fun isFromTasteBuilder(): Boolean {
            return fromTasteBuilder
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_taste_builder
    }

    override fun initData() {
        items.add(TasteBuilderViewModel.TasteBuilderSkipBean())
        items.add(TasteBuilderViewModel.TasteBuilderTitleBean())
        // The boosted flag is written to AppConfig as soon as data is initialised, before the user
        // skips or finishes.
        AppConfig.instance.setTasteBuilderBoosted(true)
    }

    override fun initListeners() {
        mLayoutManager.spanSizeLookup = spanSizeLookup
        mRVAdapter.resetData(items)
        mRVAdapter.setListener(adapterListener)
        mRecyclerView.layoutManager = mLayoutManager
        mRecyclerView.adapter = mRVAdapter

        // The retry button on the network-error screen goes through presenter.buildLoadingDialog.
        btnNetworkRefresh.setOnClickListener {
            presenter.buildLoadingDialog()
        }
    }

    private val spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            // Rows of view type 2 take one of the three columns; any other type fills the whole
            // row.
            return when (mRVAdapter.getItemViewType(position)) {
                2 -> 1
                else -> mLayoutManager.spanCount
            }
        }
    }

    fun showArtists(data: ArrayList<BoostArtist>) {
        // When this check on the list returns true, the grid and the done button are hidden and
        // only the network-error container with its retry button is shown.
        if (com.bytedance.framwork.core.b.b.a(data)) {
            mRecyclerView.visibility = View.GONE
            mDoneTv.visibility = View.GONE
            mNetworkErrorContainer.visibility = View.VISIBLE
            return
        }
        // New artists go after the existing items, and the whole list is redrawn.
        mRVAdapter.appendData(data)
        mRVAdapter.notifyDataSetChanged()
        mRecyclerView.visibility = View.VISIBLE
        mDoneTv.visibility = View.VISIBLE
        mNetworkErrorContainer.visibility = View.GONE
    }

    fun onTracksLoaded(data: List<Track>) {
        showLoading(false)
        presenter.handleTracks(data)
        // Closes as soon as the tracks are handed to the presenter, with the same canceled result
        // as skipping.
        finishWithEmptyResult()
    }

    private fun countSelectedArtists() =
            mRVAdapter.getItems().filterIsInstance<BoostArtist>().count { it.isSelected }

    fun updateDoneButton() {
        // Only the background changes; the button stays clickable, and onDoneClick itself rejects
        // a selection count of zero.
        if (countSelectedArtists() > 0) {
            mDoneTv.setBackgroundResource(R.drawable.bg_taste_builder_done)
        } else {
            mDoneTv.setBackgroundResource(R.drawable.bg_taste_builder_done_disable)
        }
    }

    fun loadRelatedArtists(position: Int) {
        val boostArtist = mRVAdapter.getItems()[position]
        if (boostArtist !is BoostArtist) {
            return
        }
        // hasRelatedLoaded limits the insertion to once per artist, so selecting the same artist
        // again after a deselect does not add its related artists twice.
        if (!boostArtist.hasRelatedLoaded) {
            val targetIndex = computeRelatedInsertIndex(position)
            // 倒序插入同一位置，保持相关歌手原有顺序
            boostArtist.relatedArtists.reversed().forEach {
                (mRVAdapter.getItems() as ArrayList<Any>).add(targetIndex, it)
                // Each insert is announced on its own at the same index; for example related [A,
                // B, C] are inserted as C, B, A at index 8, which leaves A, B, C at 8, 9 and 10.
                mRVAdapter.notifyItemInserted(targetIndex)
            }
            boostArtist.hasRelatedLoaded = true
            // Scrolls only when the tapped cell is in the lower half of the visible range; for
            // example first 0 and last 10 give visibleCount 10, and position 7 gives relativeIndex
            // 7, which is greater than 5, so the scroll runs.
            val visibleCount = mLayoutManager.findLastVisibleItemPosition() - mLayoutManager.findFirstVisibleItemPosition()
            val relativeIndex = position - mLayoutManager.findFirstVisibleItemPosition()
            if (relativeIndex > visibleCount / 2) {
                postScrollAnimation()
            }
        }
    }

    private fun postScrollAnimation() {
        // Runs 300 ms after the inserts are announced rather than in the same frame.
        postRunnableDelayed(Runnable {
            startScrollAnimation()
        }, 300)
    }

    private fun startScrollAnimation() {
        val lastBottom = getLastChildBottom()
        val vanimator: ValueAnimator = ValueAnimator.ofInt(0, lastBottom)
        vanimator.interpolator = AccelerateDecelerateInterpolator()
        vanimator.duration = 300
        vanimator.start()
        var last = 0
        // Each frame scrolls by the change since the previous frame, so the total scroll equals
        // lastBottom; for example values 0, 120 and 300 scroll by 120 and then by 180.
        vanimator.addUpdateListener {
            val current = it.animatedValue as Int
            val dy = current - last
            last = current
            mRecyclerView.scrollBy(0, dy)
        }
    }

    private fun getLastChildBottom(): Int {
        // Measures the last attached child, giving its height plus its vertical margins rather
        // than a screen position; the cast requires the children to carry margin layout params.
        val child = mRecyclerView.getChildAt(mRecyclerView.childCount - 1)
        val layoutParams = child.layoutParams as ViewGroup.MarginLayoutParams
        return child.measuredHeight + layoutParams.topMargin + layoutParams.bottomMargin
    }

    // 相关歌手插入的位置：position 所在行的下一行开头（前两项为 Skip 和标题）
    private fun computeRelatedInsertIndex(position: Int): Int {
        // Finds the row of the tapped cell and returns the index where the next row starts; for
        // example position 6 gives (4 / 3) + 1 = 2, then 2 * 3 + 2 = 8, and position 2 gives 1,
        // then 5.
        val index = (position - 2) / 3 + 1
        val totalIndex = index * 3 + 2
        // Capped at the list size, so a last row with fewer than three items gets its related
        // artists appended at the end.
        return Math.min(totalIndex, mRVAdapter.getItems().size)
    }

    fun onDoneClick(v: View) {
        if (countSelectedArtists() == 0) {
            return
        }
        showLoading(true)
        // Ids are collected in list order, and selected related artists that were inserted earlier
        // are included.
        val selectedArtists = mRVAdapter.getItems().filterIsInstance<BoostArtist>().filter { it.isSelected }.map { it.id }
        presenter.loadRecommendTracks(TasteBuilderViewModel.RecommendTrackType.TASTE_BUILDER, selectedArtists)
        // Logged when the request is sent, before its result is known.
        getEventLog().logEvent(UserTasteEvent(countSelectedArtists(), "success"))
    }

    fun showLoading(isShow: Boolean) {
        if (isShow) {
            mProgressDialog.show()
        } else {
            mProgressDialog.dismiss()
        }
    }

    private fun finishWithEmptyResult() {
        setResult(RESULT_CANCELED, Intent())
        finish()
    }


}
