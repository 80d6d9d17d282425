/*
 * Holds an Int result code paired with a User that may be null.
 */
package com.aldenor.android.bach.user.account.event

import com.aldenor.android.bach.common.db.User

class AccountResult(val code:Int, val user:User?) {
    companion object {
    }
}
