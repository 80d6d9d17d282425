// Stand-in for the FragmentNavigator of the Navigation library (not served on Maven Central), under the package
// the app names. The app brings its own fragment navigators (LavaFragmentNavigator and the tabs' one), so only the
// destination type is here.
package androidx.navigation

import android.os.Bundle
import android.support.v4.app.Fragment

abstract class FragmentNavigator : Navigator<FragmentNavigator.Destination>() {

    /** A destination shown by a fragment of [fragmentClass] (android:name in the graph). */
    open class Destination(navigator: Navigator<out Destination>) : NavDestination(navigator) {
        var fragmentClass: Class<out Fragment>? = null

        fun createFragment(args: Bundle?): Fragment {
            val type = fragmentClass ?: throw IllegalStateException("fragment class not set on destination $id")
            return type.newInstance().also { if (args != null) it.arguments = args }
        }
    }
}
