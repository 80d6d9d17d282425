/*
 * Gives fragments from LavaFragmentNavigator.createDestination a deep link hook. Each pattern is
 * appended to NavDestination's reflected link list and registered with the navigator's
 * DeepLinkRouter.
 */
package androidx.navigation

import androidx.navigation.FragmentNavigator
import java.lang.reflect.Field

class FragmentDeepLinkDestination(
    navigator: Navigator<out FragmentNavigator.Destination>,
    private val linkRouter: DeepLinkRouter
) :
    FragmentNavigator.Destination(navigator) {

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
            // A fresh list is written back into the field, or later patterns would be lost.
            deepLinks = java.util.ArrayList()
            deepLinkField.set(this, deepLinks)
        }
        val link = DeepLink(uriPattern)
        deepLinks.add(link)
        // Registration happens as each pattern is added, so the router only knows links added so
        // far.
        linkRouter.addLink(link, this)
    }

}
