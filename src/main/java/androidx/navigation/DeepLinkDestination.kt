/*
 * Registers deep links for a plain NavDestination, such as a graph, in both NavDestination's
 * reflected link list and the shared DeepLinkRouter, so the router can resolve those links too.
 */
package androidx.navigation

import java.lang.reflect.Field

class DeepLinkDestination(
    navigator: Navigator<out NavDestination>,
    private val linkRouter: DeepLinkRouter
) : NavDestination(navigator) {

    companion object {
        private val deepLinkField: Field

        init {
            val fieldName = "f"
            val clazz = NavDestination::class.java
            val field = clazz.getDeclaredField(fieldName)
            field.isAccessible = true
            deepLinkField = field
        }
    }

    override fun addDeepLink(uriPattern: String) {
        var deepLinks: java.util.ArrayList<DeepLink>? =
            deepLinkField.get(this) as java.util.ArrayList<DeepLink>?
        if (deepLinks == null) {
            // A list created here is stored back so the next addDeepLink finds it instead of
            // replacing it.
            deepLinks = java.util.ArrayList()
            deepLinkField.set(this, deepLinks)
        }
        val link = DeepLink(uriPattern)
        deepLinks.add(link)
        linkRouter.addLink(link, this)
    }


}
