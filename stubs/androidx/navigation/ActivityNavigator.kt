// Stand-in for the ActivityNavigator of the Navigation library (not served on Maven Central): graph destinations
// that are activities (<activity android:name>) start by intent, the arguments bundle as its extras.
package androidx.navigation

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle

@Navigator.Name("activity")
open class ActivityNavigator(private val context: Context) : Navigator<ActivityNavigator.Destination>() {

    open class Destination(navigator: Navigator<out Destination>) : NavDestination(navigator) {
        var intent: Intent? = null

        fun setComponentName(name: ComponentName) {
            intent = (intent ?: Intent()).setComponent(name)
        }
    }

    override fun createDestination(): Destination = Destination(this)

    /** The activity is on its own back stack: the graph's back stack is left unchanged. */
    override fun navigate(destination: Destination, args: Bundle?, navOptions: NavOptions?) {
        val intent = Intent(destination.intent ?: throw IllegalStateException("no activity for destination ${destination.id}"))
        if (args != null) intent.putExtras(args)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (navOptions != null && navOptions.shouldLaunchSingleTop()) intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        context.startActivity(intent)
    }

    override fun popBackStack(): Boolean = false
}
