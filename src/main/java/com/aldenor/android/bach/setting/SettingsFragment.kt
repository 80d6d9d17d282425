/*
 * Shows the settings rows in a RecyclerView and acts on taps: the adapter reports a tapped row
 * through onSelected, which saves it, opens a dialog or page, clears the cache or logs out,
 * according to the row's type. The presenter later calls updateItems with new rows and calls
 * hideLoading once the cache is cleared, which closes the spinner the cache row opened.
 */
package com.aldenor.android.bach.setting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.PageRegistry
import com.aldenor.android.bach.common.base.BaseFragment
import com.aldenor.android.bach.common.info.QUALITY
import com.aldenor.android.bach.common.widget.LoadingDialog
import com.aldenor.android.bach.setting.adapter.SettingAdapter
import com.aldenor.android.bach.user.account.AccountManager
import com.aldenor.android.bach.user.log.LogoutEvent

/**
 * The settings list of My music (nav action_to_settings). SettingPresenter builds the rows and
 * stores the values; a tapped row is handled here by its SettingItem type.
 */
class SettingsFragment : BaseFragment<SettingPresenter>(PageRegistry.settingPage), SelectionCallback {

    private val settingAdapter = SettingAdapter(this)
    private lateinit var loadingDialog: LoadingDialog

    override fun getLayoutId(): Int = R.layout.fragment_settings

    override fun createPresenter(context: Context): SettingPresenter {
        // loadingDialog is only assigned here, so hideLoading and the cache row rely on
        // createPresenter having run before them.
        loadingDialog = LoadingDialog(context)
        return SettingPresenter(context, this)
    }

    override fun initView(contentView: View, savedInstanceState: Bundle?) {
        contentView.findViewById<View>(R.id.ivBack).setOnClickListener { activity?.onBackPressed() }
        val listView = contentView.findViewById<RecyclerView>(R.id.rvList)
        listView.layoutManager = LinearLayoutManager(context)
        listView.adapter = settingAdapter
        // The first rows are returned by the presenter at once; updateItems replaces them later.
        settingAdapter.setItems(presenter.buildLoadingDialog())
    }

    fun hideLoading() {
        loadingDialog.dismiss()
    }

    fun updateItems(items: List<SettingItem>) {
        settingAdapter.setItems(items)
    }

    override fun onSelected(settingItem: SettingItem) {
        when (settingItem.type) {
            SettingItem.TYPE_BOOLEAN -> presenter.saveItem(settingItem)
            SettingItem.TYPE_QUALITY -> showQualityDialog()
            // The row's value must be an Int, else the cast throws ClassCastException; it is
            // handed to navigate as it is.
            SettingItem.TYPE_ENTRANCE -> navigate(settingItem.value as Int)
            SettingItem.TYPE_CACHE -> {
                // The spinner shows before clearing starts and stays up until the presenter calls
                // hideLoading.
                loadingDialog.show()
                presenter.clearCache()
            }
            SettingItem.TYPE_ABOUT -> startActivity(Intent(context, AboutActivity::class.java))
            SettingItem.TYPE_LOGOUT -> {
                AccountManager.logout()
                getEventLog().logData(LogoutEvent(true))
                activity?.onBackPressed()
            }
        }
    }

    private fun showQualityDialog() {
        // qualities and labels are parallel arrays: the dialog's index picks the same position in
        // both, so tapping the second label (good) sets QUALITY.higher, and their orders must stay
        // in step.
        val qualities = arrayOf(QUALITY.highest, QUALITY.higher, QUALITY.medium)
        val labels = arrayOf(getString(R.string.download_quality_excellent),
                getString(R.string.download_quality_good), getString(R.string.download_quality_regular))
        // context!! throws if the fragment is no longer attached when this runs.
        AlertDialog.Builder(context!!)
                .setTitle(R.string.choose_audio_quality)
                .setItems(labels) { dialog, which ->
                    dialog.dismiss()
                    presenter.setQuality(qualities[which])
                }
                .show()
    }
}
