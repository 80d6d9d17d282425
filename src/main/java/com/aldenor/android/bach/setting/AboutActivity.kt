/*
 * Shows an about screen as a vertical list of label and value rows under a toolbar with a white
 * title. initData builds each row as a pair of a string resource id and a text value. It adds a
 * debug row only when the config grants test permission or the channel is "internal", then hands
 * the list to the adapter. Each row's view holder picks its tap action from the text on screen,
 * and a long press copies that text to the clipboard. The presenter is an empty BasePresenter, so
 * the adapter's list is the screen's only data.
 */
package com.aldenor.android.bach.setting

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.aldenor.android.bach.R
import com.aldenor.android.bach.app.config.AppConfig
import com.aldenor.android.bach.common.PageRegistry
import com.aldenor.android.bach.common.base.BaseListAdapter2
import com.aldenor.android.bach.common.base.BasePresenter
import com.aldenor.android.bach.common.utils.ToastUtil
import com.aldenor.android.bach.common.widget.DividerDecoration
import com.aldenor.android.bach.debug.DebugActivity
import com.aldenor.android.bach.user.ToolbarActivity
import com.aldenor.android.common.AppUtil
import com.aldenor.android.common.arch.MvpPresenter
import com.aldenor.android.common.arch.MvpView

class AboutActivity : ToolbarActivity<AboutActivity.AboutPresenter>(PageRegistry.aboutPage) {

    private lateinit var infoRecyclerView: RecyclerView
    /**
     * The adapter is an inner class, so its view holders can start activities from this activity.
     * It is created with the activity so that initViews can attach it and initData can fill it.
     */
    private val infoAdapter = AboutInfoAdapter()

    override fun createPresenter(context: Context): AboutPresenter {
        return createAboutPresenter(context)
    }

    override fun getLayoutId(): Int = R.layout.activity_about

    override fun initViews() {
        infoRecyclerView = findViewById(R.id.rvInfo)

        infoRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // The filter below accepts every position, so a divider is drawn for each row.
        val dividerDecoration = DividerDecoration(this, AboutDividerCallback())
        dividerDecoration.setDivider(ContextCompat.getDrawable(this, R.drawable.album_list_divider))
        infoRecyclerView.addItemDecoration(dividerDecoration)
        infoRecyclerView.adapter = infoAdapter
    }

    override fun initData() {
        // The value is nullable; a null value binds to the TextView as empty text.
        val list = mutableListOf<Pair<Int, String?>>()
        list.add(Pair(R.string.app_version, AppUtil.appVersionName))
        list.add(Pair(R.string.os_version, AppUtil.deviceInfos))
        list.add(Pair(R.string.app_privacy_policy, "http://www.musicapp.example/privacy_policy/gb"))
        list.add(Pair(R.string.app_service_terms, "http://www.musicapp.example/terms_of_service/gb"))
        list.add(Pair(R.string.company_contacts, "contact@musicapp.example"))
        // The value "Debug" is matched exactly in AboutInfoViewHolder.onClick, so the two strings
        // must change together.
        if (AppConfig.instance.hasTestPermission() || AppUtil.channel == "internal") {
            list.add(Pair(R.string.debug_tools, "Debug"))
        }

        infoAdapter.setData(list)
        infoAdapter.notifyDataSetChanged()
    }

    override fun initListeners() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitleResource(R.string.title_activity_about)
        setTitleTextColor(resources.getColor(android.R.color.white))
        setToolbarColor(resources.getColor(R.color.color_black_70))
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar's up arrow acts as back, and the item is still passed on to super for
            // its return value.
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }


    inner class AboutInfoAdapter : BaseListAdapter2<Pair<Int, String?>, AboutInfoViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AboutInfoViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.about_info_item, parent, false)

            return AboutInfoViewHolder(view)
        }

        override fun onBindViewHolder(holder: AboutInfoViewHolder, position: Int) {
            // A null item leaves the recycled holder showing whatever it bound before.
            val item = getItem(position)
            if (item != null) {
                holder.bind(item)
            }
        }

    }


    class AboutDividerCallback : DividerDecoration.DividerFilter {

        override fun accept(position: Int): Boolean {
            return true;
        }
    }


    inner class AboutInfoViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener, View.OnLongClickListener {

        private val nameView: TextView = view.findViewById(R.id.name)
        private val valueView: TextView = view.findViewById(R.id.value)

        init {
            // The listeners go on the whole row, not just the value text.
            itemView.setOnClickListener(this)
            itemView.setOnLongClickListener(this)
        }

        fun bind(item: Pair<Int, String?>) {
            nameView.setText(item.first)
            valueView.text = item.second
        }

        override fun onClick(v: View?) {
            val value = valueView.text.toString().trim()

            if (value == "Debug") {
                startActivity(Intent(this@AboutActivity, DebugActivity::class.java))
            } else if (value.startsWith("http")) {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(value)
                this@AboutActivity.startActivity(intent)
            }
        }

        override fun onLongClick(v: View?): Boolean {
            val cmb = this@AboutActivity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // The same trimmed text is copied under the label "Label", and returning true consumes
            // the long press.
            cmb.primaryClip = ClipData.newPlainText("Label", valueView.text.toString().trim())
            ToastUtil.showMessageRes(R.string.clipboard_data_add)
            return true
        }

    }

    /**
     * The activity itself is passed as the presenter's context, whatever context the caller
     * supplies.
     */
    protected fun createAboutPresenter(context: Context) = AboutPresenter(this)

    class AboutPresenter(context: Context) : BasePresenter<MvpView>(context) {

    }
}
