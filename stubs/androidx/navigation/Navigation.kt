// Stand-in for androidx.navigation.Navigation of the Navigation library (not served on Maven Central).
package androidx.navigation

import android.view.View
import java.util.WeakHashMap

/** Finds the [NavController] of a view: the one set on it or on a view around it. */
object Navigation {
    private val controllers = WeakHashMap<View, NavController>()

    @JvmStatic
    fun findNavController(view: View): NavController {
        var current: View? = view
        while (current != null) {
            controllers[current]?.let { return it }
            current = current.parent as? View
        }
        throw IllegalStateException("View $view does not have a NavController set")
    }

    @JvmStatic
    fun setViewNavController(view: View, controller: NavController?) {
        if (controller == null) controllers.remove(view) else controllers[view] = controller
    }
}
