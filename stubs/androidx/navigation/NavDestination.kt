// Stand-in for androidx.navigation.NavDestination of the Navigation library (not served on Maven Central).
package androidx.navigation

import android.net.Uri
import android.os.Bundle
import android.util.SparseArray
import java.util.ArrayDeque

/** One node of a navigation graph: an id, default arguments, actions and deep links. */
open class NavDestination(val navigator: Navigator<out NavDestination>) {
    var id: Int = 0
    var label: CharSequence? = null
    var parent: NavGraph? = null
        internal set
    val defaultArguments = Bundle()
    private val actions = SparseArray<NavAction>()

    /** The deep links. The app's deep-link destinations reach this list by reflection under the name "f". */
    private var f: ArrayList<NavDeepLink>? = null

    fun addDefaultArguments(args: Bundle) {
        defaultArguments.putAll(args)
    }

    open fun addDeepLink(uriPattern: String) {
        val links = f ?: ArrayList<NavDeepLink>().also { f = it }
        links.add(NavDeepLink(uriPattern))
    }

    /** This destination and the arguments of its first deep link that matches [uri], or null. */
    open fun matchDeepLink(uri: Uri): Pair<NavDestination, Bundle>? {
        for (link in f ?: return null) {
            val args = link.getMatchingArguments(uri) ?: continue
            return Pair(this, args)
        }
        return null
    }

    fun putAction(actionId: Int, action: NavAction) {
        actions.put(actionId, action)
    }

    /** The action of this destination, else of the graphs around it. */
    fun getAction(actionId: Int): NavAction? = actions.get(actionId) ?: parent?.getAction(actionId)

    /**
     * The ids that lead from the outermost graph to this destination. A destination that is its graph's start
     * is left out, since navigating to the graph reaches it.
     */
    fun buildDeepLinkIds(): IntArray {
        val ids = ArrayDeque<Int>()
        var current: NavDestination? = this
        while (current != null) {
            val graph = current.parent
            if (graph == null || graph.startDestination != current.id) ids.addFirst(current.id)
            current = graph
        }
        return ids.toIntArray()
    }

    /** Navigates here through this destination's navigator, the arguments laid over the default ones. */
    fun navigate(args: Bundle?, navOptions: NavOptions?) {
        val merged = if (args == null && defaultArguments.isEmpty) null
        else Bundle(defaultArguments).apply { if (args != null) putAll(args) }
        @Suppress("UNCHECKED_CAST")
        (navigator as Navigator<NavDestination>).navigate(this, merged, navOptions)
    }
}
