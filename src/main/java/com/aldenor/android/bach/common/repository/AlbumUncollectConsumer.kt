package com.aldenor.android.bach.common.repository

import com.aldenor.android.bach.common.base.CommonDataManager
import com.aldenor.android.bach.user.account.AccountManager
import com.aldenor.android.common.extensions.update
import io.reactivex.functions.Consumer

internal object AlbumUncollectConsumer : Consumer<ArrayList<Long>> {
    override fun accept(t: ArrayList<Long>) {
        // Removes each returned id as a string; an empty list removes nothing, but the count below
        // still drops once.
        CommonDataManager.dbLazy.removeUserAlbums(t.map { it.toString() }, AccountManager.userId)
        val userLiveData = LiveDataCache.getUserLiveData(AccountManager.userId)
        userLiveData?.update(AlbumUncollectCountDecrementer)
    }
}
