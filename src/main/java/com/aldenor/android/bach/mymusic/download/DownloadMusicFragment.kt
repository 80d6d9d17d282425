/*
 * Hosts a two-page download screen: page 0 lists downloaded tracks and page 1 lists local music,
 * each built by DownloadPagerAdapter with the scene state passed as "from_page". The fragment is
 * registered on the event bus from onCreate until onDestroy, so events can switch to the local
 * page or show a hint while the download page is visible. Tab labels are custom TabItemView views
 * whose selected flag follows the pager, and opening the local page stops the forward button from
 * showing again through the view model.
 */
package com.aldenor.android.bach.mymusic.download

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.PageRegistry
import com.aldenor.android.bach.common.base.BaseFragment2
import com.aldenor.android.bach.common.utils.EventBusHelper
import com.aldenor.android.bach.common.widget.TabItemView
import com.aldenor.android.bach.mymusic.download.localmusic.LocalMusicFragment
import com.ss.android.messagebus.Subscriber

class DownloadMusicFragment : BaseFragment2(PageRegistry.downloadPage) {

    /**
     * Created on first use as a plain instance rather than through a ViewModelProvider, so it
     * lives only as long as this fragment object.
     */
    private val viewModel : DownloadTrackViewModel
            by lazy { DownloadTrackViewModel() }


    private lateinit var tabLayout: TabLayout
    private lateinit var pager: ViewPager
    private var popHintView: View? = null

    companion object

    @Subscriber
    private fun onForwardClickEvent(event: ForwardLocalClickEvent) {
        pager.currentItem = 1
    }

    @Subscriber
    private fun onLocalMusicChanged(event: LocalMusicChangedEvent) {
        // The hint is revealed only while the download page is showing.
        if (pager.currentItem == 0) {
            popHintView?.visibility = View.VISIBLE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        this.setContentResId(R.layout.download_music_fragment)
        super.onCreate(savedInstanceState)
        // Each creation asks the track repository, through release, to upload local tracks.
        viewModel.release()
        EventBusHelper.register(this)
    }

    override fun onDestroy() {
        EventBusHelper.unregister(this)
        super.onDestroy()
    }

    override fun onViewCreated(contentView: View, savedInstanceState: Bundle?) {
        contentView.findViewById<View>(R.id.ivBackBtn).setOnClickListener {
            activity?.onBackPressed()
        }

        tabLayout = contentView.findViewById(R.id.tlTab)
        pager = contentView.findViewById(R.id.vpContent)

        pager.adapter = DownloadPagerAdapter(childFragmentManager)
        // setupWithViewPager builds the tabs from the adapter, so getTabAt(0) and getTabAt(1)
        // return tabs only after this call.
        tabLayout.setupWithViewPager(pager)

        val downloadTabItem = tabLayout.getTabAt(0)
        // context!! throws if the fragment is detached; onViewCreated runs while it is attached.
        val downloadTab = TabItemView(context!!)
        downloadTabItem?.setCustomView(downloadTab)
        downloadTab.setText(R.string.download_title)

        val localTabItem = tabLayout.getTabAt(1)
        val localTab = TabItemView(context!!)
        localTabItem?.setCustomView(localTab)
        localTab.setText(R.string.local_music_title)

        pager.addOnPageChangeListener(object: ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> {
                        localTab.isSelected = false
                        downloadTab.isSelected = true
                    }

                    1 -> {
                        localTab.isSelected = true
                        downloadTab.isSelected = false
                        // Stores the forward button counter as already shown twice, so
                        // shouldShowForwardButton returns false from then on.
                        viewModel.disableForwardButton()
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })

    }

    inner class DownloadPagerAdapter(manager: FragmentManager)
        : FragmentPagerAdapter(manager) {
        override fun getCount(): Int {
            return 2
        }

        /**
         * Each call creates a new fragment; any position other than 1 falls back to the download
         * list.
         */
        override fun getItem(position: Int): Fragment {
            val bundle = Bundle()
            bundle.putParcelable("from_page", sceneState)
            val fragment = when (position) {
                0 -> MyMusicDownloadFragment().apply { setArguments(bundle) }

                1 -> LocalMusicFragment().apply { setArguments(bundle) }

                else -> {
                    MyMusicDownloadFragment().apply { setArguments(bundle) }
                }
            }
            return fragment
        }

        override fun getPageTitle(position: Int): CharSequence {
            return when (position) {
                0 -> getString(R.string.download_title)

                1 -> getString(R.string.local_music_title)

                else -> getString(R.string.download_title)
            }
        }
    }
}
