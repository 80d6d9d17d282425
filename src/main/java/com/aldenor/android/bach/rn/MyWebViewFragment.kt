/*
 * Hosts a web page inside a fragment. onInflated reads url, key_show_head and title from the
 * arguments and builds the page view through RnUrlConfig. It pops the fragment instead of
 * inflating when the url is empty, when WebViewInfo rejects it, or when no view results. initView
 * then attaches the view to the content frame and wires the title bar, whose back icon and
 * close-button visibility follow buttonStyle and barStyle. From onCreate to onDestroy the fragment
 * is registered on the event bus. Bridge events then close the page, drive the presenter's loading
 * state, or launch a VIEW intent.
 */
package com.aldenor.android.bach.rn

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.PageRegistry
import com.aldenor.android.bach.common.base.BaseFragment
import com.aldenor.android.bach.common.utils.EventBusHelper
import com.bytedance.react.utils.Tools
import com.bytedance.react.wrapper.ReactWebViewModule
import com.ss.android.messagebus.Subscriber

class MyWebViewFragment : BaseFragment<RnLoadingPresenter>(PageRegistry.webviewPage), View.OnClickListener {
    private lateinit var titleTv: TextView
    private lateinit var closeBtn: ImageView
    private lateinit var backBtn: TextView
    private lateinit var titleBar: ViewGroup
    /**
     * Null until onInflated creates the page. It stays null when there is no host activity, and
     * that case pops the fragment.
     */
    private var rnView: RnWebPageView? = null
    private var hideBackButton = false
    /**
     * Set by updateBackButton for the close and down_arrow bar styles. Once set, a back press
     * closes the whole page instead of walking web history.
     */
    private var closeHidden = false

    private val blackStyle = "black"
    private val whiteStyle = "white"

    private val backArrowStyle = "back_arrow"
    private val downArrowStyle = "down_arrow"

    private val topLeftPos = "top_left"
    private val topRightPos = "top_right"
    private val bottomLeftPos = "bottom_left"
    private val bottomRightPos = "bottom_right"
    private val closeStyle = "close"

    private val styleFirst = 1
    private val styleSecond = 2

    private var buttonStyle = whiteStyle
    /**
     * With these defaults (white buttons, back_arrow bar), updateBackButton picks the white
     * back-arrow drawable and leaves the close button visible.
     */
    private var barStyle = backArrowStyle

    private val initialStyle = styleFirst

