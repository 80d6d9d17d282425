/*
 * Shows an artist's albums in a ListView that uses the presenter's adapter, inside a
 * SmartRefreshLayout. The presenter loads albums through loadAlbums, which runs once from loadData
 * and again each time the layout fires the callback registered in initView. The finishRefresh and
 * setRefreshEnabled methods act on refreshLayout, a lateinit field, so calling them before
 * initView has run throws.
 */
package com.aldenor.android.bach.artist

import android.content.Context
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.ListAdapter
import android.widget.ListView
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.PageRegistry
import com.aldenor.android.bach.common.base.BaseFragment
import com.aldenor.android.bach.common.widget.OppositeImageView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.a.j
import com.scwang.smartrefresh.layout.c.b

class ArtistAlbumFragment : BaseFragment<AlbumPresenter>(PageRegistry.artistAlbumPage) {
    private lateinit var refreshLayout: SmartRefreshLayout

    override fun getLayoutId(): Int {
        return R.layout.fragment_artist_album
    }

    /**
     * The presenter is built around this fragment; the context argument is not read.
     */
    protected fun newPresenter(context: Context): AlbumPresenter {
        return AlbumPresenter(this)
    }

    override fun initView(contentView: View, bundle: Bundle?) {
        // This is the first assignment of refreshLayout, which finishRefresh and setRefreshEnabled
        // depend on.
        refreshLayout = contentView.findViewById<SmartRefreshLayout>(R.id.lvAlbumsContainer)
        refreshLayout.a(false)
        refreshLayout.b(false)
        refreshLayout.c(true)
        // Each time the layout invokes this callback, the albums are loaded again through the
        // presenter.
        refreshLayout.a(object : b {
            override fun a(it: j) {
                presenter.loadAlbums()
            }
        })
        // The lookup goes through the fragment's view, not contentView, and view!! throws if that
        // view is still null here.
        view!!.findViewById<OppositeImageView>(R.id.ivBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // If the fragment has no activity, the click does nothing.
                val activity: FragmentActivity? = this@ArtistAlbumFragment.getActivity()
                if (activity != null) {
                    activity.onBackPressed()
                }
            }
        })
        // The list shows the presenter's own adapter, so the presenter's updates to it appear in
        // the list without passing through this fragment.
        view!!.findViewById<ListView>(R.id.lvAlbums).setAdapter(presenter.adapter as ListAdapter)
    }

    override fun loadData() {
        presenter.loadAlbums()
    }

    override fun createPresenter(context: Context): AlbumPresenter {
        return newPresenter(context)
    }

    fun finishRefresh() {
        refreshLayout.h()
    }

    fun setRefreshEnabled(z: Boolean) {
        refreshLayout.a(z)
    }
}
