// Stand-in for androidx.navigation.NavDeepLink of the Navigation library (not served on Maven Central).
package androidx.navigation

import android.net.Uri
import android.os.Bundle
import java.util.regex.Pattern

/**
 * A uri pattern such as "lava://playlist/{id}": each {name} matches one path segment and becomes a string
 * argument; ".*" matches anything.
 */
open class NavDeepLink(uriPattern: String) {
    private val argNames = ArrayList<String>()
    private val pattern: Pattern

    init {
        val regex = StringBuilder("^")
        val matcher = Pattern.compile("\\{(.+?)\\}").matcher(uriPattern)
        var last = 0
        while (matcher.find()) {
            regex.append(literal(uriPattern.substring(last, matcher.start()))).append("([^/?#]+)")
            argNames.add(matcher.group(1)!!)
            last = matcher.end()
        }
        regex.append(literal(uriPattern.substring(last))).append("$")
        pattern = Pattern.compile(regex.toString())
    }

    private fun literal(text: String): String =
        text.split(".*").joinToString(".*") { if (it.isEmpty()) "" else Pattern.quote(it) }

    open fun matches(deepLink: Uri): Boolean = pattern.matcher(deepLink.toString()).matches()

    open fun getMatchingArguments(deepLink: Uri): Bundle? {
        val matcher = pattern.matcher(deepLink.toString())
        if (!matcher.matches()) return null
        val args = Bundle()
        argNames.forEachIndexed { i, name -> args.putString(name, Uri.decode(matcher.group(i + 1))) }
        return args
    }
}
