// Stand-in for androidx.navigation.NavHost of the Navigation library (not served on Maven Central).
package androidx.navigation

/** Something that holds a [NavController]: a host fragment or an activity. */
interface NavHost {
    val navController: NavController
}
