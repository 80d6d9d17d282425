// Stand-in for androidx.navigation.fragment.NavHostFragment of the Navigation library (not served on Maven Central).
package androidx.navigation.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.navigation.FragmentNavigator
import androidx.navigation.NavController
import androidx.navigation.NavHost
import androidx.navigation.Navigation
import androidx.navigation.Navigator

/**
 * A fragment holding a [NavController] over its graph. Its view is a container with the fragment's own id, into
 * which the navigator from [createFragmentNavigator] adds the destinations' fragments.
 */
abstract class NavHostFragment : Fragment(), NavHost {
    private var controller: NavController? = null
    private var graphId = 0

    override val navController: NavController
        get() = controller ?: throw IllegalStateException("NavController is not available before onCreate()")

    /** Before onCreate the graph is kept for it; afterwards it replaces the current one. */
    fun setGraph(graphResId: Int) {
        graphId = graphResId
        controller?.setGraph(graphResId)
    }

    protected abstract fun createFragmentNavigator(): Navigator<out FragmentNavigator.Destination>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val navController = NavController(requireContext())
        controller = navController
        navController.navigatorProvider.addNavigator(createFragmentNavigator())
        if (savedInstanceState != null) {
            graphId = savedInstanceState.getInt(KEY_GRAPH_ID, graphId)
            navController.restoreState(savedInstanceState.getBundle(KEY_NAV_CONTROLLER_STATE))
        }
        if (graphId != 0) navController.setGraph(graphId)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).also { it.id = id }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Navigation.setViewNavController(view, navController)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (graphId != 0) outState.putInt(KEY_GRAPH_ID, graphId)
        controller?.saveState()?.let { outState.putBundle(KEY_NAV_CONTROLLER_STATE, it) }
    }

    companion object {
        private const val KEY_GRAPH_ID = "android-support-nav:fragment:graphId"
        private const val KEY_NAV_CONTROLLER_STATE = "android-support-nav:fragment:navControllerState"

        /** The controller of the nearest NavHostFragment among [fragment] and its parents, else of its view. */
        @JvmStatic
        fun findNavController(fragment: Fragment): NavController {
            var current: Fragment? = fragment
            while (current != null) {
                if (current is NavHostFragment) return current.navController
                current = current.parentFragment
            }
            val view = fragment.view ?: throw IllegalStateException("Fragment $fragment does not have a NavController set")
            return Navigation.findNavController(view)
        }
    }
}
