/*
 * Event pairing a media item with the ErrorCode reported for it.
 */
package com.aldenor.android.bach.common.event

import com.aldenor.android.bach.common.db.Media
import com.aldenor.android.common.ErrorCode

class MediaErrorEvent(val media: Media, val error: ErrorCode)
