/*
 * Serialises all queue work for MediaService on one HandlerThread. Public methods only post
 * messages, and the queue is changed only inside MediaHandler. A handler exists only after
 * onLooperPrepared, so posts made before that are silently dropped. Media that service.startMedia
 * does not accept wait in `queue`, and a self-repeating check message retries the head of the
 * queue every second until the queue is empty.
 */
package com.aldenor.android.bach.device

import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import com.aldenor.android.bach.common.db.Media
import com.bytedance.common.utility.f
import com.aldenor.android.bach.device.MediaManager2 as MediaRepository
import java.util.LinkedList

class MediaQueueThread(val service: MediaService) : HandlerThread("MediaQueue") {

    companion object {
        private var TAG = "MediaManager"
    }

    /**
     * Stays null until the looper is prepared; every sender uses `?.` because of this.
     */
    private var handler: MediaHandler? = null

    private val queue: LinkedList<Media> = LinkedList()

    override fun onLooperPrepared() {
        super.onLooperPrepared()
        handler = MediaHandler()
        // Picks up anything that was queued before the handler existed.
        checkQueue()
    }

    fun checkQueue() {
        if (queue.isNotEmpty()) {
            handler?.sendEmptyMessage(10003)
        }
    }

    /**
     * Used only to build the log line in handleMessage; some of the codes named here have no
     * branch in MediaHandler.
     */
    private fun messageName(what: Int): String {
        return when (what) {
            10001 -> "message_add"

            10002 -> "message_next"

            10003 -> "message_check"

            10004 -> "message_cancel"

            10005 -> "message_pause"

            10006 -> "message_resume"

            200001 -> "message_load"

            200002 -> "message_download_info_update"

            10009 -> "message_delete"

            else -> "message_unknown"
        }
    }

    fun isQueueEmpty() = queue.isEmpty()

    /**
     * arg1 carries downloadCount; the add branch copies it into the check message, but the check
     * branch does not read it.
     */
    fun enqueue(media: Media, downloadCount: Int = 0) {
        handler?.apply {
            val message = obtainMessage(10001, media)
            message.arg1 = downloadCount
            sendMessage(message)
        }
    }

    fun dispatch(what: Int, media: Media) {
        handler?.apply {
            sendMessage(obtainMessage(what, media))
        }
    }

    /**
     * Posts 11000, which the handler answers by deleting every media known to
     * MediaManager.pathToId.
     */
    fun recoverDownloads() {
        handler?.sendEmptyMessage(11000)
    }

    /**
     * The media argument is not used; this only posts a check.
     */
    fun notifyMediaAdded(media: Media) {
        handler?.sendEmptyMessage(10003)
    }

    /**
     * Message Handler Class
     */
    private inner class MediaHandler : Handler() {

        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // add
                10001 -> {
                    // startMedia returns false when the downloader is busy, so the track is put at
                    // the tail of the queue and a check is posted.
                    val track = msg.obj as? Media ?: return
                    if (!service.startMedia(track)) {
                        queue.add(track)
                        sendMessage(obtainMessage(10003, msg.arg1, msg.arg2))
                    }
                }
                // check
                10003 -> {
                    // The polled head is put back at the front when it cannot start, and another
                    // check is always scheduled 1000 ms later; only an empty queue stops this
                    // loop.
                    val poll = queue.poll()
                    if (poll != null) {
                        if (!service.startMedia(poll)) {
                            queue.add(0, poll)
                        }
                        sendEmptyMessageDelayed(10003, 1000L)
                    }
                }
                // cancel
                10004 -> {
                    // Cancel and delete both call service.deleteMedia and drop the track from the
                    // queue; cancel then posts a check directly.
                    val track = msg.obj as? Media ?: return
                    service.deleteMedia(track)
                    queue.remove(track)
                    sendEmptyMessage(10003)
                }
                // pause
                10005 -> {
                    val track = msg.obj as? Media ?: return
                    service.pauseMedia(track)
                    queue.remove(track)
                    sendEmptyMessage(10003)
                }
                // resume
                10006 -> {
                    // Calls service.cancelMedia and posts a check twice, once directly and once
                    // through checkQueue, which only posts when the queue is not empty.
                    val track = msg.obj as? Media ?: return
                    service.cancelMedia(track)
                    sendEmptyMessage(10003)
                    checkQueue()
                }
                // delete
                10009 -> {
                    val track = msg.obj as? Media ?: return
                    service.deleteMedia(track)
                    queue.remove(track)
                    notifyMediaAdded(track)
                }
                // download directory removed
                11000 -> {
                    // Walks every value of MediaManager.pathToId, looks each up in MediaRepository
                    // and deletes the media that are still found.
                    for (value in MediaManager.pathToId.entries) {
                        val id = MediaRepository.getMedia(value.value)
                        if (id != null) {
                            service.deleteMedia(id)
                        }
                    }
                }
                else -> super.handleMessage(msg)
            }
            // Logged after every message, including ones passed to super.
            f.b(TAG, "#handleMessage: [message:${messageName(msg.what)}, id:$]")
        }

    }

}
