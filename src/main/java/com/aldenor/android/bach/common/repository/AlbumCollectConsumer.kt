/*
 * Runs on each collected album id: adds it as a string to the current user's albums, then posts a
 * count increment if the cache returns user live data.
 */
package com.aldenor.android.bach.common.repository

import com.aldenor.android.bach.common.base.CommonDataManager
import com.aldenor.android.bach.user.account.AccountManager
import io.reactivex.functions.Consumer

internal object AlbumCollectConsumer : Consumer<Long> {
    override fun accept(t: Long) {
        CommonDataManager.albumDao.addUserAlbums(
            listOf(t.toString()),
            AccountManager.getUserId()
        )
        val userLiveData = LiveDataCache.getUserLiveData(AccountManager.getUserId())
        userLiveData?.postUpdate(AlbumCollectCountIncrementer)
    }
}
