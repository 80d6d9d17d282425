/*
 * A marker event with no fields; only its type carries meaning.
 */
package com.aldenor.android.bach.mymusic.download

class LocalMusicChangedEvent
