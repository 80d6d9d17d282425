// Stand-in for the ActivityNavigator of the Navigation library (not served on Maven Central): only the
// destination type, which the app's ActivityDeepLinkDestination extends.
package androidx.navigation

abstract class ActivityNavigator : Navigator<ActivityNavigator.Destination>() {
    open class Destination(navigator: Navigator<out Destination>) : NavDestination(navigator)
}
