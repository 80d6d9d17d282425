/*
 * Lists three platform constants whose names are lowercase, as name() returns them.
 */
package com.aldenor.android.bach.common

enum class Platform {
    facebook,
    phone,
    google
}
