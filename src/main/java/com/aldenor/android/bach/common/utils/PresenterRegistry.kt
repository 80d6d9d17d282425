package com.aldenor.android.bach.common.utils

import java.lang.ref.WeakReference

/**
 * Presenters that registered themselves, held weakly so a finished page is not kept alive.
 */
object PresenterRegistry {
    private val presenters = ArrayList<WeakReference<Any>>()

    @Synchronized
    fun register(presenter: Any) {
        presenters.removeAll { it.get() == null || it.get() === presenter }
        presenters.add(WeakReference(presenter))
    }
}
