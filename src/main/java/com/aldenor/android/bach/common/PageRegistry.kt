/*
 * Holds the app's named Page constants in a companion object, so they are reached as
 * PageRegistry.xxxPage without an instance. Each Page is built from a name and, where given, a
 * Scene, and entries without a scene rely on Page's own defaults. Some names are reused by several
 * entries. Private entries can be referenced only inside this class.
 */
package com.aldenor.android.bach.common

import com.aldenor.android.common.router.Page
import com.aldenor.android.common.router.Scene

/**
 * Only companion members are declared, so an instance of the class carries no state.
 */
class PageRegistry {
    companion object {
        val vibesPage = Page("vibes", scene = Scene.Vibe)
        val discoveryPage = Page("discovery", scene = Scene.Discovery)
        /**
         * Personalized, channel and chart pages share Scene.Channel while keeping distinct names.
         */
        val personalizedPage = Page("personalized", scene = Scene.Channel)
        val channelPage = Page("channel", scene = Scene.Channel)
        val chartPage = Page("chart", scene = Scene.Channel)
        val searchPage = Page("search", scene = Scene.Search)
        /**
         * Unlike searchPage, this entry is built without a scene.
         */
        val searchDetailPage = Page("search_detail")
        val recentPlayPage = Page("recent_play", scene = Scene.Recently)
        val myCollectionPage = Page("my_collection", scene = Scene.Favorite)
        val downloadPage = Page("download", scene = Scene.Download)
        /**
         * Same scene as downloadPage.
         */
        private val downloadServicePage = Page("download_service", scene = Scene.Download)
        val playlistPage = Page("playlist")
        private val playlistDetailPage = Page("playlist_detail")
        val albumPage = Page("album")
        private val albumDetailPage = Page("album_detail")
        val artistPage = Page("artist")
        val playingCommentPage = Page("playing_comment")
        val commentDetailPage = Page("comment_detail")
        val relatedPage = Page("related")
        private val artistProfilePage = Page("artist_profile")
        val artistAlbumPage = Page("artist_album")
        val artistHotSongPage = Page("artist_hot_song")
        /**
         * Pages built with only a name take the defaults that Page defines.
         */
        private val myPlaylistPage = Page("my_playlist")

        private val listManagementPage = Page("list_management")
        /**
         * The manage...Page pages below are built with the same arguments as the private
         * listManagementPage.
         */
        val managePlaylistPage = Page("list_management")
        val manageRecentlyPage = Page("list_management")
        val manageFavoritePage = Page("list_management")
        val manageAlbumPage = Page("list_management")
        val manageHotTrackPage = Page("list_management")
        val manageRecommendTrackPage = Page("list_management")
        val manageDownloadPage = Page("list_management")
        val manageLocalPage = Page("list_management")
        val editPlaylistPage = Page("edit_playlist")
        /**
         * Local shares Scene.Download with the download pages under its own name.
         */
        val localPage = Page("local", scene = Scene.Download)
        val splashPage = Page("splash")
        val mainPage = Page("main")
        private val newMainPage = Page("new_main")
        val myMusicPage = Page("my_music", scene = Scene.MyMusic)
        /**
         * Built with the same name and scene as downloadPage.
         */
        val myMusicDownloadPage = Page("download", scene = Scene.Download)
        val userPage = Page("user")
        val profilePage = Page("profile")
        val settingPage = Page("setting")
        val playingPage = Page("playing")
        val playerServicePage = Page("player_service")
        val feedbackPage = Page("feedback")
        val regionPage = Page("region")
        val loginPage = Page("login")
        val accountLoginPage = Page("account_login")
        /**
         * Built with the same name as loginPage.
         */
        val unionLoginPage = Page("login")
        val passwordPage = Page("password")
        val registerPage = Page("register")
        private val testPage = Page("test")
        private val trackMenuPage = Page("track_menu")
        val aboutPage = Page("about")
        val messagesPage = Page("messages")
        val webviewPage = Page("webview")
        val lyricsSharePage = Page("lyrics_share")
        val tasteBuilderPage = Page("taste_builder")
    }
}
