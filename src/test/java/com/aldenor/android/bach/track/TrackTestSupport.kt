package com.aldenor.android.bach.track

import android.os.Bundle
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import com.aldenor.android.bach.TestBackend
import com.aldenor.android.bach.TestBackend.waitFor
import com.aldenor.android.bach.common.db.PlaylistEntity
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.repository.PlaylistRepository
import com.aldenor.android.bach.user.account.AccountManager
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.arch.BaseActivity2
import com.aldenor.android.common.arch.OrderedErrorHandler
import com.aldenor.android.common.router.Page
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * What the track tests share: the app's start as the host
 * does it (signed in as the seed's user 5001, who owns playlist 4004), and a screen that hosts
 * the menu and the manage fragment as the app's Manage*Activity screens do.
 */
object TrackTestSupport {
    /** The app's start, on a connected (Wi-Fi) network. */
    fun startApp() {
        TestBackend.startApp(5001)
        TestBackend.onWifi()
    }

    fun idle(seconds: Long = 1) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))


    /** The signed-in user's own playlists as the backend lists them, put in the account's data. */
    fun loadOwnPlaylists(): List<PlaylistEntity> {
        var result: List<PlaylistEntity>? = null
        PlaylistRepository().getAllPlaylists("5001").addObserver(object : OrderedErrorHandler<List<PlaylistEntity>>() {
            override fun onError(baseError: List<PlaylistEntity>?, errorCode: ErrorCode) {
                result = baseError
            }
        })
        waitFor("own playlists") { result != null }
        AccountManager.getUserData().playlists.apply { clear(); addAll(result!!) }
        return result!!
    }

    /** A backend answer, read straight from the stand-in. */
    fun backendGet(path: String): JSONObject {
        val response = OkHttpClient().newCall(Request.Builder().url(TestBackend.server.baseUrl().trimEnd('/') + path).build()).execute()
        return JSONObject(response.body()!!.string())
    }

    fun playlistTrackIds(id: String): List<String> {
        val tracks = backendGet("/anote/v1/playlist/detail?playlist_id=$id&max_cursor=0").getJSONArray("tracks")
        return (0 until tracks.length()).map { tracks.getJSONObject(it).getString("id") }
    }

    fun ownPlaylist(title: String): JSONObject? {
        val lists = backendGet("/anote/v1/me/playlist").getJSONArray("playlists")
        return (0 until lists.length()).map { lists.getJSONObject(it) }.firstOrNull { it.getString("title") == title }
    }

    /** Taps the row at position, laying the list out first where the window has not. */
    fun clickRow(list: RecyclerView, position: Int) {
        idle()
        if (list.findViewHolderForAdapterPosition(position) == null) {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
            list.layout(0, 0, 1080, list.measuredHeight)
        }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }
}

/** A screen of the app's Manage*Activity kind: the manage layout, and it hears the fragment's actions. */
class TrackTestHost : BaseActivity2(Page("track_test")), ManageTrackFragment.ActionListener {
    val deleted = ArrayList<Track>()
    var cancelled = 0

    override fun getLayoutId() = com.aldenor.android.bach.R.layout.activity_playlist_manage

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
        super.onCreate(savedInstanceState)
    }

    override fun onDeleteTracks(selectedItems: Collection<Track>) {
        deleted.addAll(selectedItems)
    }

    override fun onCancel() {
        cancelled++
    }
}
