/*
 * Keeps MutableLiveData objects in a least-recently-used cache keyed by strings such as
 * "channel_<id>" and "user_<id>", and also holds shared LiveData lists for users, tracks,
 * playlists, albums and artists. Because userLiveData is observed forever from startup, the
 * current user is always reachable under its own key.
 */
package com.aldenor.android.bach.common.repository

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer
import android.util.LruCache
import com.aldenor.android.bach.common.db.Album
import com.aldenor.android.bach.common.db.ArtistEntity
import com.aldenor.android.bach.common.db.PlaylistEntity
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.db.User

/**
 * With LruCache's default size of one per entry, this keeps at most 3000 LiveData objects and
 * drops the least recently used one when that is exceeded.
 */
object LiveDataCache : LruCache<String, MutableLiveData<*>>(3000) {

    val userLiveData = MutableLiveData<User>()
    val tracksLive = MutableLiveData<ArrayList<Track>>()

    val cachedTracksLive = MutableLiveData<ArrayList<Track>>()
    val playlistsLive = MutableLiveData<ArrayList<PlaylistEntity>>()
    val albumsLive = MutableLiveData<ArrayList<Album>>()

    val feedItemsLive = MutableLiveData<ArrayList<ArtistEntity>>()
    val artistsLive = MutableLiveData<ArrayList<ArtistEntity>>()

    init {
        // observeForever needs no lifecycle, so UserInfoObserver stays registered for as long as
        // the process runs.
        userLiveData.observeForever(UserInfoObserver)
    }

    /**
     * The cast is unchecked: the caller must ask for the type that was stored under the key, or a
     * ClassCastException comes later when the value is read.
     */
    fun <T> getLiveData(key: String): MutableLiveData<T>? {
        return get(key) as MutableLiveData<T>?
    }

    fun getUserLiveData(uid: String): MutableLiveData<User>? {
        return getLiveData("user_$uid")
    }

    private object UserInfoObserver : Observer<User> {
        private var lastKey: String? = null

        override fun onChanged(user: User?) {
            user?.apply {
                // Each new user value files the shared userLiveData under that user's key, and
                // the key of the user it held before no longer leads to it.
                val key = "user_${user.id}"
                // The identity check leaves alone an old key that now holds some other LiveData.
                // For example, after user A then user B, "user_A" is removed only if it still
                // points at userLiveData.
                lastKey?.takeIf { it != key && LiveDataCache.get(it) === LiveDataCache.userLiveData }
                        ?.let { LiveDataCache.remove(it) }
                lastKey = key
                LiveDataCache.put(key, LiveDataCache.userLiveData)
            }
        }
    }

}
