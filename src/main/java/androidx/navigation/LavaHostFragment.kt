/*
 * Hosts the navigation graph using a LavaFragmentNavigator that shares this fragment's
 * DeepLinkRouter, so every destination's deep links are registered in one place. Arguments set
 * before creation go to the navigator for the start fragment, and onCreate forwards any deep link
 * Intent they carry. navigateToDeepLink resolves a Uri through the router. It opens other pages by
 * navigation and gives the start page new arguments in place. The fragment listens to its
 * navigator to toggle the bottom bar, and it logs tab enter and stay events when it is hidden or
 * shown.
 */
package androidx.navigation

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.navigation.FragmentNavigator
import androidx.navigation.fragment.NavHostFragment
import com.aldenor.android.bach.R
import com.aldenor.android.bach.app.MainActivity
import com.aldenor.android.bach.common.datalog.datalogevents.EnterTabEvent
import com.aldenor.android.bach.common.datalog.datalogevents.StayTabEvent
import com.aldenor.android.bach.common.datalog.logger.DataLogger
import com.aldenor.android.bach.common.datalog.paramenum.TabNameEnum
import com.aldenor.android.common.arch.AbsBaseFragment
import com.aldenor.android.common.router.SceneState

open class LavaHostFragment : NavHostFragment(), Navigator.OnNavigatorNavigatedListener {
    private var tabName: TabNameEnum? = null
    private var pageLogger: DataLogger? = null
    /**
     * Time of the last hide or show, used to measure how long the tab stayed visible.
     */
    private var lastVisibleTime: Long = 0
    private var pendingArguments: Bundle? = null
    /**
     * Shared with every destination the navigator creates, so their addDeepLink calls fill it.
     */
    private val linkRouter = DeepLinkRouter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        pendingArguments?.let {
            val intent = it.getParcelable<Intent>("android-support-nav:controller:deepLinkIntent")
            if (intent != null) {
                // Copies all pending arguments into the intent's extras before the controller sees
                // it.
                intent!!.putExtras(it)
                // The start destination was shown with these arguments already; a link to another
                // page opens it over the start.
                if (linkRouter.findDestination(intent.data!!).first?.id != navController.graph.startDestination) {
                    navController.handleDeepLink(intent)
                }
                // Cleared only once an intent was found, so that deep link is forwarded at most
                // once.
                pendingArguments = null
            }
        }
    }

    override fun createFragmentNavigator(): Navigator<out FragmentNavigator.Destination> {
        val navigator = LavaFragmentNavigator(requireContext(), childFragmentManager, id, linkRouter)
        // The navigator attaches these to the start destination's fragment, then drops them.
        navigator.setPendingArguments(pendingArguments)
        navigator.addOnNavigatorNavigatedListener(this)
        return navigator
    }

    override fun onNavigatorNavigated(navigator: Navigator<*>, destId: Int, flags: Int) {
        // These three pages cover the bottom bar; every other page shows it.
        val bottomSheet = when (destId) {
            R.id.editPlaylistFragment, R.id.navigation_comment, R.id.playlistDetailFragment -> true
            else -> false
        }

        // Only a MainActivity host has a bottom bar to toggle; the flags are not consulted.
        if (activity is MainActivity) {
            (activity as? MainActivity)?.setBottomBarVisible(!bottomSheet)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun navigateToDeepLink(uri: Uri, sceneState: SceneState): Boolean {
        val result = linkRouter.findDestination(uri)
        // With no matching link, the method returns false without navigating.
        result.first?.let { destination ->
            val bundle = result.second.also {
                // The caller's scene state travels with the query arguments under "from_page".
                it.putParcelable("from_page", sceneState)
            }
            // The last id from buildDeepLinkIds() is looked up in the controller and navigated to.
            val startDestination: Int = destination.buildDeepLinkIds().last()
            if (destination.id != navController.graph.startDestination) {
                val argFragment = navController.findDestination(startDestination)
                if (argFragment != null) {
                    // The bundle is passed with no NavOptions; true only when the controller knows
                    // the id.
                    argFragment.navigate(bundle, null)
                    return true
                }
                return false
            } else {
                // The start page is already shown, so its fragment, found by the destination-id
                // tag that LavaFragmentNavigator gives it, gets the new arguments instead of a
                // second copy.
                destination.addDefaultArguments(bundle)
                val fragment = childFragmentManager.findFragmentByTag(destination.id.toString())
                // Fragments of any other type fall through to false.
                if (fragment is AbsBaseFragment) {
                    fragment.onNewArguments(bundle, sceneState)

                    return true
                }
            }
        }
        return false
    }

    override fun onHiddenChanged(hidden: Boolean) {
        tabName?.let {
            val logger = pageLogger
            if (hidden) {
                // Example: shown at 10000 ms and hidden at 13500 ms logs a stay of 3500 ms.
                val duration = System.currentTimeMillis() - lastVisibleTime
                if (logger != null) {
                    logger.logData(StayTabEvent(it, duration))
                }
            } else {
                if (logger != null) {
                    logger.logData(EnterTabEvent(it))
                }
            }
            // Reset on both hide and show, so each stay is measured from the latest change.
            lastVisibleTime = System.currentTimeMillis()
        }

        // The child manager is only used while added; the top child gets the same hidden state.
        if (isAdded) {
            val fragments = childFragmentManager.fragments
            if (fragments.isNotEmpty()) {
                fragments.last().onHiddenChanged(hidden)
            }
        }
    }

    /**
     * Must run before createFragmentNavigator for the navigator to receive these arguments.
     */
    fun setPendingArguments(pendingArguments: Bundle?) {
        this.pendingArguments = pendingArguments
    }
}
