/*
 * Maps registered deep links to their destinations and resolves a Uri by scanning every link. It
 * returns the matched destination, or null, along with the Uri's query parameters as string
 * arguments.
 */
package androidx.navigation

import android.net.Uri
import android.os.Bundle

class DeepLinkRouter {
    private val links = HashMap<DeepLink, NavDestination>()

    fun addLink(link: DeepLink, dest: NavDestination) {
        // An equal link replaces the earlier destination.
        links[link] = dest
    }

    fun findDestination(uri: Uri): Pair<NavDestination?, Bundle> {
        var destination: NavDestination? = null
        val bundle = Bundle()
        for ((deepLink, nav) in links) {
            if (deepLink.matchesUri(uri)) {
                val queryParams = uri.queryParameterNames
                for (param in queryParams) {
                    bundle.putString(param, uri.getQueryParameter(param))
                }
                // With several matches, the last one in the map's iteration order is kept.
                destination = nav
            }
        }
        return Pair(destination, bundle)
    }
}
