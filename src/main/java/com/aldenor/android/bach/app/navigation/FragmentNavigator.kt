/*
 * Shows one host fragment per tab destination by hiding and showing fragments, and records the
 * order of visited tabs in an integer back stack. navigate gets or lazily creates the host through
 * getOrCreateHostFragment and updates the stack through updateBackStack. It then commits a
 * transaction and passes any deep-link URI to the host. popBackStack and handleBack unwind in
 * order: inner fragments, then fragment-manager entries, then the tab stack. onSaveState and
 * onRestoreState keep only the id stack. navigateInPrimary retries through the main-thread
 * NavHandler after a pop when navigation inside the current tab throws.
 */
package com.aldenor.android.bach.app.navigation

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.util.Log
import android.util.SparseArray
import androidx.navigation.LavaHostFragment
import androidx.navigation.NavOptions
import androidx.navigation.Navigator
import androidx.navigation.DeepLinkRouter
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.DeepLinkDestination
import androidx.navigation.NavDestination
import com.aldenor.android.bach.R
import com.aldenor.android.bach.app.event.VibeVideoEvent
import com.aldenor.android.bach.common.PageRegistry
import com.aldenor.android.bach.common.utils.EventBusHelper
import com.aldenor.android.common.arch.AbsBaseFragment
import com.aldenor.android.common.router.Page
import com.aldenor.android.common.router.Scene
import com.aldenor.android.common.router.SceneState
import com.bytedance.article.common.utils.exception.ExceptionUtils
import com.bytedance.common.utility.Logger
import java.lang.ref.WeakReference
import java.util.ArrayDeque

