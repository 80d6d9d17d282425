/*
 * Routes share requests to per-platform handlers bound to one Activity or Fragment, and passes
 * their outcomes on to a caller-supplied listener together with a logging event. The host and the
 * listener are held only through weak references, so the manager never keeps either alive. Once
 * the host is gone, share quietly does nothing. Handlers are built lazily on first use and cached
 * by platform ordinal, and the manager installs itself as each handler's listener. Activity
 * results reach the handlers through dispatchActivityResult, called either on one manager or on
 * the companion, which walks every manager it has created.
 */
package com.aldenor.android.bach.common.share

import android.app.Activity
import android.content.Intent
import android.support.v4.app.Fragment
import android.util.SparseArray
import com.aldenor.android.bach.common.datalog.datalogevents.GroupShareEvent
import com.aldenor.android.bach.common.share.content.FileContent
import com.aldenor.android.bach.common.share.content.ImageContent
import com.aldenor.android.bach.common.share.content.LinkContent
import com.aldenor.android.bach.common.share.content.TextContent
import com.bytedance.common.utility.Logger
import java.lang.ref.WeakReference
import java.util.LinkedList

class ShareManager : ShareListener {

    /**
     * Constructors are private, so instances come from create, which also registers them for
     * companion-level result dispatch.
     */
    private constructor(host: Activity) {
        this.host = WeakReference<Any>(host)
    }

    private constructor(host: Fragment) {
        this.host = WeakReference<Any>(host)
    }

    /**
     * Keyed by Platform ordinal, and OS and WhatsApp share the single slot stored under OS.
     */
    private val handlers = SparseArray<ShareHandler2>()
    private var callback : WeakReference<ShareListener>? = null
    /**
     * One event object is reused for every outcome. Each callback overwrites status and
     * share_platform before passing the same instance on.
     */
    private val logEvent = GroupShareEvent()
    private lateinit var host : WeakReference<Any>

    fun setCallback(callback: ShareListener) {
        this.callback = WeakReference(callback)
    }

    /**
     * Throws UnsupportedOperationException for a platform with no handler. Throws
     * IllegalStateException for an unknown content type, or for a host that is neither Activity
     * nor Fragment.
     */
    fun share(shareData: ShareContent, platform: Platform) {
        val host = this.host.get() ?: return
        val handler = when (platform) {

            Platform.Instagramp -> {
                handlers.get(Platform.Instagramp.ordinal, null) as InstagramShareHandler?
                        ?: when (host) {
                            is Activity -> InstagramShareHandler(host)
                            is Fragment -> InstagramShareHandler(host)
                            else -> throw IllegalStateException("Unsupport host")
                        }
                        .also {
                            handlers.put(Platform.Instagramp.ordinal, it)
                        }

            }

            // Example: a WhatsApp share looks up key Platform.OS.ordinal. The first call builds an
            // IntentShareHandler and stores it there, so a later OS share reuses that same
            // instance.
            Platform.OS,
            Platform.WhatsApp -> {
                handlers.get(Platform.OS.ordinal, null) as IntentShareHandler?
                        ?: when (host) {
                            is Activity -> IntentShareHandler(host)
                            is Fragment -> IntentShareHandler(host)
                            else -> throw IllegalStateException("Unsupport host")
                        }
                        .also {
                            handlers.put(Platform.OS.ordinal, it)
                        }
            }

            Platform.Facebook -> {
                handlers.get(Platform.Facebook.ordinal, null) as FacebookShareHandler?
                        ?: when (host) {
                            is Activity -> FacebookShareHandler(host)
                            is Fragment -> FacebookShareHandler(host)
                            else -> throw IllegalStateException("Unsupport host")
                        }
                        .also {
                            handlers.put(Platform.Facebook.ordinal, it)
                        }
            }

            Platform.CopyLink -> {
                handlers.get(Platform.CopyLink.ordinal, null) as ClipboardShareHandler?
                        ?: when (host) {
                            is Activity -> ClipboardShareHandler(host)
                            is Fragment -> ClipboardShareHandler(host)
                            else -> throw IllegalStateException("Unsupport host")
                        }
                        .also {
                            handlers.put(Platform.CopyLink.ordinal, it)
                        }
            }

            else -> throw UnsupportedOperationException("Unsupport platform")
        }.also {
            // Reassigned on every call, so a cached handler always reports back to this manager.
            it.callback = this
        }

        // The runtime type picks the matching share overload, because the handler exposes one
        // overload per content class.
        when (shareData) {

            is LinkContent -> {
                handler.share(shareData)
            }

            is TextContent -> {
                handler.share(shareData)
            }

            is ImageContent -> {
                handler.share(shareData)
            }

            is FileContent -> {
                handler.share(shareData)
            }

            else -> throw IllegalStateException("Unsupport content type")
        }
    }

    override fun onShareComplete(platform: Platform) {
        val listener = callback?.get()

        // The platform name is lowercased for the log, so Facebook becomes facebook. The event
        // reaches the listener before the outcome-specific callback. If the listener has been
        // collected, the fields are still updated but nothing is delivered.
        logEvent.status = "success"
        logEvent.share_platform = "${platform.name.toLowerCase()}"
        listener?.onEvent(logEvent)
        listener?.onShareComplete(platform)
    }

    override fun onShareCancel(platform: Platform) {

        logEvent.status = "canceled"
        logEvent.share_platform = "${platform.name.toLowerCase()}"

        val listener = callback?.get()
        listener?.onEvent(logEvent)
        listener?.onShareCancel(platform)
    }

    override fun onShareError(platform: Platform, e: Exception?) {

        logEvent.status = "failed"
        logEvent.share_platform = "${platform.name.toLowerCase()}"

        val listener = callback?.get()
        listener?.onEvent(logEvent)
        listener?.onShareError(platform, e)
    }

    fun dispatchActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // Every cached handler receives each result whatever its requestCode, since the manager
        // itself does no filtering.
        for (index in 0 until handlers.size()) {

            val key = handlers.keyAt(index)
            handlers.get(key, null)?.onActivityResult(requestCode, resultCode, data)
        }
    }

    companion object {

        /**
         * Weak references to every manager made by create. Entries are pruned only by the
         * companion dispatchActivityResult.
         */
        private val instances = LinkedList<WeakReference<ShareManager>>()

        fun create(context: Activity): ShareManager {

            return ShareManager(context).also {

                instances.add(WeakReference(it))
            }
        }

        fun create(fragment: Fragment): ShareManager {

            return ShareManager(fragment).also {

                instances.add(WeakReference(it))

                // Counts the managers whose host is still reachable, logged next to the raw list
                // size.
                var count = 0
                instances.forEach {
                    if (it.get()?.host?.get() != null) {
                        count += 1
                    }
                }

                Logger.b("ShareManager", "managers: ${instances.size}, $count")
            }
        }

        /**
         * Forwards the result to every manager still reachable, then rebuilds the list from just
         * those, dropping entries whose manager was collected.
         */
        fun dispatchActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

            // Managers that have been collected are dropped from the list
            val healthManagers = ArrayList<WeakReference<ShareManager>>()
            instances.forEach {

                it.get()?.run {

                    dispatchActivityResult(requestCode, resultCode, data)
                    healthManagers.add(it)
                }
            }

            instances.clear()
            instances.addAll(healthManagers)
        }
    }
}
