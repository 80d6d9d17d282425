/*
 * Lets types optionally supply a description, which defaults to null.
 */
package com.aldenor.android.bach.common.share

interface Describable {
    fun describe(): String? = null
}
