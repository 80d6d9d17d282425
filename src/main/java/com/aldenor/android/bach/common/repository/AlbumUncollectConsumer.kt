/*
 * Runs on each list of uncollected album ids: removes them, as strings, from the current user's
 * albums, then posts one decrement per list, whatever its length, if user live data is returned.
 */
package com.aldenor.android.bach.common.repository

import com.aldenor.android.bach.common.base.CommonDataManager
import com.aldenor.android.bach.user.account.AccountManager
import io.reactivex.functions.Consumer

internal object AlbumUncollectConsumer : Consumer<ArrayList<Long>> {
    override fun accept(t: ArrayList<Long>) {
        CommonDataManager.albumDao.removeUserAlbums(t.map { it.toString() }, AccountManager.getUserId())
        val userLiveData = LiveDataCache.getUserLiveData(AccountManager.getUserId())
        userLiveData?.postUpdate(AlbumUncollectCountDecrementer)
    }
}
