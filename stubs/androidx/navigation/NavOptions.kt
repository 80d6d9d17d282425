// Stand-in for androidx.navigation.NavOptions of the Navigation library (not served on Maven Central).
package androidx.navigation

/** Options of one navigation, read from an action's attributes. An animation of -1 is unset. */
class NavOptions(
    private val launchSingleTop: Boolean = false,
    private val clearTask: Boolean = false,
    val popUpTo: Int = 0,
    val isPopUpToInclusive: Boolean = false,
    val enterAnim: Int = -1,
    val exitAnim: Int = -1,
    val popEnterAnim: Int = -1,
    val popExitAnim: Int = -1
) {
    fun shouldLaunchSingleTop(): Boolean = launchSingleTop

    fun shouldClearTask(): Boolean = clearTask
}

/** Stand-in for androidx.navigation.NavAction: where an action id leads, and how. */
class NavAction(val destinationId: Int, var navOptions: NavOptions? = null)
