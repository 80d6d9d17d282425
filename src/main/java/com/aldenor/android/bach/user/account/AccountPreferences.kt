/*
 * Wraps a private SharedPreferences file that holds the last logged-in uid and caller-named
 * boolean flags. Every setter writes through apply(), which returns before the write reaches disk.
 */
package com.aldenor.android.bach.user.account

import android.content.Context
import android.content.SharedPreferences
import com.aldenor.android.bach.common.base.CommonDataManager

class AccountPreferences(context: Context) : CommonDataManager() {
    private val preferenceName: String = "account_share_preference"
    private val preferences: SharedPreferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)

    fun setLoginUid(uid: Long) {
        val editor = preferences.edit()
        editor.putLong(KEY_LAST_LOGIN_UID, uid)
        editor.apply()
    }

    fun getLoginUid(): Long {
        // Returns 0 when no uid has been stored yet.
        return preferences.getLong(KEY_LAST_LOGIN_UID, 0)
    }

    /**
     * Callers choose the key, so it must not reuse KEY_LAST_LOGIN_UID, which holds a Long.
     */
    fun setBoolean(key: String, value: Boolean) {
        val editor = preferences.edit()
        editor.putBoolean(key, value)
        editor.apply()
    }

    fun getBoolean(key: String, default: Boolean): Boolean {
        return preferences.getBoolean(key, default)
    }

    companion object {
        const val KEY_LAST_LOGIN_UID = "user_account_login_uid"
    }
}
