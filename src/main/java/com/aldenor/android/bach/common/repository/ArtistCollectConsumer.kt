/*
 * Runs on each collected artist id: adds it to the current user's artists, posts a count increment
 * if the cache returns user live data, then republishes every artist the user owns into the shared
 * artists live data.
 */
package com.aldenor.android.bach.common.repository

import com.aldenor.android.bach.common.base.CommonDataManager
import com.aldenor.android.bach.user.account.AccountManager
import io.reactivex.functions.Consumer

internal object ArtistCollectConsumer : Consumer<Long> {
    override fun accept(id: Long) {
        CommonDataManager.artistDao.addUserArtists(
            ids = listOf(id.toString()),
            uid = AccountManager.getUserId()
        )
        val userLiveData = LiveDataCache.getUserLiveData(AccountManager.getUserId())
        userLiveData?.postUpdate(ArtistCollectCountIncrementer)
        // The collected artists' list (Collected → Artists) is read again.
        LiveDataCache.artistsLive.setOrPost(ArrayList(CommonDataManager.artistDao.findArtistsByOwner(AccountManager.getUserId())))
    }
}
