package com.aldenor.android.bach.mymusic.beans

/**
 * One entry row of the my music list: type 0 collected, 1 recently played, 2 downloads, 3 my
 * playlists, 6 the profile row; count is the number shown beside it.
 */
data class InfoItem(val type: Int, var count: Int)
