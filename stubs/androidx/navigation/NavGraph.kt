// Stand-in for androidx.navigation.NavGraph and NavGraphNavigator of the Navigation library (not served on Maven Central).
package androidx.navigation

import android.net.Uri
import android.os.Bundle
import android.util.SparseArray

/** A destination holding other destinations; navigating to it navigates to its start destination. */
open class NavGraph(navigator: Navigator<out NavGraph>) : NavDestination(navigator), Iterable<NavDestination> {
    private val nodes = SparseArray<NavDestination>()
    var startDestination: Int = 0

    fun addDestination(node: NavDestination) {
        require(node.id != 0) { "Destinations must have an id" }
        node.parent = this
        nodes.put(node.id, node)
    }

    /** The destination with [resId] in this graph or in a graph nested in it. */
    fun findNode(resId: Int): NavDestination? {
        nodes.get(resId)?.let { return it }
        for (node in this) {
            if (node is NavGraph) node.findNode(resId)?.let { return it }
        }
        return null
    }

    override fun matchDeepLink(uri: Uri): Pair<NavDestination, Bundle>? {
        super.matchDeepLink(uri)?.let { return it }
        for (node in this) {
            node.matchDeepLink(uri)?.let { return it }
        }
        return null
    }

    override fun iterator(): Iterator<NavDestination> =
        (0 until nodes.size()).map { nodes.valueAt(it) }.iterator()
}

@Navigator.Name("navigation")
class NavGraphNavigator : Navigator<NavGraph>() {
    override fun createDestination(): NavGraph = NavGraph(this)

    /** A graph without a start destination (none of its pages given yet) shows nothing. */
    override fun navigate(destination: NavGraph, args: Bundle?, navOptions: NavOptions?) {
        if (destination.startDestination == 0) return
        val start = destination.findNode(destination.startDestination)
            ?: throw IllegalArgumentException("navigation destination ${destination.startDestination} is not in the graph")
        start.navigate(args, navOptions)
    }

    override fun popBackStack(): Boolean = false
}
