/*
 * Wraps a Kotlin lambda as a Runnable so a Handler can post it.
 */
package com.aldenor.android.common.arch

internal class ActionRunnable(private val action: () -> Unit) : Runnable {
    override fun run() {
        action()
    }
}
