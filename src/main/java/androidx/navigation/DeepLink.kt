/*
 * Parses a deep link pattern whose matching ignores the query. Scheme, host, path and port must
 * equal those of the given Uri, and the query parameters become string arguments. Equality and
 * hash come from the parsed Uri, so equal patterns collapse into one DeepLinkRouter key.
 */
package androidx.navigation

import android.net.Uri
import android.os.Bundle

class DeepLink(uriPattern: String) : NavDeepLink(uriPattern) {

    private val uri: Uri = Uri.parse(uriPattern)

    override fun matches(deepLink: Uri): Boolean {
        return uri.scheme == deepLink.scheme
                && uri.host == deepLink.host
                && uri.path == deepLink.path
                && uri.port == deepLink.port
    }

    override fun getMatchingArguments(deepLink: Uri): Bundle? {
        if (!matches(deepLink)) return null
        val arguments = Bundle()
        val queryParams = deepLink.queryParameterNames
        for (param in queryParams) {
            // Each value is stored as a String, so a numeric query value arrives as text; for a
            // repeated name getQueryParameter yields only its first value.
            arguments.putString(param, deepLink.getQueryParameter(param))
        }
        return arguments
    }

    override fun equals(other: Any?): Boolean {
        return other is DeepLink && this.uri == other.uri
    }

    fun matchesUri(uri: Uri): Boolean {
        return matches(uri)
    }


    override fun hashCode(): Int {
        return uri.hashCode()
    }
}