    private var titleText = ""
    private var showHead = "true"
    private var url: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBusHelper.register(this)
    }

    override fun onDestroy() {
        EventBusHelper.unregister(this)
        super.onDestroy()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_webview
    }

    override fun createPresenter(context: Context): RnLoadingPresenter {
        return createWebPresenter(context)
    }

    protected fun createWebPresenter(context: Context): RnLoadingPresenter {
        return RnLoadingPresenter(context)
    }

    override fun onInflated(parent: View) {
        arguments?.let {
            url = it.getString("url")
            showHead = it.getString("key_show_head", "true")
            titleText = it.getString("title", "")
        }
        if (Tools.isEmpty(titleText)) {
            titleText = getString(R.string.default_webview_title)
        }

        if (Tools.isEmpty(url)) {
            postPopChild()
        } else {
            // A non-empty url is still turned away unless WebViewInfo can parse it.
            if (ReactWebViewModule.WebViewInfo.valueOf(url) == null) {
                postPopChild()
            } else {
                activity?.let {
                    rnView = RnUrlConfig.createWebPage(it, url!!)
                }
                if (rnView == null) {
                    postPopChild()
                } else {
                    // The base inflation runs only once a page view exists; every failing branch
                    // pops instead.
                    super.onInflated(parent)
                }
            }
        }
    }

    override fun initView(contentView: View, bundle: Bundle?) {
        try {
            // If the lookup throws Resources.NotFoundException, the fragment pops and returns
            // before any title-bar field is assigned.
            val fl = contentView.findViewById<FrameLayout>(R.id.content)
            rnView?.let {
                fl.addView(it.view)
            }

        } catch (e: Resources.NotFoundException) {
            e.printStackTrace()
            postPopChild()
            return
        }

        titleBar = contentView.findViewById(R.id.title_bar)
        backBtn = titleBar.findViewById(R.id.back_btn)
        closeBtn = contentView.findViewById(R.id.close_all_webpage)
        titleTv = titleBar.findViewById(R.id.title)

        backBtn.setOnClickListener(this)
        closeBtn.setOnClickListener(this)

        if (hideBackButton) backBtn.visibility = View.GONE
        updateBackButton()
        titleTv.text = titleText
        // The check is an exact string comparison, so any value other than "true", such as the
        // "false" that ReactFragment passes, hides the title bar and the page's progress bar.
        if (showHead != "true") {
            titleBar.visibility = View.GONE
            rnView?.hideProgressBar()
        }
    }

    /**
     * Chooses the back drawable from barStyle, then buttonStyle. The close and down_arrow bars
     * also hide the close button and set closeHidden. An unmatched barStyle leaves the layout's
     * default icon.
     */
    private fun updateBackButton() {
        if (backArrowStyle == barStyle) {
            if (blackStyle == buttonStyle) {
                backBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.webview_left_back_style, 0, 0, 0)
            }else if (whiteStyle == buttonStyle) {
                backBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.while_webview_left_back_style, 0, 0, 0)
            }
        }else if (closeStyle == barStyle) {
            closeHidden = true
            setViewVisibility(closeBtn, View.GONE)
            if (blackStyle == buttonStyle) {
                backBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.titlebar_back_btn, 0, 0, 0)
            }else if (whiteStyle == buttonStyle) {
                backBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.white_title_bar_close, 0, 0, 0)
            }
        }else if (downArrowStyle == barStyle) {
            closeHidden = true
            setViewVisibility(closeBtn, View.GONE)
            if (blackStyle == buttonStyle) {
                backBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.titlebar_black_down_arrow_style, 0, 0, 0)
            }else if (whiteStyle == buttonStyle) {
                backBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.titlebar_white_down_arrow_style, 0, 0, 0)
            }
        }
    }

    private fun setViewVisibility(view: View?, visibility: Int) {
        if (view != null) {
            view.visibility = visibility
        }
    }

    /**
     * The back button goes through tryPopChildFragment, so web history is tried first; the close
     * button pops the page at once.
     */
    override fun onClick(view: View) {
        if (view.id == R.id.back_btn) {
            tryPopChildFragment()
        }else if (view.id == R.id.close_all_webpage) {
            postPopChild()
        }
    }

    /**
     * Resumes the page each time the fragment becomes visible.
     */
    override fun onVisibleStarted(time: Long) {
        super.onVisibleStarted(time)
        rnView?.onResume()
    }

    /**
     * With closeHidden set, back always closes the page. Otherwise the press is consumed if goBack
     * returns true; if it returns false, or there is no page, the base class decides.
     */
    override fun tryPopChildFragment(): Boolean {
        if (closeHidden) {
            postPopChild()
        } else {
            rnView?.let {
                if (it.goBack()) {
                    return true
                }
            }
            return super.tryPopChildFragment()
        }
        return true
    }

    @Subscriber
    private fun onJsFinish(e: JsFinishEvent) {
        // Clears the web view cache, disk files included, before closing in response to the page's
        // onJsFinish call.
        rnView?.webView?.clearCache(true)
        postPopChild()
    }

    @Subscriber
    private fun loading(event: LoadingEvent) {
        presenter.setLoading(event.loading)
    }

    @Subscriber
    private fun openPages(event: DeepLinkEvent2) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        intent.data = Uri.parse(event.deepLinkUrl)
        // If no app can handle the link, ActivityNotFoundException is only printed, so the tap has
        // no visible effect.
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
    }
}
