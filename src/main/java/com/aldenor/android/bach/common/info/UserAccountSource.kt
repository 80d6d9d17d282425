/*
 * The two kinds of source a user account can have: mobile or Facebook.
 */
package com.aldenor.android.bach.common.info

public enum class UserAccountSource {
    MOBILE,
    FACEBOOK
}
