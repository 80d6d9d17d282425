/*
 * Checks the deep-link lookup. Links added to destinations of a navigator built with the router
 * are found by router.findDestination. It returns the matching destination with a Bundle of the
 * URI's query parameters, or a null destination when nothing matches.
 */
package androidx.navigation

import android.net.Uri
import android.support.v4.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeepLinkRouterTest {

    @Test
    fun deepLinkOfADestinationLeadsToItWithTheQueryAsArguments() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val router = DeepLinkRouter()
        val navigator = LavaFragmentNavigator(activity, activity.supportFragmentManager, 1, router)
        val playlist = navigator.createDestination().apply { id = 11 }
        val artist = navigator.createDestination().apply { id = 12 }
        playlist.addDeepLink("lava://playlist/detail")
        artist.addDeepLink("lava://artist")

        val uri = Uri.parse("lava://playlist/detail?playlist_id=7&from=push")
        // The pair destructures into destination and arguments. Query values come back as strings,
        // so playlist_id is "7" rather than 7.
        val (destination, args) = router.findDestination(uri)
        assertSame(playlist, destination)
        assertEquals("7", args.getString("playlist_id"))
        assertEquals("push", args.getString("from"))
        // the link is also in the destination's own list, where the controller matches intents
        assertSame(playlist, playlist.matchDeepLink(uri)?.first)

        // These are three misses: a different path, the same path under another scheme, and a port
        // on an otherwise matching host. Each gives a null destination.
        assertNull(router.findDestination(Uri.parse("lava://playlist/other")).first)
        assertNull(router.findDestination(Uri.parse("https://playlist/detail")).first)
        assertNull(router.findDestination(Uri.parse("lava://artist:8080")).first)
    }
}
