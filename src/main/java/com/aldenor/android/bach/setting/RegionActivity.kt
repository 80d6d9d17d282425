/*
 * Hosts the two-step region picker and returns the choice to the caller. launchInitialPage opens
 * the Language page when the intent's "choose_type" extra is 1 or absent, and the Region page
 * otherwise. pageNext then asks createFragment to build each page. Only RegionFragment gets the
 * listener, and its selection ends the activity with RESULT_OK and the region's locate in the
 * "region" extra.
 */
package com.aldenor.android.bach.setting

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.Toolbar
import android.widget.TextView
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.PageRegistry
import com.aldenor.android.bach.common.region.Region
import com.aldenor.android.bach.user.BaseActivity
import com.aldenor.android.bach.user.account.FacebookLoginPresenter
import com.aldenor.android.bach.user.account.listener.BaseListener
import com.aldenor.android.common.RequestToken
import com.aldenor.android.common.arch.MvpPresenter

class RegionActivity : BaseActivity(PageRegistry.regionPage),
        BaseListener {
    companion object {
    }

    enum class Page {
        Language,
        Region
    }

    interface RegionListener {
        fun onRegionSelected(region: Region)
    }

    /**
     * Shared by every RegionFragment this activity creates. Calling finish here delivers the
     * result set just before to the caller.
     */
    private val regionListener: RegionListener = object : RegionListener {
        override fun onRegionSelected(region: Region) {
            val data = Intent()
            data.putExtra("region", region.locate)
            setResult(Activity.RESULT_OK, data)
            finish()
        }
    }

    override fun dismiss(id: RequestToken) {
        super.dismiss(id)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_region
    }

    /**
     * The presenter is a FacebookLoginPresenter, with this activity passed as its listener.
     */
    override fun createPresenter(context: Context): MvpPresenter<*> {
        return createAccountPresenter(context)
    }

    protected fun createAccountPresenter(context: Context): FacebookLoginPresenter {
        return FacebookLoginPresenter(context, this)
    }

    override fun initViews() {

    }

    override fun getContainerId(): Int {
        return R.id.container
    }

    override fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        val toolbarTitle = title

        // The toolbar's own title is blanked, and the activity title is shown in the separate
        // title TextView instead.
        toolbar.title = ""
        toolbar.setBackgroundColor(Color.TRANSPARENT)

        val titleLabel = findViewById<TextView>(R.id.title)
        titleLabel.text = toolbarTitle
        titleLabel.setTextColor(ContextCompat.getColor(this, R.color.color_set_c6))
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        // Each setter is guarded separately. When supportActionBar is null, all four are skipped.
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true)
        }
        if (null != actionBar) {
            actionBar.setDisplayShowHomeEnabled(true)
        }
        if (null != actionBar) {
            actionBar.setHomeButtonEnabled(true)
        }
        if (null != actionBar) {
            actionBar.setDisplayShowTitleEnabled(true)
        }

        toolbar.setNavigationIcon(R.drawable.comment_arrow_down)
    }

    override fun launchInitialPage() {
        // Example: a choose_type of 2 opens the Region page. A missing extra defaults to 1 and
        // opens the Language page.
        pageNext(if(intent.getIntExtra("choose_type", 1) != 1) Page.Region else Page.Language, isFirst = true)
    }

    override fun <P : Enum<P>?> createFragment(wizState: P, extra: Bundle?): Fragment {
        // Casts to Page, so passing any other enum type throws ClassCastException.
        return createFragment(wizState as Page, extra)
    }

    fun createFragment(page: Page, extra: Bundle?): Fragment {
        var fragment: Fragment = when (page) {
            Page.Language -> LanguageFragment()
            Page.Region -> {
                val fragment = RegionFragment()
                fragment.setRegionListener(regionListener)
                fragment
            }
        }

        // Arguments are never null. RegionFragment still reads a null Locale from them when no
        // "region" entry was supplied.
        if (extra != null) {
            fragment.arguments = extra
        } else {
            fragment.arguments = Bundle()
        }

        return fragment
    }
}
