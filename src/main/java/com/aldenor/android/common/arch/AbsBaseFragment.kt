/*
 * Base fragment that keeps its sceneState on SceneStack from onCreate to onDestroy, with the
 * router enabled for the same span. It wraps the page's layouts in a TranslucentLayout and turns
 * resume, pause and hide/show into paired onVisibleStarted/onVisibleStopped calls. Back handling
 * is deferred: tryPopChildFragment checks the parent fragment's child back stack and posts to a
 * shared main-thread handler. That handler pops the stack or, if it cannot, navigates up through
 * the activity's NavController. Visibility lives in resumed, hidden and stateTimestamp, which the
 * lifecycle overrides update together.
 */
package com.aldenor.android.common.arch

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.support.annotation.CallSuper
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.navigation.NavHost
import com.aldenor.android.common.router.GroupType
import com.aldenor.android.common.router.Navigator2
import com.aldenor.android.common.router.Page
import com.aldenor.android.common.router.PageType
import com.aldenor.android.common.router.SceneHost
import com.aldenor.android.common.router.SceneStack
import com.aldenor.android.common.router.SceneState
import com.aldenor.android.common.widget.TranslucentLayout
import com.bytedance.common.utility.f

abstract class AbsBaseFragment(val page: Page, private val autoPadding: Boolean) : Fragment(),
    SceneHost {
    companion object {
        /**
         * Shared by every instance and bound to the main looper, so a back event runs on the main
         * thread after the current callback returns; an obj that is not an AbsBaseFragment falls
         * through to the default handling.
         */
        private val mainHandler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message?) {
                when (msg?.what) {
                    BACK_BUTTON_EVENT_CODE -> {
                        (msg.obj as? AbsBaseFragment?)?.apply {
                            var proceed = false
                            parentFragment?.let {
                                if (it.isAdded && !it.isDetached) {
                                    // The checks run again here because state can change between
                                    // posting and handling; popping after the state is saved
                                    // throws IllegalStateException, so the whole event is dropped,
                                    // navigateUp included.
                                    if (it.childFragmentManager.isStateSaved) {
                                        return
                                    }
                                    if (it.childFragmentManager.backStackEntryCount > 0) {
                                        it.childFragmentManager.popBackStack()
                                        proceed = true
                                    }
                                }
                            }
                            // Reached when there is no live parent or its child back stack is
                            // empty; if the activity is not a NavHost, nothing happens.
                            if (!proceed) {
                                if (activity is NavHost) {
                                    (activity as NavHost).navController
                                        .navigateUp()
                                }
                            }
                        } ?: super.handleMessage(msg)
                    }
                    else -> super.handleMessage(msg)
                }
            }
        }

        private const val BACK_BUTTON_EVENT_CODE = 10000

    }

    /**
     * Parent and fullScreen come from onCreate or applySceneState, and the group fields from
     * setScene.
     */
    val sceneState: SceneState = SceneState(page)

    override fun getCurrentState() = sceneState

    fun bindFocusListener(input: EditText) {
        input.onFocusChangeListener = focusListener
    }

    private val focusListener: android.view.View.OnFocusChangeListener =
        android.view.View.OnFocusChangeListener { v: View?, hasFocus: Boolean ->
            if (v is EditText) {
                toggleKeyboard(v, !hasFocus)
            }
        }

    override fun setScene(id: String, type: GroupType, pageType: PageType) {
        this.sceneState.groupId = id
        this.sceneState.groupType = type
        this.sceneState.pageType = pageType
    }

    /**
     * Only positive ids are inflated by onCreateView, so the default 0 means no content;
     * getOverlayLayoutId follows the same rule.
     */
    open fun getLayoutId(): Int = 0

    open fun getOverlayLayoutId(): Int = 0

    val router: Navigator2 = Navigator2(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The opening scene arrives as a SceneState parcel under "from_page" and its fullScreen
        // flag is inherited; the push below is matched by the pop in onDestroy.
        arguments?.apply {
            getParcelable<SceneState>("from_page")?.let {
                sceneState.parent = it
                sceneState.fullScreen = it.fullScreen
            }
        }
        router.enable()
        SceneStack.push(sceneState)
        resumed = false // onResume 可能不会在onCreate 之后调用，所以这里重置状态。
    }

    /**
     * Unlike onCreate, this ignores args and only adopts state; a null state leaves sceneState
     * unchanged.
     */
    open fun applySceneState(args: Bundle, state: SceneState?) {
        state?.let {
            sceneState.parent = it
            sceneState.fullScreen = it.fullScreen
        }
    }

    /** New arguments while this page is shown, e.g. from a deep link to it. */
    open fun onNewArguments(args: Bundle, state: SceneState?) {
        // State is applied first so onArgsReceived already sees the new parent and fullScreen.
        applySceneState(args, state)
        onArgsReceived(args, state)
    }

    open fun onArgsReceived(args: Bundle, state: SceneState?) {
    }

    /** Back while this page is on top of its tab: true when the page took it. */
    open fun onBackPressed(): Boolean = tryPopChildFragment()

    override fun onDestroy() {
        super.onDestroy()
        router.disable()
        SceneStack.pop(sceneState)
    }

    /**
     * The page counts as visible while resumed is true and hidden is false; stateTimestamp holds
     * the start time while visible and is overwritten with the elapsed time when visibility ends,
     * e.g. shown at 1000 ms and hidden at 4500 ms gives onVisibleStopped(3500).
     */
    private var resumed: Boolean = false
    private var hidden: Boolean = false
    private var viewCreated: Boolean = false
    private var stateTimestamp: Long = 0
    /**
     * Final so subclasses react only through onVisibleStarted/onVisibleStopped; hidden is read
     * fresh from isHidden because onHiddenChanged ignores changes made while paused.
     */
    override final fun onResume() {
        super.onResume()
        f.b(
            "AbsBaseFragment", "${javaClass.simpleName} ${hashCode()}" +
                " onResume | resume:$resumed, last:$hidden, now:$isHidden"
        )
        resumed = true
        hidden = isHidden
        if (!hidden) {
            stateTimestamp = System.currentTimeMillis()
            onVisibleStarted(stateTimestamp)
        }
    }

    override final fun onPause() {
        super.onPause()
        f.b(
            "AbsBaseFragment", "${javaClass.simpleName} ${hashCode()}" +
                " onPause  | resume:$resumed, last:$hidden, now:$isHidden"
        )
        resumed = false
        // Uses the stored hidden, so a stop is reported only if this resume or the last show
        // reported a start.
        if (!hidden) {
            stateTimestamp = (System.currentTimeMillis() - stateTimestamp)
            onVisibleStopped(stateTimestamp)
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        f.b(
            "AbsBaseFragment", "${javaClass.simpleName}  ${hashCode()}" +
                " onHiddenChanged  | resume:$resumed, last:${this.hidden}, now:$isHidden hidden:$hidden"
        )
        // Acts only while resumed and on a real change, so repeated equal values or changes while
        // paused fire nothing.
        if (resumed && this.hidden != hidden) {
            this.hidden = hidden
            if (hidden) {
                stateTimestamp = (System.currentTimeMillis() - stateTimestamp)
                onVisibleStopped(stateTimestamp)
            } else {
                stateTimestamp = System.currentTimeMillis()
                onVisibleStarted(stateTimestamp)
            }
        }
    }

    open fun onVisibleStarted(startTime: Long) {
        f.b(
            "AbsBaseFragment", "${javaClass.simpleName}  ${hashCode()}" +
                " onResume(startTime)" + "  | resume:$resumed, last:${this.hidden}, now:$isHidden $startTime"
        )
    }

    open fun onVisibleStopped(showTime: Long) {
        f.b(
            "AbsBaseFragment", "${javaClass.simpleName}  ${hashCode()}" +
                " onPause(showTime)  | resume:$resumed, last:$hidden, now:$isHidden $showTime"
        )
    }

    /**
     * True when the parent is added, not detached and has child back-stack entries; the pop itself
     * happens later on mainHandler.
     */
    @CallSuper
    open fun tryPopChildFragment(): Boolean {
        val canDoIt = parentFragment.let {
            it != null && (it.isAdded && !it.isDetached && it.childFragmentManager.backStackEntryCount > 0)
        }
        if (canDoIt) {
            postPopChild()
        }
        return canDoIt
    }

    open fun postPopChild() {
        mainHandler.sendMessage(mainHandler.obtainMessage(BACK_BUTTON_EVENT_CODE, this))
    }

    protected fun isActivityGone(): Boolean {
        return activity.let { no -> no == null || no.isFinishing }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Resetting here keeps the flags right when the view is created again after onDestroyView.
        super.onCreateView(inflater, container, savedInstanceState)
        viewCreated = false
        hidden = false
        val ctx = inflater.context
        layout = TranslucentLayout(ctx)
        layout.setBackgroundColor(Color.TRANSPARENT)
        layout.setAutoPadding(this.autoPadding)
        layout.id = id
        // The overlay goes in before the content; both inflate with attachToRoot false, so
        // container only supplies layout params.
        if (getOverlayLayoutId() > 0) {
            val overlayContent = inflater.inflate(getOverlayLayoutId(), container, false)
            layout.addOverlayView(overlayContent)
        }
        if (getLayoutId() > 0) {
            val content = inflater.inflate(getLayoutId(), container, false)
            layout.addContentView(content)
        }
        // swallow clicks so they do not reach views underneath
        layout.setOnClickListener { }
        return layout
    }

    /**
     * true hides the keyboard for view's window and false shows it; context!! throws if the
     * fragment is not attached.
     */
    fun toggleKeyboard(view: EditText, v: Boolean) {
        val imm = context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (v) {
            imm.hideSoftInputFromWindow(
                view.windowToken,
                0
            )

        } else {
            imm.showSoftInput(view, 0)
        }
    }

    private lateinit var layout: TranslucentLayout
}
