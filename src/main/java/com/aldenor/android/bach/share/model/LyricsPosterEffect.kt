/*
 * Pairs an integer effect type with a string effect name and has no behaviour of its own.
 */
package com.aldenor.android.bach.share.model

class LyricsPosterEffect(
    val effectType: Int,
    val effectName: String
) {

}