@Navigator.Name("fragment")
class FragmentNavigator(
    private val mFragmentManager: FragmentManager,
    private val containerId: Int,
    private val secondaryContainerId: Int,
    private val sceneState: SceneState
) : Navigator<NavDestination>() {
    /**
     * Holds destination ids in navigation order, and the last element is the tab on top. Only
     * discovery, profile and vibe are de-duplicated by updateBackStack; other ids are appended
     * each time.
     */
    private val backStack = ArrayDeque<Int>()
    /**
     * Caches one host per destination id. Play and search entries are dropped when popped, so
     * their hosts are rebuilt on the next visit.
     */
    private var hostFragments = SparseArray<LavaHostFragment>()
    private var destinationFactory = DeepLinkRouter()

    companion object {
        private var TAG = "FragmentNavigator"
        private var BACK_STACK_KEY = "androidx-nav-fragment:navigator:backStackIds"

        /**
         * The message code used to retry a navigation after the current tab
         * was popped.
         */
        private var DISPATCH_WHAT = 10001
    }
    /**
     * Added as "from_page" to the arguments when a deep-link intent carries data, and used as the
     * source scene when the intent has no "from_page" extra.
     */
    private val fromPageState = SceneState(Page.getNull()).apply {
        scene = Scene.DeepLink
    }
    /**
     * The handler holds the navigator only weakly, so pending retry messages do not keep it
     * reachable.
     */
    private val popHandler = NavHandler(this)

    override fun popBackStack(): Boolean {
        if (backStack.isEmpty()) {
            return false
        }

        if (mFragmentManager.isStateSaved) {
            Log.i(TAG, "Ignoring popBackStack() call: FragmentManager has already"
                    + " saved its state")
            return false
        }
        return mFragmentManager.primaryNavigationFragment?.takeIf {
            it.isAdded
        }?.run {
            // If the current host has inner back-stack entries, only one of them is popped and the
            // tab stack stays as it is.
            if (childFragmentManager.backStackEntryCount > 0) {
                childFragmentManager.popBackStack()
                return@run true
            }
            // Play and search were added with addToBackStack, so they are unwound here. The
            // fragments left visible are told they are shown again, because overlays only sent
            // them onHiddenChanged(true) rather than hiding them.
            if (mFragmentManager.backStackEntryCount > 0) {
                mFragmentManager.popBackStack()
                mFragmentManager.fragments.forEach {
                    if(!it.isHidden)
                        it.onHiddenChanged(false)
                }
            }
            var toDetached: Fragment? = null
            // The root tab is never popped, so a one-entry stack returns false. Example: with
            // [discovery, play], play is removed, its host is queued for removal, and discovery is
            // shown.
            val hasBackToNext = if (backStack.size > 1) {
                val poppedId = backStack.removeLast()
                if (poppedId == R.id.navigation_play || poppedId == R.id.navigation_search) {
                    toDetached = hostFragments[poppedId]
                    hostFragments.remove(poppedId)
                }
                true
            } else {
                false
            }
            val nextId = if (backStack.isEmpty()) 0 else backStack.peekLast()
            if (hasBackToNext) {
                val ft = mFragmentManager.beginTransaction()
                // A freshly created host that is not yet added is skipped, so nothing is shown or
                // hidden for it.
                getOrCreateHostFragment(nextId)?.takeIf {
                    it.isAdded
                }?.run {
                    mFragmentManager.fragments.forEach { other ->
                        if (other !== this) {
                            ft.hide(other)
                        }
                    }
                    ft.show(this)
                    ft.setPrimaryNavigationFragment(this)
                }
                toDetached?.also {
                    ft.remove(it)
                }
                // 2 is the code used for a backward move; navigate passes updateBackStack's 0 or 1
                // instead.
                ft.commitAllowingStateLoss()
                // 发出这个event，其他监听者可以更新状态
                dispatchOnNavigatorNavigated(nextId, 2)
            }
            hasBackToNext
        } ?: run {
            Log.i(TAG, "Ignoring popBackStack() call: Fragment not attached")
            false
        }
    }

    override fun createDestination(): NavDestination {
        return DeepLinkDestination(this, destinationFactory);
    }

    /**
     * Maps a tab id to its navigation graph. Any other id returns null, and navigate then ignores
     * the call. The graph is set only once, when the host is first created.
     */
    private fun getOrCreateHostFragment(destId : Int): LavaHostFragment? {
        val navId = when (destId) {
            R.id.navigation_discovery ->  R.navigation.feed
            R.id.navigation_play -> R.navigation.playing
            R.id.navigation_profile -> R.navigation.my
            R.id.navigation_search -> R.navigation.search
            R.id.navigation_vibe -> R.navigation.vibe
            else -> return null
        }

        var hostFragment = hostFragments.get(destId, null)
        if (hostFragment == null) {
            hostFragment = LavaHostFragment()
            hostFragment.setGraph(navId)
            hostFragments.put(destId, hostFragment)
        }
        return hostFragment
    }

    // returns 1 when destId was pushed, 0 when the stack was popped back to it
    private fun updateBackStack(destId : Int): Int {
        // For discovery, profile and vibe already in the stack, entries above the id are popped
        // and 0 is returned. Example: with [discovery, vibe, play], navigating to discovery
        // removes play and vibe, dispatches (discovery, 2) twice and leaves [discovery]. Any other
        // id is pushed and returns 1.
        if (backStack.isEmpty()) {
            backStack.add(destId)
            Log.i(TAG, "updateBackStack: " + destId + " first")
            return 1
        } else {
            val pos = backStack.contains(destId)
            val preId = backStack.last()
            return when (destId) {
                R.id.navigation_discovery,
                R.id.navigation_profile,
                R.id.navigation_vibe -> {
                    if (pos) {
                        while (!backStack.isEmpty()) {
                            val tmpId = backStack.last
                            if (tmpId == destId) {
                                break
                            }
                            val poppedId = backStack.removeLast()
                            Log.i(TAG, "updateBackStack: " + poppedId + " poped")
                            dispatchOnNavigatorNavigated(destId, 2)
                        }
                        0
                    } else {
                        backStack.add(destId)
                        1
                    }
                }
                else -> {
                    backStack.add(destId)
                    1
                }
            }
        }
    }

    /**
     * Does nothing once the FragmentManager has saved its state or when the id has no host.
     */
    override fun navigate(destination: NavDestination, args: Bundle?, navOptions: NavOptions?) {
        if (mFragmentManager.isStateSaved) {
            Log.i(TAG, "Ignoring navigate() call: FragmentManager has already"
                    + " saved its state")
            return
        }
        val destId = destination.id
        val toFragment = getOrCreateHostFragment(destId)
        if (toFragment == null) {
            Log.i(TAG, "Ignoring navigate() call: FragmentManager has already"
                    + " saved its state")
            return;
        }

        var intentData: Uri? = null
        // When args is non-null, realArgs is the same bundle, so "from_page" is written into the
        // caller's arguments.
        var realArgs = args ?: Bundle()
        args?.also {
            intentData = it.getParcelable<Intent>(
                    "android-support-nav:controller:deepLinkIntent")?.data.also {
                if (it != null) {
                    realArgs.putParcelable("from_page", fromPageState)
                }
            }
        }

        val currentFragment = mFragmentManager.primaryNavigationFragment
        // If the target is already primary, no transaction is made; only the deep-link forwarding
        // below runs.
        if (toFragment != currentFragment) {
            val destString = destId.toString()
            toFragment.setPendingArguments(realArgs)

            var disableOtherHost = true
            val ft = mFragmentManager.beginTransaction()
            // This runs before the transaction, and its 0 or 1 result is reported to listeners
            // after the commit.
            val destTrackId = updateBackStack(destId)

            when (destId) {
                R.id.navigation_play -> {
                    // A host that is not added is removed first and then added with its id string
                    // as tag.
                    if (!toFragment.isAdded) {
                        ft.remove(toFragment)
                        ft.add(secondaryContainerId, toFragment, destString)
                    }
                    // Play and search go to the secondary container and the fragment back stack.
                    // Hosts under them are not hidden; they only receive onHiddenChanged(true).
                    ft.addToBackStack(destString)
                    disableOtherHost = false
                }
                R.id.navigation_vibe -> {
                    if (!toFragment.isAdded) {
                        ft.remove(toFragment)
                        ft.add(containerId, toFragment, destString)
                    }
                    // Vibe is not on the fragment back stack, so it is reached again only through
                    // a new navigate, which posts this event each time.
                    EventBusHelper.post(VibeVideoEvent(PageRegistry.vibesPage, false))
                }
                R.id.navigation_search -> {
                    if (!toFragment.isAdded) {
                        ft.remove(toFragment)
                        ft.add(secondaryContainerId, toFragment, destString)
                    }
                    ft.addToBackStack(destString)
                    disableOtherHost = false
                }
                else -> {
                    if (!toFragment.isAdded) {
                        ft.remove(toFragment)
                        ft.add(containerId, toFragment, destString)
                    }
                }
            }
            // Reordering lets the add, hide and show steps be applied as one optimized change.
            ft.setReorderingAllowed(true)

            if (disableOtherHost) {
                mFragmentManager.fragments.forEach { other ->
                    if (toFragment !== other) {
                        ft.hide(other)
                    }
                }
            } else {
                // 更新visibility
                mFragmentManager.fragments.forEach { other ->
                    if (toFragment !== other) {
                        other.onHiddenChanged(true)
                    }
                }
            }
            // Each path ends with the target as primary and visible, which is what popBackStack
            // and handleBack read afterwards.
            ft.setPrimaryNavigationFragment(toFragment).show(toFragment).commitAllowingStateLoss()
            try {
                // Listeners get the id and 1 for a push or 0 for a return to an existing tab.
                dispatchOnNavigatorNavigated(destId, destTrackId)
            } catch (t: NullPointerException) {
                // 在transition过程中切走某个tab时， 某个transition会引起这个异常
                Logger.logException(TAG, "some view transition will cause this ", t)
            }
        }

        // Runs even when the target was already primary. The source scene comes from the intent's
        // "from_page" extra, or fromPageState when that is missing, and a failing deep link is
        // only logged.
        intentData?.also { data ->
            args?.also { bag ->
                bag.getParcelable<Intent>("android-support-nav:controller:deepLinkIntent").also { intent ->
                    intent?.also { last ->
                        var fromPage: SceneState = last.getParcelableExtra<SceneState>("from_page") ?: fromPageState

                        try {
                            toFragment.navigateToDeepLink(data, fromPage)
                        } catch (t: Exception) {
                            ExceptionUtils.handleException(t)
                            Logger.logException(TAG, "deepLink invoke error", t)
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes the stack into an int array from first to last, so the restore keeps the same order.
     */
    override fun onSaveState(): Bundle? {
        val b = Bundle()
        val backStackIds = IntArray(backStack.size)
        var index = 0
        for (id in backStack) {
            backStackIds[index++] = id
        }
        b.putIntArray(BACK_STACK_KEY, backStackIds)
        Logger.log("deepLink", "$this onSaveState $backStackIds")
        return b
    }

    /**
     * The stack is replaced only when the key is present. Hosts are not restored and are recreated
     * on demand.
     */
    override fun onRestoreState(savedState: Bundle) {
        val backStack = savedState.getIntArray(BACK_STACK_KEY)
        backStack?.also {
            this.backStack.clear()
            for (destId in backStack) {
                this.backStack.add(destId)
            }
        }

        Logger.log("deepLink", "$this onRestoreState $backStack")
    }

    /**
     * Returns false unless the primary fragment is a NavHostFragment. In that case it pops to the
     * graph's start destination and keeps that destination.
     */
    fun popToStartDestination(): Boolean {
        var popSuccess = false
        val currentFragment = mFragmentManager.primaryNavigationFragment
        if (currentFragment is NavHostFragment) {
            val navController = currentFragment.navController
            navController.popBackStack(navController.graph.startDestination, false).also {
                popSuccess = it
            }
        }
        return popSuccess
    }

    /**
     * Always returns 0 and does nothing on an empty stack. If navigation in the current tab
     * throws, one level is popped and the same call is posted again. The retry repeats until
     * navigation succeeds or popBackStack returns false.
     */
    fun navigateInPrimary(destId: Int, args: Bundle?): Int {
        if (backStack.isEmpty()) {
            return 0
        }

        val currentFragment = mFragmentManager.primaryNavigationFragment as? LavaHostFragment
        try {
            currentFragment?.also {
                it.navController.navigate(destId, args)
            }
        } catch (t: Throwable) {
            Logger.logException(TAG, "navigate in primary failed", t)
            // navigation failed in the current tab, pop it and retry
            if (popBackStack()) {
                // arg1 carries the destination id and obj the arguments, which NavHandler reads
                // back.
                val message = Message.obtain(popHandler, DISPATCH_WHAT, destId, 0, args)
                popHandler.sendMessage(message)
            }
        }
        return 0
    }

    /**
     * True only when the top of the tab stack is search or play; an empty stack gives false.
     */
    fun isSearchOrPlayOnTop(): Boolean {
        return backStack.peekLast()?.takeIf { id ->
            (id == R.id.navigation_search) || (id == R.id.navigation_play)
        }?.let { true } ?: false
    }

    /**
     * Returns false when there is no primary fragment or it is not a LavaHostFragment.
     */
    fun handleDeepLink(uri: Uri, sceneState: SceneState): Boolean {
        return mFragmentManager.primaryNavigationFragment?.let {
            (it as? LavaHostFragment)?.navigateToDeepLink(uri, sceneState)
        } ?: false
    }

    fun handleBack(): Boolean {
        // First offers back to the top child fragment of the current host, if it is an added
        // AbsBaseFragment. Otherwise it pops a tab, but only when more than one remains, so the
        // root tab lets back fall through.
        var consumed = if (mFragmentManager.isStateSaved || mFragmentManager.isDestroyed) {
            false
        } else {
            var poped = false
            val currentFragment = mFragmentManager.primaryNavigationFragment
            currentFragment?.takeIf {
                it.isAdded
            }?.takeUnless {
                it.isDetached
            }?.apply {
                // process fragment with backStack
                val fragments = childFragmentManager.fragments
                if (!fragments.isEmpty()) {
                    fragments.last().apply {
                        poped = (this as? AbsBaseFragment)?.takeIf {
                            it.isAdded()
                        }?.let {
                            it.onBackPressed()
                        } ?: false
                    }
                }
            }

            if (poped) {
                true
            } else {
                // handle tab navigation
                if (backStack.size > 1) {
                    popBackStack()
                } else false
            }
        }
        return consumed
    }

    /**
     * Overrides dispatchMessage, so only DISPATCH_WHAT messages run, and they reach the navigator
     * only while it is still reachable.
     */
    private class NavHandler(navigator: FragmentNavigator) :
        Handler(Looper.getMainLooper())  {
        private val navigatorRef: WeakReference<FragmentNavigator> = WeakReference(navigator)

        override fun dispatchMessage(msg: Message) {
            if (msg.what != DISPATCH_WHAT) {
                return
            }
            val navigator = navigatorRef.get()
            navigator?.also { it.navigateInPrimary(msg.arg1, msg.obj as Bundle?) }
        }
    }
}
