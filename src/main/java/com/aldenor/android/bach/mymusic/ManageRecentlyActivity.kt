/*
 * Read-only screen listing the recent tracks loaded by RecentViewModel in ManageTrackFragment,
 * with delete, drag and swipe all turned off. It starts loading and then observes three streams:
 * the track resource fills the list, the loading flag shows or dismisses a progress dialog, and
 * the error code is shown as a toast unless it equals success.
 */
package com.aldenor.android.bach.mymusic

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle

import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.PageRegistry
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.utils.ToastUtil
import com.aldenor.android.bach.common.widget.LoadingDialog
import com.aldenor.android.bach.track.ManageTrackFragment
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.arch.BaseActivity2
import com.aldenor.android.common.arch.ListResource
import com.aldenor.android.common.router.GroupType
import com.aldenor.android.common.router.PageType

class ManageRecentlyActivity : BaseActivity2(PageRegistry.manageRecentlyPage),
    ManageTrackFragment.ActionListener {

    private var trackFragment: ManageTrackFragment? = null
    private lateinit var viewModel: RecentViewModel
    private lateinit var progressView: LoadingDialog

    override fun getLayoutId() = R.layout.activity_playlist_manage

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setScene("", GroupType.None, PageType.Detail)

        progressView = LoadingDialog(this)
        // The layout must host a ManageTrackFragment in R.id.container; otherwise this cast
        // throws.
        trackFragment = supportFragmentManager.findFragmentById(R.id.container) as ManageTrackFragment

        viewModel = ViewModelProviders.of(this).get(RecentViewModel::class.java)
        // Loading starts before the observers are attached; LiveData still delivers its latest
        // value to each observer once the activity is started, so an early result is not lost.
        viewModel.loadRecentTracks()

        viewModel.tracks.observe(this, object : Observer<ListResource<Track>> {
            override fun onChanged(tracks: ListResource<Track>?) {
                tracks?.let {
                    trackFragment?.setShowDelete(false)
                    // A resource whose data is null still resets the fragment flags but adds no
                    // tracks.
                    it.data?.let { list -> trackFragment?.addDownloadedTracks(list) }
                    trackFragment?.setDragEnabled(false)
                    trackFragment?.setSwipeEnabled(false)
                }
            }
        })
        viewModel.loading.observe(this, object : Observer<Boolean> {
            override fun onChanged(isLoading: Boolean?) {
                // A null flag is ignored; true shows the dialog and false cancels it.
                isLoading?.let {
                    if (it) {
                        progressView.show()
                    } else {
                        progressView.cancel()
                    }
                }
            }
        })
        // One shared object serves as observer for every instance of this activity, which works
        // because it keeps no state and reads only the value it is given.
        viewModel.error.observe(this, ErrorMessageObserver)
    }

    override fun onCancel() {
        onBackPressed()
    }

    /**
     * A null code and a code equal to success both produce no toast.
     */
    object ErrorMessageObserver : Observer<ErrorCode> {
        override fun onChanged(errorCode: ErrorCode?) {
            errorCode?.let {
                if (it != ErrorCode.success()) {
                    ToastUtil.showMessage(it.message)
                }
            }
        }
    }
}
