/*
 * Declares the Room database over fifteen entity classes with nine DAO accessors, and keeps one
 * process-wide instance in the companion, which getDatabase creates lazily under double-checked
 * locking.
 */
package com.aldenor.android.bach.common.db

import android.arch.persistence.room.Database
import android.arch.persistence.room.Room
import android.arch.persistence.room.RoomDatabase
import android.content.Context
import android.util.Log

/**
 * With fallbackToDestructiveMigration, changing this version without a registered migration makes
 * Room drop and recreate the tables, losing stored rows.
 */
@Database(entities = [User::class, PlaylistEntity::class, Album::class,FeedEntity::class, Track::class, ArtistEntity::class,
    AlbumArtist::class, TrackPlaylist::class, Media::class, TrackArtistEntity::class, GroupUserLinkEntity::class, ChannelEntity::class, ChartEntity::class, OwnerVibe::class,
    PlayingListEntity::class],
        version = 16)
abstract class LavaDatabase : RoomDatabase() {
    abstract fun userDao(): UserDao
    abstract fun playlistDao(): PlaylistDao
    abstract fun albumDao(): AlbumDao
    abstract fun artistDao(): ArtistDao
    abstract fun trackDao(): TrackDao
    abstract fun channelDao(): ChannelDao
    abstract fun ownerVibeDao():OwnerVibeDao
    abstract fun playerMediaDao(): PlayerMediaDao
    abstract fun playingListDao(): PlayingListDao

    companion object {
        /**
         * Volatile so a thread that skips the synchronized block still sees the fully built
         * instance.
         */
        @Volatile
        private var sInstance: LavaDatabase? = null
        private var LOCK = Any()
        /**
         * Replaces the cached instance without taking the lock; passing null makes the next
         * getDatabase build a new database.
         */
        fun setInstance(instance:LavaDatabase?) {
            this.sInstance = instance

        }
        fun getInstance():LavaDatabase? {
            return sInstance;
        }
        fun getLock():Any { return  this.LOCK }

        fun getDatabase(context: Context): LavaDatabase {
            if(getInstance() == null) {
                synchronized(getLock()) {
                    if(getInstance() == null) {
                        val file = context.getDatabasePath("lava_database.db")

                        val path = file.absolutePath
                        Log.d("LavaDatabase",path)

                        // allowMainThreadQueries lets DAO calls run on the UI thread instead of
                        // throwing.
                        setInstance(Room.databaseBuilder(context, LavaDatabase::class.java, path)
                        .allowMainThreadQueries()
                        .fallbackToDestructiveMigration()
                        .build()
                    )
        }
            }
            }
            return getInstance()!!
        }
    }
}
