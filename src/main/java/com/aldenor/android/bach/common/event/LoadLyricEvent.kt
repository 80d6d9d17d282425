/*
 * Data event carrying lyric text and its track, which may be null.
 */
package com.aldenor.android.bach.common.event

import com.aldenor.android.bach.common.db.Track

data class LoadLyricEvent(val lyric: String, val track: Track?)
