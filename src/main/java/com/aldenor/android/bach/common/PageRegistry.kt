package com.aldenor.android.bach.common

import com.aldenor.android.common.router.Page
import com.aldenor.android.common.router.Scene

/**
 * Several vals share one name string ("download", "login", nine times "list_management"), so code
 * that keys on the string cannot tell them apart.
 */
class PageRegistry {
    companion object {
        val vibesPage = Page("vibes", needLogin = true, scene = Scene.Vibe)
        val discoveryPage = Page("discovery", needLogin = true, scene = Scene.Discovery)
        val personalizedPage = Page("personalized", needLogin = true, scene = Scene.Channel)
        val channelPage = Page("channel", needLogin = true, scene = Scene.Channel)
        val chartPage = Page("chart", needLogin = true, scene = Scene.Channel)
        val searchPage = Page("search", needLogin = true, scene = Scene.Search)
        val searchDetailPage = Page("search_detail", needLogin = true)
        val recentPlayPage = Page("recent_play", needLogin = true, scene = Scene.Recently)
        val myCollectionPage = Page("my_collection", needLogin = true, scene = Scene.Favorite)
        val downloadPage = Page("download", needLogin = true, scene = Scene.Download)
        /**
         * Same scene as downloadPage, but login is not required.
         */
        private val downloadServicePage = Page("download_service", needLogin = false, scene = Scene.Download)
        val playlistPage = Page("playlist", needLogin = true)
        private val playlistDetailPage = Page("playlist_detail", needLogin = false)
        val albumPage = Page("album", needLogin = true)
        private val albumDetailPage = Page("album_detail", needLogin = false)
        val artistPage = Page("artist", needLogin = true)
        val playingCommentPage = Page("playing_comment", needLogin = true)
        val commentDetailPage = Page("comment_detail", needLogin = true)
        val relatedPage = Page("related", needLogin = false)
        private val artistProfilePage = Page("artist_profile", needLogin = false)
        val artistAlbumPage = Page("artist_album", needLogin = true)
        val artistHotSongPage = Page("artist_hot_song", needLogin = true)
        /**
         * Pages built without needLogin take whatever default Page defines.
         */
        private val myPlaylistPage = Page("my_playlist")

        private val listManagementPage = Page("list_management", needLogin = false)
        /**
         * listManagementPage2 to 9 are built with the same arguments as the private
         * listManagementPage.
         */
        val listManagementPage2 = Page("list_management", needLogin = false)
        val listManagementPage3 = Page("list_management", needLogin = false)
        val listManagementPage4 = Page("list_management", needLogin = false)
        val listManagementPage5 = Page("list_management", needLogin = false)
        val listManagementPage6 = Page("list_management", needLogin = false)
        val listManagementPage7 = Page("list_management", needLogin = false)
        val listManagementPage8 = Page("list_management", needLogin = false)
        val listManagementPage9 = Page("list_management", needLogin = false)
        val editPlaylistPage = Page("edit_playlist", needLogin = false)
        val localPage = Page("local", needLogin = false, scene = Scene.Download)
        val splashPage = Page("splash")
        val mainPage = Page("main")
        private val newMainPage = Page("new_main")
        val myMusicPage = Page("my_music", needLogin = true, scene = Scene.MyMusic)
        val downloadPage2 = Page("download", needLogin = true, scene = Scene.Download)
        val userPage = Page("user", needLogin = true)
        val profilePage = Page("profile", needLogin = true)
        val settingPage = Page("setting", needLogin = true)
        val playingPage = Page("playing", needLogin = false)
        val playerServicePage = Page("player_service", needLogin = false)
        val feedbackPage = Page("feedback", needLogin = true)
        val regionPage = Page("region")
        val loginPage = Page("login")
        val accountLoginPage = Page("account_login")
        val loginPage2 = Page("login")
        val passwordPage = Page("password")
        val registerPage = Page("register")
        private val testPage = Page("test")
        private val trackMenuPage = Page("track_menu")
        val aboutPage = Page("about")
        val messagesPage = Page("messages")
        val webviewPage = Page("webview")
        val lyricsSharePage = Page("lyrics_share", needLogin = true)
        val tasteBuilderPage = Page("taste_builder")
    }
}
