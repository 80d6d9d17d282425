/*
 * Gives listeners a dismiss callback that does nothing unless overridden.
 */
package com.aldenor.android.bach.user.account.listener

import com.aldenor.android.common.RequestToken

interface BaseListener {
    fun dismiss(id: RequestToken = RequestToken.empty) {
    }
}
