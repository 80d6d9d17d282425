// Stand-in for androidx.navigation.NavigatorProvider of the Navigation library (not served on Maven Central).
package androidx.navigation

/** Navigators by name; a class's name is its @Navigator.Name. */
open class NavigatorProvider {
    private val navigators = LinkedHashMap<String, Navigator<out NavDestination>>()

    internal val all: Map<String, Navigator<out NavDestination>> get() = navigators

    fun <T : Navigator<*>> getNavigator(navigatorClass: Class<T>): T = getNavigator(nameOf(navigatorClass))

    @Suppress("UNCHECKED_CAST")
    fun <T : Navigator<*>> getNavigator(name: String): T =
        navigators[name] as T? ?: throw IllegalStateException("Could not find Navigator with name \"$name\"")

    fun addNavigator(navigator: Navigator<out NavDestination>): Navigator<out NavDestination>? =
        addNavigator(nameOf(navigator.javaClass), navigator)

    /**
     * The name is stored without the validity check that the library's provider makes on it.
     */
    open fun addNavigator(name: String, navigator: Navigator<out NavDestination>): Navigator<out NavDestination>? =
        navigators.put(name, navigator)

    private fun nameOf(navigatorClass: Class<*>): String =
        navigatorClass.getAnnotation(Navigator.Name::class.java)?.value
            ?: throw IllegalArgumentException("No @Navigator.Name annotation found for ${navigatorClass.simpleName}")
}
