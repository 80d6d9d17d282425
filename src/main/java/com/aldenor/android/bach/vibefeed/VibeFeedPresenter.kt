/*
 * Connects VibeFeedFragment to VibeFeedViewModel. onCreate sets the scene and reads the starting
 * vibe id from the saved-state bundle. It then initializes the view model with the event log,
 * subscribes the fragment to the feed, loading, page and error LiveData, and registers on the
 * event bus; onDestroy unregisters. refreshFeeds asks the view model to load around the current
 * vibe id, and a refresh event for the vibes page makes the fragment scroll to top or refresh.
 */
package com.aldenor.android.bach.vibefeed

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import com.aldenor.android.bach.app.event.PageRefreshEvent
import com.aldenor.android.bach.common.PageRegistry
import com.aldenor.android.bach.common.base.BasePresenter
import com.aldenor.android.bach.common.db.OwnerVibe
import com.aldenor.android.bach.common.utils.EventBusHelper
import com.aldenor.android.bach.common.utils.ToastUtil
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.arch.MvpView
import com.aldenor.android.common.router.GroupType
import com.aldenor.android.common.router.PageType
import com.ss.android.messagebus.Subscriber

/**
 * The fragment must be attached when this is constructed, because its context is force-unwrapped.
 */
class VibeFeedPresenter(private val vibeFeedFragment: VibeFeedFragment) : BasePresenter<MvpView>(vibeFeedFragment.context!!) {
    /**
     * Scoped to the fragment, so any other lookup of this view model through the same fragment
     * gets this same instance.
     */
    private val mViewModel = ViewModelProviders.of(vibeFeedFragment).get(VibeFeedViewModel::class.java)
    private var currentVibeId = ""
    override fun onCreate(bundle: Bundle?, arguments: Bundle?) {
        super.onCreate(bundle, arguments)
        setScene("", GroupType.Vibe, PageType.List)
        // Read from the saved-state bundle rather than from the arguments; it falls back to an
        // empty id when absent.
        currentVibeId = bundle?.getString("vibe_id") ?: ""
        mViewModel.initialize(eventLog)
        // Every observer ignores null values. A non-null list hides the error view before the
        // items are shown.
        mViewModel.feeds.observe(vibeFeedFragment, Observer<ArrayList<OwnerVibe>> {
            it?.let {
                vibeFeedFragment.setErrorVisible(false)
                vibeFeedFragment.showVibes(it)
            }
        })
        mViewModel.loadingState.observe(vibeFeedFragment, Observer<Boolean> {
            it?.let {
                vibeFeedFragment.finishRefreshAndLoad()
            }
        })
        mViewModel.pageState.observe(vibeFeedFragment, Observer<Pair<Boolean, Int>> {
            it?.let { (isLoadMore, position) ->
                if (!isLoadMore) {
                    // The view model only posts (false, total item count) after a refresh, so the
                    // header offset is the size of the whole list, for example 20 after loading 20
                    // items.
                    vibeFeedFragment.setHeaderOffset(position)
                    vibeFeedFragment.finishRefreshAndLoad()
                }
            }
        })
        mViewModel.errorState.observe(vibeFeedFragment, Observer<Pair<ErrorCode, Boolean>> {
            it?.let { (error, hasMore) ->
                if (error != ErrorCode.success()) {
                    ToastUtil.showMessage(error.message)
                    // A failure always shows a toast. The error view is shown only when hasMore is
                    // false and is hidden otherwise.
                    if (!hasMore) vibeFeedFragment.setErrorVisible(true) else vibeFeedFragment.setErrorVisible(false)
                }

            }
        })
        EventBusHelper.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusHelper.unregister(this)
    }

    fun refreshFeeds(needScrollDown: Boolean) {
        mViewModel.loadFeeds(needScrollDown, currentVibeId)
    }

    fun setCurrentVibeId(vibeId: String) {
        currentVibeId = vibeId
    }

    /**
     * Returns the presenter's own view model instance.
     */
    fun buildLoadingDialog(): VibeFeedViewModel = mViewModel

    @Subscriber
    fun onRefresh(event: PageRefreshEvent) {
        // Refresh events for other pages are ignored.
        if (event.page == PageRegistry.vibesPage) {
            vibeFeedFragment.scrollToTopOrRefresh()
        }
    }
}
