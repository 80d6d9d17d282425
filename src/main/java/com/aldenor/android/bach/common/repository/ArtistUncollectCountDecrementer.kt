/*
 * Takes one from a user's artist collection count; posted after an artist uncollect.
 */
package com.aldenor.android.bach.common.repository

import com.aldenor.android.bach.common.db.User

internal object ArtistUncollectCountDecrementer : (User) -> Unit {
    override fun invoke(p1: User) {
        p1.countArtistCollection = p1.countArtistCollection - 1
    }
}
