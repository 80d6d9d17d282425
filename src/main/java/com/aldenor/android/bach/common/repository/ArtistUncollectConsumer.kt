/*
 * Runs on each uncollect result: removes the listed artist ids from the current user's artists,
 * posts one count decrement if user live data is returned, then republishes the user's artists.
 * The list must be non-null, as it is asserted with !!.
 */
package com.aldenor.android.bach.common.repository

import com.aldenor.android.bach.common.base.CommonDataManager
import com.aldenor.android.bach.user.account.AccountManager
import io.reactivex.functions.Consumer

internal object ArtistUncollectConsumer : Consumer<List<Long>?> {
    override fun accept(t: List<Long>?) {
        CommonDataManager.artistDao.removeUserArtists(t!!.map { it.toString() }, AccountManager.getUserId())
        val userLiveData = LiveDataCache.getUserLiveData(AccountManager.getUserId())
        userLiveData?.postUpdate(ArtistUncollectCountDecrementer)
        // The collected artists' list (Collected → Artists) is read again.
        LiveDataCache.artistsLive.setOrPost(ArrayList(CommonDataManager.artistDao.findArtistsByOwner(AccountManager.getUserId())))
    }
}
