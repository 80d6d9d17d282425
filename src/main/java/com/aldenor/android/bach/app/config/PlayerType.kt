package com.aldenor.android.bach.app.config

/**
 * The player the app opens with; the stored value is the ordinal.
 */
enum class PlayerType {
    Immersion
}
