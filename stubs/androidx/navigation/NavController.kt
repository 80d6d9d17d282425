// Stand-in for androidx.navigation.NavController of the Navigation library (not served on Maven Central).
package androidx.navigation

import android.content.Context
import android.content.Intent
import android.os.Bundle
import java.util.ArrayDeque

/**
 * Holds a graph and the back stack of its destinations; navigation goes through the destinations' navigators,
 * whose navigated events keep the back stack.
 */
open class NavController(val context: Context) {
    private val backStack = ArrayDeque<NavDestination>()
    private var currentGraph: NavGraph? = null
    private var restoredState: Bundle? = null

    private val onNavigated = object : Navigator.OnNavigatorNavigatedListener {
        override fun onNavigatorNavigated(navigator: Navigator<*>, destId: Int, backStackEffect: Int) {
            if (backStackEffect == Navigator.BACK_STACK_DESTINATION_POPPED) {
                while (backStack.isNotEmpty() && backStack.peekLast().id != destId) backStack.removeLast()
                return
            }
            val destination = findDestination(destId) ?: return
            if (backStackEffect == Navigator.BACK_STACK_UNCHANGED && backStack.isNotEmpty()) backStack.removeLast()
            backStack.add(destination)
        }
    }

    val navigatorProvider: NavigatorProvider = object : NavigatorProvider() {
        override fun addNavigator(name: String, navigator: Navigator<out NavDestination>): Navigator<out NavDestination>? {
            val previous = super.addNavigator(name, navigator)
            previous?.removeOnNavigatorNavigatedListener(onNavigated)
            navigator.addOnNavigatorNavigatedListener(onNavigated)
            return previous
        }
    }

    init {
        navigatorProvider.addNavigator(NavGraphNavigator())
        navigatorProvider.addNavigator(ActivityNavigator(context))
    }

    val graph: NavGraph
        get() = currentGraph ?: throw IllegalStateException("You must call setGraph() before calling getGraph()")

    val currentDestination: NavDestination? get() = backStack.peekLast()

    val navInflater: NavInflater get() = NavInflater(context, navigatorProvider)

    fun setGraph(graphResId: Int) = setGraph(navInflater.inflate(graphResId))

    /** Restores the saved navigators and back stack if there are any, else navigates to the start destination. */
    fun setGraph(graph: NavGraph) {
        currentGraph = graph
        backStack.clear()
        restoredState?.let { state ->
            restoredState = null
            val navigatorStates = state.getBundle(KEY_NAVIGATOR_STATE)
            navigatorStates?.keySet()?.forEach { name ->
                navigatorProvider.getNavigator<Navigator<*>>(name).onRestoreState(navigatorStates.getBundle(name)!!)
            }
            state.getIntArray(KEY_BACK_STACK_IDS)?.forEach { id -> findDestination(id)?.let { backStack.add(it) } }
        }
        if (backStack.isEmpty()) graph.navigate(null, null)
    }

    fun findDestination(destinationId: Int): NavDestination? {
        val graph = currentGraph ?: return null
        return if (graph.id == destinationId) graph else graph.findNode(destinationId)
    }

    fun navigate(resId: Int) = navigate(resId, null)

    fun navigate(resId: Int, args: Bundle?) = navigate(resId, args, null)

    /** [resId] is an action of the current destination (or of its graphs) or a destination id. */
    fun navigate(resId: Int, args: Bundle?, navOptions: NavOptions?) {
        val action = (backStack.peekLast() ?: graph).getAction(resId)
        val destId = action?.destinationId ?: resId
        val options = navOptions ?: action?.navOptions
        val destination = findDestination(destId)
            ?: throw IllegalArgumentException("navigation destination $destId is unknown to this NavController")
        // The action's clearTask option is never applied here; the library clears the back stack
        // for it, while this stub acts only on popUpTo.
        if (options != null && options.popUpTo != 0) popBackStack(options.popUpTo, options.isPopUpToInclusive)
        destination.navigate(args, options)
    }

    /** Navigates to the destination whose deep link matches the intent's data; the intent rides in the arguments. */
    fun handleDeepLink(intent: Intent?): Boolean {
        // Only the intent's data uri is matched, and its destination is navigated to directly; the
        // library also reads a deep-link ids extra and rebuilds the path through the parent
        // graphs.
        val uri = intent?.data ?: return false
        val (destination, args) = currentGraph?.matchDeepLink(uri) ?: return false
        args.putParcelable(KEY_DEEP_LINK_INTENT, intent)
        destination.navigate(args, null)
        return true
    }

    fun popBackStack(): Boolean = backStack.isNotEmpty() && popBackStack(backStack.peekLast().id, true)

    /** Pops down to the topmost [destinationId], and it too when [inclusive]. False if nothing was popped. */
    fun popBackStack(destinationId: Int, inclusive: Boolean): Boolean {
        val index = backStack.indexOfLast { it.id == destinationId }
        if (index < 0) return false
        val keep = if (inclusive) index else index + 1
        var popped = false
        while (backStack.size > keep) {
            val size = backStack.size
            if (!backStack.peekLast().navigator.popBackStack()) break
            popped = true
            if (backStack.size == size) backStack.removeLast()
        }
        return popped
    }

    /**
     * With one destination left this returns false, whereas the library then starts the start
     * destination of the parent graph in a new task.
     */
    fun navigateUp(): Boolean = backStack.size > 1 && popBackStack()

    fun saveState(): Bundle? {
        val navigatorStates = Bundle()
        for ((name, navigator) in navigatorProvider.all) {
            navigator.onSaveState()?.let { navigatorStates.putBundle(name, it) }
        }
        return Bundle().apply {
            putBundle(KEY_NAVIGATOR_STATE, navigatorStates)
            putIntArray(KEY_BACK_STACK_IDS, backStack.map { it.id }.toIntArray())
        }
    }

    /** Kept until the next setGraph, which applies it. */
    fun restoreState(navState: Bundle?) {
        restoredState = navState
    }

    companion object {
        const val KEY_DEEP_LINK_INTENT = "android-support-nav:controller:deepLinkIntent"
        private const val KEY_NAVIGATOR_STATE = "android-support-nav:controller:navigatorState"
        private const val KEY_BACK_STACK_IDS = "android-support-nav:controller:backStackIds"
    }
}
