/*
 * Navigates from a SceneHost to a navigation destination id and adds the host's current SceneState
 * to the arguments. The destination controller depends on what the host is: a Fragment, a NavHost,
 * or a FragmentActivity whose primary navigation fragment is a NavHostFragment. If none of these
 * applies, or navigation throws, the request goes to one GlobalRouter registered on the companion
 * and shared by all instances. If no router is registered at that point, the request is only
 * logged and dropped.
 */
package com.aldenor.android.common.router

import android.os.Bundle
import android.support.annotation.IdRes
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.util.Log
import androidx.navigation.NavHost
import androidx.navigation.fragment.NavHostFragment

class Navigator2 constructor(private val host: SceneHost) {

    companion object {
        /**
         * Shared by every Navigator2. A later register replaces the earlier router, and unregister
         * clears it only when the currently registered listener is passed.
         */
        private var globalRouter: GlobalRouter? = null

        fun register(listener: GlobalRouter) {
            globalRouter = listener
        }

        /**
         * Identity comparison, so a stale listener unregistering late cannot remove a newer router
         * registered after it.
         */
        fun unregister(listener: GlobalRouter) {
            if (globalRouter === listener) {
                globalRouter = null
            }
        }
    }

    private var enabled = false

    fun enable() {
        enabled = true
    }

    fun disable() {
        enabled = false
    }

    /**
     * When state is null the host's current state is used, so the destination always receives an
     * origin under "from_page".
     */
    fun navigate(@IdRes id: Int, bundle: Bundle? = null, state: SceneState? = null) {
        // A caller's bundle is written to directly, so the "from_page" entry also appears in the
        // caller's own Bundle object.
        val arguments = bundle ?: Bundle()
        val from = state ?: host.getCurrentState()
        try {
            arguments.putParcelable("from_page", from)
            if (host is Fragment) {
                NavHostFragment.findNavController(host).navigate(id, arguments)
            } else if (host is NavHost) {
                host.navController.navigate(id, arguments)
            } else if (host is FragmentActivity) {
                // Only the primary navigation fragment is consulted; other NavHostFragments in the
                // activity are ignored.
                val fragment = host.supportFragmentManager.primaryNavigationFragment
                if (fragment is NavHostFragment) {
                    fragment.navController.navigate(id, arguments)
                } else {
                    Log.w("Navigation", "navigate error, try to tell global router")
                    globalRouter?.route(host, id, arguments, from)
                }
            } else {
                // No navigation controller reachable from this host
                Log.w("Navigation", "navigate error, try to tell global router")
                globalRouter?.route(host, id, arguments, from)
            }
        } catch (e: Exception) {
            Log.e("Navigation", "navigate error, try to tell global router", e)
            globalRouter?.route(host, id, arguments, from)
        }
    }

    interface GlobalRouter {
        fun route(host: SceneHost, id: Int, bundle: Bundle?, state: SceneState?)
    }
}
