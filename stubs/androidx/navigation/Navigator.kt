// Stand-in for androidx.navigation.Navigator of the Navigation library (android.arch.navigation 1.0 for support
// Fragments; not served on Maven Central). Only the members the app calls.
package androidx.navigation

import android.os.Bundle

/** Navigates to destinations of one kind; tells its listeners how each navigation changed its back stack. */
abstract class Navigator<D : NavDestination> {

    /** The name under which a navigator is registered in a [NavigatorProvider] (and its graph tag). */
    @Retention(AnnotationRetention.RUNTIME)
    @Target(AnnotationTarget.CLASS)
    annotation class Name(val value: String)

    interface OnNavigatorNavigatedListener {
        /** [backStackEffect]: 0 back stack unchanged, 1 destination added, 2 destination popped. */
        fun onNavigatorNavigated(navigator: Navigator<*>, destId: Int, backStackEffect: Int)
    }

    private val listeners = ArrayList<OnNavigatorNavigatedListener>()

    abstract fun createDestination(): D

    abstract fun navigate(destination: D, args: Bundle?, navOptions: NavOptions?)

    abstract fun popBackStack(): Boolean

    open fun onSaveState(): Bundle? = null

    open fun onRestoreState(savedState: Bundle) {}

    /** Called when the first listener is added. */
    open fun onActive() {}

    /** Called when the last listener is removed. */
    open fun onInactive() {}

    fun addOnNavigatorNavigatedListener(listener: OnNavigatorNavigatedListener) {
        if (listeners.contains(listener)) return
        listeners.add(listener)
        if (listeners.size == 1) onActive()
    }

    fun removeOnNavigatorNavigatedListener(listener: OnNavigatorNavigatedListener) {
        if (listeners.remove(listener) && listeners.isEmpty()) onInactive()
    }

    fun dispatchOnNavigatorNavigated(destId: Int, backStackEffect: Int) {
        for (listener in ArrayList(listeners)) {
            listener.onNavigatorNavigated(this, destId, backStackEffect)
        }
    }

    companion object {
        const val BACK_STACK_UNCHANGED = 0
        const val BACK_STACK_DESTINATION_ADDED = 1
        const val BACK_STACK_DESTINATION_POPPED = 2
    }
}
