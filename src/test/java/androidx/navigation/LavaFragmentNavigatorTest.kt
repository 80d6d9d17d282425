/*
 * Drives LavaFragmentNavigator through a real NavController under Robolectric. Each host call
 * builds a new controller, navigator and three-page graph over the activity's single fragment
 * manager, and fragments are looked up with their destination id as the tag. The tests check
 * adding over the start page, single-top replacement, and system back and controller pops staying
 * in step. They also check that arguments reach a reopened start page and that the back stack
 * survives saveState followed by restoreState.
 */
package androidx.navigation

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.FrameLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The navigator under a NavController, as LavaHostFragment joins them. */
@RunWith(RobolectricTestRunner::class)
class LavaFragmentNavigatorTest {
    private lateinit var activity: FragmentActivity
    private val containerId = View.generateViewId()

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The navigator commits its fragments into this frame, so the frame's id must equal
        // containerId.
        activity.setContentView(FrameLayout(activity).apply { id = containerId })
    }

    private fun host(saved: Bundle? = null): NavController {
        val controller = NavController(activity)
        // The state is restored before setGraph, so the graph rebuilds the saved stack instead of
        // opening the start page. A null bundle gives a fresh start on page 1.
        controller.restoreState(saved)
        val navigator = LavaFragmentNavigator(activity, activity.supportFragmentManager, containerId, DeepLinkRouter())
        controller.navigatorProvider.addNavigator(navigator)
        val graph = controller.navigatorProvider.getNavigator<NavGraphNavigator>("navigation").createDestination()
        graph.id = 100
        // Pages 1, 2 and 3 all show a plain Fragment, and page 1 is the start destination.
        for (id in 1..3) {
            graph.addDestination(navigator.createDestination().also { it.id = id; it.fragmentClass = Fragment::class.java })
        }
        graph.startDestination = 1
        controller.setGraph(graph)
        return controller
    }

    /**
     * Pending transactions are executed first, so a fragment that was committed but not yet run is
     * still found by its tag.
     */
    private fun fragment(id: Int) = activity.supportFragmentManager.run {
        executePendingTransactions()
        findFragmentByTag(id.toString())
    }

    @Test
    fun navigatesByAddingAndPopsWithBackAndThroughTheController() {
        val controller = host()
        val fm = activity.supportFragmentManager
        assertNotNull(fragment(1))
        assertEquals(0, fm.backStackEntryCount)

        controller.navigate(2)
        assertNotNull(fragment(2))
        assertNotNull(fragment(1)) // added over the start page, not replacing it
        assertEquals(1, fm.backStackEntryCount)

        val second = fragment(2)
        // Single-top navigation to the page already on top swaps in a new fragment instance. It
        // adds no back-stack entry, so the count stays at 1.
        controller.navigate(2, null, NavOptions(launchSingleTop = true))
        assertNotSame(second, fragment(2))
        assertEquals(1, fm.backStackEntryCount)

        controller.navigate(3)
        assertNotNull(fragment(3))
        assertEquals(2, fm.backStackEntryCount)
        assertEquals(3, controller.currentDestination?.id)

        // system back pops the fragment manager; the navigator follows
        activity.onBackPressed()
        assertNull(fragment(3))
        assertEquals(2, controller.currentDestination?.id)

        // Popping through the controller returns true and removes the fragment manager's last
        // entry, leaving 0 entries with page 1 current.
        assertEquals(true, controller.popBackStack())
        assertNull(fragment(2))
        assertEquals(1, controller.currentDestination?.id)
        assertEquals(0, fm.backStackEntryCount)
    }

    @Test
    fun theStartPageOpenedAgainKeepsItsArguments() {
        val controller = host()
        controller.navigate(2)
        // The start page is navigated to again, this time with arguments, and the fragment under
        // tag "1" carries them.
        controller.navigate(1, Bundle().apply { putString("artist_id", "1001") })
        assertEquals("1001", fragment(1)!!.arguments?.getString("artist_id"))
    }

    @Test
    fun backStackIdsComeBackAfterRestore() {
        val controller = host()
        controller.navigate(2)
        controller.navigate(3)
        // This call only flushes pending transactions before the state is saved.
        fragment(3)
        // a new controller and navigator over the same fragment manager, as after recreation
        val restored = host(controller.saveState())
        assertEquals(3, restored.currentDestination?.id)
        // Popping the restored controller removes fragment 3 from the shared manager. This shows
        // the new navigator recovered which fragment belongs to each entry.
        assertEquals(true, restored.popBackStack())
        assertNull(fragment(3))
        assertEquals(2, restored.currentDestination?.id)
    }
}
