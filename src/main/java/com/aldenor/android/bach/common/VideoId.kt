/*
 * Wraps a video id string in its own type, exposed as vid.
 */
package com.aldenor.android.bach.common

class VideoId(val vid: String)
