/*
 * Shows the message center as a React Native view built from RnUrlConfig's message center URL.
 * When that view or its bundle info can't be made, it falls back to a web page fragment.
 * onInflated creates the view module, registers this fragment as its native-module exception
 * handler, adds the view beneath the layout's other children and starts it. Visibility callbacks
 * resume and pause the view, and onDestroy or postPopChild destroy it. Bridge events arrive over
 * the event bus while the fragment exists. onError either defers to the SDK's configured error
 * handler or navigates once to the fallback URL.
 */
package com.aldenor.android.bach.rn

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.PageRegistry
import com.aldenor.android.bach.common.base.BaseFragment
import com.aldenor.android.bach.common.utils.EventBusHelper
import com.bytedance.common.utility.Logger
import com.bytedance.react.ReactNativeSdk
import com.bytedance.react.ReactNativeService
import com.bytedance.react.api.BundleLoadErrorCallback
import com.bytedance.react.react.ReactSchemeManager
import com.bytedance.react.react.model.ReactSchemeBundleInfo
import com.bytedance.react.utils.Tools
import com.bytedance.react.wrapper.ReactSchemeReactViewModule
import com.facebook.react.bridge.Callback
import com.ss.android.messagebus.Subscriber

class ReactFragment : BaseFragment<RnLoadingPresenter>(PageRegistry.messagesPage), BundleLoadErrorCallback {
    private var bundleInfo: ReactSchemeBundleInfo? = null
    private var reactView: ReactSchemeReactViewModule? = null

    protected lateinit var rootView: FrameLayout

    /**
     * Guards onError so that repeated bundle errors open the fallback web page at most once.
     */
    private var fallbackShown = false

    private var pendingCallback: Callback? = null

    private lateinit var reactPresenter: RnLoadingPresenter

    private lateinit var deeplinkButton: Button

    override fun createPresenter(context: Context): RnLoadingPresenter {
        return createReactPresenter(context)
    }

    protected fun createReactPresenter(context: Context): RnLoadingPresenter {
        // Kept in reactPresenter as well as handed back to the base class.
        reactPresenter = RnLoadingPresenter(context)
        return reactPresenter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBusHelper.register(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_react
    }

    override fun onInflated(parent: View) {
        try {
            // Both the bundle info and the view module come from the same URL. If either is null,
            // the fragment opens that URL's fallback web page with the header hidden and skips
            // base inflation.
            bundleInfo = ReactSchemeBundleInfo.valueOf(Uri.parse(RnUrlConfig.getMessageCenterReactUrl()))
            reactView = ReactNativeService.createReactViewModule(activity, RnUrlConfig.getMessageCenterReactUrl()) as ReactSchemeReactViewModule?
            if (reactView == null || bundleInfo == null) {
                // fall back to the web page when the React bundle can't be used
                val info = ReactSchemeManager.getInstance().parseUri(Uri.parse(RnUrlConfig.getMessageCenterReactUrl()))
                // If the URI can't be parsed either, nothing is shown and the method simply
                // returns.
                if (info != null) {
                    val bd = Bundle()
                    bd.putString("url", info.getFallbackUrl())
                    bd.putString("key_show_head", "false")
                    navigate(R.id.action_to_webview, bd)
                }
                return
            } else {
                reactView?.setNativeModuleCallExceptionHandler(this)
            }
        } catch (e: Exception) {
            // Any exception during creation is logged and ends inflation, so rootView stays
            // unassigned and the base inflation is skipped.
            Logger.e(logTag, e.toString())
            e.printStackTrace()
            return
        }

        rootView = parent.findViewById<FrameLayout>(R.id.root_view)

        reactView?.let {
            // Index 0 puts the React view underneath the layout's other children, such as the
            // deeplink button.
            rootView.addView(it.view, 0)

            it.onCreateRNView()
        }

        deeplinkButton = parent.findViewById(R.id.btnDeeplink)
        // The button starts hidden. Its click posts nothing on the bus; it calls openPages
        // directly with a fixed link.
        deeplinkButton.visibility = View.GONE
        deeplinkButton.setOnClickListener({
            val deeplink =DeepLinkEvent2("demoapp://app.example/track?track_id=6553075482441553921")
            openPages(deeplink)
        })

        super.onInflated(parent)
    }

    override fun onVisibleStarted(time: Long) {
        super.onVisibleStarted(time)
        reactView?.onResume()
        if (pendingCallback != null) {
            pendingCallback?.invoke()
            pendingCallback = null
        }
    }

    override fun onVisibleStopped(time: Long) {
        super.onVisibleStopped(time)
        reactView?.onPause()
    }

    override fun onDestroy() {
        EventBusHelper.unregister(this)
        reactView?.let {
            it.onDestroy()
        }
        super.onDestroy()
    }

    override fun onError(e: Exception?, fallbackUrl: String) {
        // A configured SDK error handler takes precedence. The fallback navigation runs only when
        // no handler is set and the fallback URL is non-empty.
        if (ReactNativeSdk.getConfig().getErrorHandler() != null) {
            reactView?.let {
                ReactNativeSdk.getConfig().getErrorHandler()
                    .onError(getContext(), it.getModuleName(), fallbackUrl)
            }
        } else if (!Tools.isEmpty(fallbackUrl) && !fallbackShown) {
            fallbackShown = true
            val bd = Bundle()
            bd.putString("url", fallbackUrl)
            bd.putString("key_show_head", "false")
            navigate(R.id.action_to_webview, bd)
        }
    }

    @Subscriber
    private fun loading(event: LoadingEvent) {
        presenter.setLoading(event.loading)
    }

    @Subscriber
    private fun onJsFinish(e: JsFinishEvent) {
        postPopChild()
    }

    @Subscriber
    private fun openPages(event: DeepLinkEvent2) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        intent.data = Uri.parse(event.deepLinkUrl)
        startActivity(intent)
    }

    /**
     * Destroys and drops the React view before popping, so onDestroy later finds null and does not
     * destroy it a second time.
     */
    override fun postPopChild() {
        reactView?.onDestroy()
        reactView = null
        super.postPopChild()
    }

    override fun tryPopChildFragment(): Boolean {
        // The React view gets the back press first. When the view is null or returns false, the
        // base class handles it.
        return reactView?.onBackPressed() ?: false || super.tryPopChildFragment()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
