package com.aldenor.android.bach.common.repository

import com.aldenor.android.bach.common.base.CommonDataManager
import com.aldenor.android.bach.user.account.AccountManager
import com.aldenor.android.common.extensions.update
import io.reactivex.functions.Consumer

internal object ArtistUncollectConsumer : Consumer<List<Long>?> {
    override fun accept(t: List<Long>?) {
        // Requires a non-null list: null makes the !! throw before the database or the count is
        // touched.
        CommonDataManager.artistDb.removeUserArtists(t!!.map { it.toString() }, AccountManager.userId)
        val userLiveData = LiveDataCache.getUserLiveData(AccountManager.userId)
        userLiveData?.update(ArtistUncollectCountDecrementer)
    }
}
