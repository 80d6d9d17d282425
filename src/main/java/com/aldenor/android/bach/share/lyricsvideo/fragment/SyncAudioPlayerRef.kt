/*
 * Lets callers treat a LyricsVideoFragment's audioPlayer as a mutable property reference bound to
 * that fragment. Reads and writes go straight to the property, and the reflective metadata names
 * mAudioPlayer on LyricsVideoFragment with a MediaPlayer getter signature.
 */
package com.aldenor.android.bach.share.lyricsvideo.fragment

import android.media.MediaPlayer
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.reflect.KDeclarationContainer

internal class SyncAudioPlayerRef(fragment: LyricsVideoFragment) : MutablePropertyReference0(
    fragment
) {
    override fun get(): Any? {
        return (receiver as LyricsVideoFragment).audioPlayer
    }

    override fun getOwner(): KDeclarationContainer {
        return LyricsVideoFragment::class
    }

    override val name: String get() {
        return "mAudioPlayer"
    }

    override fun getSignature(): String {
        return "getMAudioPlayer()Landroid/media/MediaPlayer;"
    }

    /**
     * The cast to MediaPlayer throws on null or a different type instead of assigning it.
     */
    override fun set(value: Any?) {
        (receiver as LyricsVideoFragment).audioPlayer = value as MediaPlayer
    }
}
