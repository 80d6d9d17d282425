// Stand-in for androidx.navigation.NavInflater of the Navigation library (not served on Maven Central).
package androidx.navigation

import android.content.ComponentName
import android.content.Context
import android.content.res.XmlResourceParser
import android.os.Bundle
import android.support.v4.app.Fragment
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

/**
 * Reads a res/navigation graph. Each element is created by the navigator registered under its tag
 * ("navigation", "fragment", "activity"); android:id, android:name, android:label, app:startDestination are read, and the
 * children <argument android:name android:defaultValue app:argType>, <deepLink app:uri> and
 * <action android:id app:destination app:launchSingleTop app:clearTask app:popUpTo app:popUpToInclusive app:*Anim>.
 */
class NavInflater(private val context: Context, private val navigatorProvider: NavigatorProvider) {

    fun inflate(graphResId: Int): NavGraph {
        val parser = context.resources.getXml(graphResId)
        try {
            var type = parser.next()
            while (type != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) type = parser.next()
            if (type != XmlPullParser.START_TAG) throw XmlPullParserException("No start tag found")
            return inflate(parser) as? NavGraph
                ?: throw IllegalArgumentException("Root element of the navigation resource must be <navigation>")
        } finally {
            parser.close()
        }
    }

    private fun inflate(parser: XmlResourceParser): NavDestination {
        val destination = navigatorProvider.getNavigator<Navigator<*>>(parser.name).createDestination()
        for (i in 0 until parser.attributeCount) {
            // Attributes are matched by their local name whatever their namespace, unlike the
            // library, which reads them as styled attributes of the android and app namespaces.
            when (parser.getAttributeName(i)) {
                "id" -> destination.id = parser.getAttributeResourceValue(i, 0)
                "label" -> destination.label = parser.getAttributeValue(i)
                "startDestination" -> (destination as? NavGraph)?.startDestination = parser.getAttributeResourceValue(i, 0)
                "name" -> if (destination is ActivityNavigator.Destination) {
                    // Only android:name is taken for an activity destination; the library's
                    // activity destination also reads its action, data and targetPackage
                    // attributes, which this stub ignores.
                    destination.setComponentName(ComponentName(context, className(parser.getAttributeValue(i))))
                } else (destination as? FragmentNavigator.Destination)?.fragmentClass =
                    Class.forName(className(parser.getAttributeValue(i)), true, context.classLoader)
                        .asSubclass(Fragment::class.java)
            }
        }
        val depth = parser.depth
        while (true) {
            val type = parser.next()
            if (type == XmlPullParser.END_DOCUMENT || (type == XmlPullParser.END_TAG && parser.depth <= depth)) break
            if (type != XmlPullParser.START_TAG || parser.depth != depth + 1) continue
            when (parser.name) {
                "argument" -> destination.addDefaultArguments(argument(parser))
                "deepLink" -> attribute(parser, "uri")?.let { destination.addDeepLink(it) }
                "action" -> action(destination, parser)
                else -> (destination as? NavGraph)?.addDestination(inflate(parser))
            }
        }
        return destination
    }

    private fun className(name: String) = if (name.startsWith(".")) context.packageName + name else name

    private fun attribute(parser: XmlResourceParser, name: String): String? =
        (0 until parser.attributeCount).firstOrNull { parser.getAttributeName(it) == name }?.let { parser.getAttributeValue(it) }

    private fun argument(parser: XmlResourceParser): Bundle {
        val args = Bundle()
        val name = attribute(parser, "name") ?: return args
        val value = attribute(parser, "defaultValue") ?: return args
        when (attribute(parser, "argType") ?: attribute(parser, "type")) {
            "integer" -> args.putInt(name, value.toInt())
            "long" -> args.putLong(name, value.removeSuffix("L").toLong())
            "float" -> args.putFloat(name, value.toFloat())
            "boolean" -> args.putBoolean(name, value.toBoolean())
            else -> args.putString(name, value)
        }
        return args
    }

    private fun action(destination: NavDestination, parser: XmlResourceParser) {
        var id = 0
        var destId = 0
        var singleTop = false
        var clearTask = false
        var popUpTo = 0
        var inclusive = false
        val anims = intArrayOf(-1, -1, -1, -1)
        for (i in 0 until parser.attributeCount) {
            when (parser.getAttributeName(i)) {
                "id" -> id = parser.getAttributeResourceValue(i, 0)
                "destination" -> destId = parser.getAttributeResourceValue(i, 0)
                "launchSingleTop" -> singleTop = parser.getAttributeBooleanValue(i, false)
                "clearTask" -> clearTask = parser.getAttributeBooleanValue(i, false)
                "popUpTo" -> popUpTo = parser.getAttributeResourceValue(i, 0)
                "popUpToInclusive" -> inclusive = parser.getAttributeBooleanValue(i, false)
                "enterAnim" -> anims[0] = parser.getAttributeResourceValue(i, -1)
                "exitAnim" -> anims[1] = parser.getAttributeResourceValue(i, -1)
                "popEnterAnim" -> anims[2] = parser.getAttributeResourceValue(i, -1)
                "popExitAnim" -> anims[3] = parser.getAttributeResourceValue(i, -1)
            }
        }
        val options = NavOptions(singleTop, clearTask, popUpTo, inclusive, anims[0], anims[1], anims[2], anims[3])
        destination.putAction(id, NavAction(destId, options))
    }
}
