package androidx.navigation

import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.support.annotation.IdRes
import android.support.v4.app.FragmentManager
import android.support.v4.util.Pair
import android.util.Log
import android.view.View
import androidx.navigation.FragmentNavigator
import com.aldenor.android.bach.app.navigation.TransitionProvider
import com.bytedance.common.utility.Logger
import java.util.ArrayDeque

/**
 * Navigator that navigates through fragment transactions. The destinations it creates
 * register their deep links with [linkRouter].
 */
@Navigator.Name("fragment")
class LavaFragmentNavigator(
    private val context: Context,
    private val fragmentManager: FragmentManager,
    private val containerId: Int,
    private val linkRouter: DeepLinkRouter
) : Navigator<FragmentNavigator.Destination>() {

    /**
     * Counts back-stack changes this navigator made itself; the listener consumes one per change
     * instead of treating it as a user back press.
     */
    private var backStackCounter: Int = 0

    private var pendingArguments: Bundle? = null

    private val backStack = ArrayDeque<Int>()

    private val backStackListener = object : FragmentManager.OnBackStackChangedListener {
        override fun onBackStackChanged() {
            if (backStackCounter != 0) {
                // We're handling the back operation, so no need to undo it here
                backStackCounter--
            } else {
                // +1 because the first destination is added without a back-stack entry, so the
                // deque holds one more id; e.g. 2 manager entries means 3 deque ids.
                val backStackCount = fragmentManager.backStackEntryCount + 1

                if (backStackCount < backStack.size) {
                    // The user has navigated backwards
                    while (backStack.size > backStackCount) {
                        backStack.removeLast()
                    }
                    // 0 stands for "no destination" once the deque is empty.
                    val destId =
                        if (backStack.isEmpty()) 0 else backStack.peekLast()
                    // Forward the system back operation to the Navigator (2 = destination popped)
                    this@LavaFragmentNavigator.dispatchOnNavigatorNavigated(destId, 2)
                }

                // Re-shows the new top fragment, pairing with the onHiddenChanged(true) that
                // navigation sends to the page it covers.
                val fragments = fragmentManager.fragments
                if (fragments.isNotEmpty()) {
                    fragments.last().onHiddenChanged(false)
                }
            }
        }
    }

    override fun onActive() {
        fragmentManager.addOnBackStackChangedListener(backStackListener)
    }

    override fun onInactive() {
        fragmentManager.removeOnBackStackChangedListener(backStackListener)
    }

    override fun popBackStack(): Boolean {
        if (backStack.isEmpty()) {
            return false
        }
        if (fragmentManager.isStateSaved) {
            Log.i(TAG, "Ignoring popBackStack() call: FragmentManager has already" +
                " saved its state")
            return false
        }
        // At the root the manager has nothing to pop, yet the deque still drops its top and false
        // is returned.
        val popped = if (fragmentManager.backStackEntryCount > 0) {
            fragmentManager.popBackStack()
            true
        } else {
            false
        }
        backStack.removeLast()
        val destId =
            if (backStack.isEmpty()) 0 else backStack.peekLast()
        // Pop through the Navigator to provide a common integration point
        dispatchOnNavigatorNavigated(destId, 2)
        return popped
    }

    override fun createDestination(): FragmentNavigator.Destination {
        return FragmentDeepLinkDestination(this, linkRouter)
    }

    /**
     * Falls back to the numeric id when it is not a resource, e.g. 42 gives "42".
     */
    private fun getDestinationName(@IdRes destinationId: Int): String {
        return try {
            context.resources.getResourceName(destinationId)
        } catch (e: Resources.NotFoundException) {
            destinationId.toString()
        }
    }

    override fun navigate(
        destination: FragmentNavigator.Destination,
        args: Bundle?,
        navOptions: NavOptions?
    ) {
        if (fragmentManager.isStateSaved) {
            Log.i(TAG, "Ignoring navigate() call: FragmentManager has already" +
                " saved its state")
            return
        }
        Log.i("deepLink", "$this navigate() call: FragmentManager added, $destination")

        val frag = destination.createFragment(args)
        val ft = fragmentManager.beginTransaction()

        val destId = destination.id

        // Climbs to the outermost parent. Only that graph's start destination gets
        // pendingArguments, and only once.
        var root = destination as NavDestination?
        while (root?.parent != null) {
            root = root.parent
        }
        if (root is NavGraph && destId == root.startDestination && pendingArguments != null) {
            // Start destination, set arguments
            frag.arguments = pendingArguments
            pendingArguments = null
        }

        // -1 means unset. If any one is set, the rest become 0, e.g. only enter set gives (enter,
        // 0, 0, 0).
        var enterAnim = navOptions?.enterAnim ?: -1
        var exitAnim = navOptions?.exitAnim ?: -1
        var popEnterAnim = navOptions?.popEnterAnim ?: -1
        var popExitAnim = navOptions?.popExitAnim ?: -1
        if (enterAnim != -1 || exitAnim != -1 || popEnterAnim != -1 || popExitAnim != -1) {
            enterAnim = if (enterAnim != -1) enterAnim else 0
            exitAnim = if (exitAnim != -1) exitAnim else 0
            popEnterAnim = if (popEnterAnim != -1) popEnterAnim else 0
            popExitAnim = if (popExitAnim != -1) popExitAnim else 0
            ft.setCustomAnimations(enterAnim, exitAnim, popEnterAnim, popExitAnim)
        }

        val fragments = fragmentManager.fragments
        var sharedElements: Array<Pair<View, String>>? = null
        if (fragments.isNotEmpty()) {
            // Shared elements are taken from the current top before it is hidden.
            val frag = fragments.last()
            if (frag is TransitionProvider) {
                sharedElements = (frag as TransitionProvider).getSharedElements(destId)
            }
            frag.onHiddenChanged(true)
        }

        // The tag is the destination id string; LavaHostFragment finds fragments by it.
        ft.add(containerId, frag, destId.toString())
        if (sharedElements != null) {
            for (entry in sharedElements) {
                ft.addSharedElement(entry.first!!, entry.second!!)
            }
        }

        val initialNavigation = backStack.isEmpty()
        // Single top applies only when the same destination is already on top of a non-empty
        // deque.
        val isSingleTopReplacement = navOptions != null && !initialNavigation &&
            navOptions.shouldLaunchSingleTop() && backStack.peekLast() == destId

        val isAdded: Boolean = when {
            initialNavigation -> {
                true
            }
            navOptions?.shouldClearTask() == true -> {
                true
            }
            isSingleTopReplacement -> {
                // Single Top means we only want one instance on the back stack
                if (backStack.size > 1) {
                    // If the Fragment to be replaced is on the FragmentManager's
                    // back stack, a simple replace() isn't enough so we
                    // remove it from the back stack and put our replacement
                    // on the back stack in its place
                    fragmentManager.popBackStack()
                    ft.addToBackStack(getDestinationName(destId))
                    backStackCounter++
                } else {
                    val current = fragmentManager.findFragmentByTag(destId.toString())
                    if (current != null) {
                        ft.remove(current)
                    }
                }
                // The id is already on top of the deque, so it is not added again.
                false
            }
            else -> {
                // Each back-stack entry added here is matched by one counter step, so the listener
                // ignores it.
                ft.addToBackStack(getDestinationName(destId))
                backStackCounter++
                true
            }
        }

        ft.setReorderingAllowed(true)
        ft.commit()

        if (isAdded) {
            // This destination is new in the back stack so we indicate
            // to the host Activity that we added an entry to the Fragment
            // back stack and store it at the end of our list so that
            // popBackStack() properly handles synthetically generated
            // entries (from the fragment back stack) and our own explicit
            // navigate() calls
            backStack.add(destId)
        }
        // Notify listeners through the Navigator (1 = destination added, 0 = back stack unchanged)
        dispatchOnNavigatorNavigated(destId, if (isAdded) 1 else 0)
    }

    override fun onSaveState(): Bundle? {
        val b = Bundle()
        // Ids are saved bottom to top; restore appends them in the same order.
        val backStack = IntArray(this.backStack.size)
        var index = 0
        for (id in this.backStack) {
            backStack[index++] = id
        }
        b.putIntArray(KEY_BACK_STACK_IDS, backStack)
        Logger.debug("deepLink", "$this onSaveState $backStack")
        return b
    }

    override fun onRestoreState(savedState: Bundle) {
        val backStack = savedState.getIntArray(KEY_BACK_STACK_IDS)
        if (backStack != null) {
            for (destId in backStack) {
                this.backStack.add(destId)
            }
        }
        Logger.debug("deepLink", "$this onRestoreState $backStack")
    }

    fun setPendingArguments(pendingArguments: Bundle?) {
        this.pendingArguments = pendingArguments
    }

    companion object {
        private const val TAG = "FragmentNavigator"
        private const val KEY_BACK_STACK_IDS = "androidx-nav-fragment:navigator:backStackIds"
    }

}
