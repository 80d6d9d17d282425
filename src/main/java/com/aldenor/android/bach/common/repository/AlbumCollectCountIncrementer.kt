/*
 * Adds one to a user's album collection count; posted after an album collect.
 */
package com.aldenor.android.bach.common.repository

import com.aldenor.android.bach.common.db.User

internal object AlbumCollectCountIncrementer : (User) -> Unit {
    override fun invoke(p1: User) {
        p1.countAlbumCollection = p1.countAlbumCollection + 1
    }
}
