/*
 * Flow types; goToSetPassword passes QUICK_LOGIN by its enum name.
 */
package com.aldenor.android.bach.user.account

enum class UserAction(name: String) {
    REGISTER("REGISTER"),
    QUICK_LOGIN("QUICK_LOGIN"),
    RESET_PASSWORD("RESET_PASSWORD")
}
