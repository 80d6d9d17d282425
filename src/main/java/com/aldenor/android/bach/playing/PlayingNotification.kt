/*
 * Builds the ongoing playback notification for PlayerService and refreshes it once the album cover
 * loads. The constructor creates a silent low-importance channel on Android O and later, prepares
 * one service Intent per button, each with its own command_from_notification code, and configures
 * a shared builder whose tap opens MainActivity. Each buildNotification call makes fresh collapsed
 * and expanded RemoteViews, fills in the track text and button icons, and returns a notification
 * without cover art. When Fresco delivers the cover bitmap, the views are updated and the rebuilt
 * notification is passed to the listener.
 */
package com.aldenor.android.bach.playing

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.support.v4.app.NotificationCompat
import android.widget.RemoteViews
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.db.Track
import com.aldenor.android.bach.common.services.PlayerService
import com.aldenor.android.common.AppUtil
import com.aldenor.android.common.image.FrescoInitializer
import com.bytedance.common.utility.Logger
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.DataSource
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber
import com.facebook.imagepipeline.image.CloseableImage

class PlayingNotification(onBitmapUpdatedListener: OnBitmapUpdatedListener) {

    /**
     * Receives each notification rebuilt after a cover bitmap arrives; the first notification for
     * a track comes from buildNotification's return value instead.
     */
    private val bitmapUpdatedListener = onBitmapUpdatedListener

    /**
     * Expanded layout, set as the big content view; it is replaced on every buildNotification
     * call, so the bitmap callback always writes into the views of the latest build.
     */
    private var normalView: RemoteViews? = null

    private var foldView: RemoteViews? = null

    /**
     * Holds the latest cover request; older subscribers compare themselves against it and drop
     * their results.
     */
    private var bitmapSubscriber: BaseBitmapDataSubscriber? = null

    private lateinit var notificationManager: NotificationManager

    /**
     * Each Intent targets PlayerService with a distinct command_from_notification code: 1
     * previous, 2 next, 3 play/pause, 4 close.
     */
    private var closeIntent: Intent
    private var prevIntent: Intent
    private var nextIntent: Intent
    private var playPauseIntent: Intent

    private var playBitmap: Bitmap
    private var pauseBitmap: Bitmap

    /**
     * Shared across builds: buildNotification swaps its custom views, so a later build() call in
     * the bitmap callback uses the current views.
     */
    private var notificationBuilder: NotificationCompat.Builder

    init {
        notificationManager = AppUtil.context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Notification channels exist only from API 26; sound and vibration are switched off so
        // that updates stay silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            var notificationChannel = NotificationChannel(
                    "PLAY_SERVICE",
                    "PLAY_SERVICE_CHANNEL",
                    NotificationManager.IMPORTANCE_LOW)
            notificationChannel.setSound(null, null)
            notificationChannel.enableVibration(false)
            notificationChannel.setVibrationPattern(null)
            notificationChannel.description = "PLAY_SERVICE"
            notificationManager.createNotificationChannel(notificationChannel)
        }

        closeIntent = Intent(AppUtil.context, PlayerService::class.java)
        closeIntent.putExtra("command_from_notification", 4)
        prevIntent = Intent(AppUtil.context, PlayerService::class.java)
        prevIntent.putExtra("command_from_notification", 1)
        nextIntent = Intent(AppUtil.context, PlayerService::class.java)
        nextIntent.putExtra("command_from_notification", 2)
        playPauseIntent = Intent(AppUtil.context, PlayerService::class.java)
        playPauseIntent.putExtra("command_from_notification", 3)

        playBitmap = BitmapFactory.decodeResource(AppUtil.context.resources, R.drawable.notification_play_icon)
        pauseBitmap = BitmapFactory.decodeResource(AppUtil.context.resources, R.drawable.notification_pause_icon)

        notificationBuilder = NotificationCompat.Builder(AppUtil.context, "PLAY_SERVICE")
        notificationBuilder.setAutoCancel(false)
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher)
        val contentIntent = Intent().setClassName(AppUtil.context, "com.aldenor.android.bach.app.MainActivity")
        contentIntent.putExtra("from_notification", true)
        // Request code 0 with FLAG_UPDATE_CURRENT makes repeated constructions reuse one
        // PendingIntent and refresh its extras.
        notificationBuilder.setContentIntent(PendingIntent.getActivity(AppUtil.context, 0, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT))
    }

    fun getOnBitmapUpdatedListener() = bitmapUpdatedListener

    /**
     * Request codes match the command codes so the four PendingIntents stay distinct; Intents that
     * differ only in extras would otherwise map to one PendingIntent, and FLAG_UPDATE_CURRENT
     * would overwrite the command.
     */
    private fun getClosePendingIntent(): PendingIntent {
        return PendingIntent.getService(AppUtil.context, 4, closeIntent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    private fun getPrevPendingIntent(): PendingIntent {
        return PendingIntent.getService(AppUtil.context, 1, prevIntent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    private fun getNextPendingIntent(): PendingIntent {
        return PendingIntent.getService(AppUtil.context, 2, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    private fun getPlayPausePendingIntent(): PendingIntent {
        return PendingIntent.getService(AppUtil.context, 3, playPauseIntent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    /**
     * Returns at once without cover art; when isPlay is true the button shows the pause icon, and
     * when it is false it shows the play icon.
     */
    fun buildNotification(track: Track, isPlay: Boolean): Notification {
        // Fresh RemoteViews on each call, so actions set for an earlier track are not carried
        // over.
        normalView = RemoteViews(AppUtil.context.packageName, R.layout.playing_service_notification_view)
        foldView = RemoteViews(AppUtil.context.packageName, R.layout.playing_service_notification_foldview)

        notificationBuilder.setCustomContentView(foldView)
        notificationBuilder.setCustomBigContentView(normalView)
        notificationBuilder.setSound(null as Uri?)
        notificationBuilder.setOngoing(true)
        normalView?.setOnClickPendingIntent(R.id.ivClose, getClosePendingIntent())
        foldView?.setOnClickPendingIntent(R.id.ivClose, getClosePendingIntent())
        normalView?.setTextViewText(R.id.tvSongName, track.getName())
        foldView?.setTextViewText(R.id.tvSongName, track.getName())
        normalView?.setTextViewText(R.id.tvArtistName, track.getAllArtistName())
        foldView?.setTextViewText(R.id.tvArtistName, track.getAllArtistName())
        // Clears the cover so the previous track's art is not shown while the new one loads.
        normalView?.setImageViewBitmap(R.id.ivCollectionCover, null)
        foldView?.setImageViewBitmap(R.id.ivCollectionCover, null)
        normalView?.setImageViewBitmap(R.id.ivPlayOrPause, if (isPlay) pauseBitmap else playBitmap)
        foldView?.setImageViewBitmap(R.id.ivPlayOrPause, if (isPlay) pauseBitmap else playBitmap)
        // Previous is wired only on the expanded layout; the collapsed layout gets close, next and
        // play/pause.
        normalView?.setOnClickPendingIntent(R.id.ivPrev, getPrevPendingIntent())
        normalView?.setOnClickPendingIntent(R.id.ivNext, getNextPendingIntent())
        foldView?.setOnClickPendingIntent(R.id.ivNext, getNextPendingIntent())
        normalView?.setOnClickPendingIntent(R.id.ivPlayOrPause, getPlayPausePendingIntent())
        foldView?.setOnClickPendingIntent(R.id.ivPlayOrPause, getPlayPausePendingIntent())

        // Assigning a new subscriber to the field makes any request still pending from an earlier
        // build ignore its result.
        bitmapSubscriber = object : BaseBitmapDataSubscriber() {
            override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage>>?) {}

            override fun onNewResultImpl(bitmap: Bitmap?) {
                // Ignore results of a subscriber that a newer build has replaced
                if (bitmapSubscriber == this && bitmap != null) {
                    Logger.d(TAG, "bitmap recycled is ${bitmap.isRecycled}")
                    // A recycled bitmap cannot be drawn, so it is skipped and the notification
                    // keeps its blank cover.
                    if (!bitmap.isRecycled) {
                        try {
                            normalView?.setImageViewBitmap(R.id.ivCollectionCover, bitmap)
                            foldView?.setImageViewBitmap(R.id.ivCollectionCover, bitmap)
                            // Rebuilds from the shared builder, whose custom views are the ones
                            // just updated.
                            bitmapUpdatedListener.onNotificationChanged(notificationBuilder.build())
                        } catch (e: ArrayIndexOutOfBoundsException) {
                            // On this failure the error is only logged and the listener is not
                            // called, so the shown notification keeps its earlier content.
                            Logger.e(TAG, "imageView set bitmap error", e)
                        }
                    }
                }
            }
        }

        val albumInfo = track.getAlbum()
        // Without an album no image request is made, and the notification stays without cover art.
        if (albumInfo != null) {
            val uri = Uri.parse(albumInfo.urlPic.getImgUrl())
            FrescoInitializer.prefetchImage(uri, bitmapSubscriber)
        }
        return notificationBuilder.build()
    }

    fun cancelNotification() {
        // A string resource id serves as the notification id, so the notification is only removed
        // if it was posted under that same value.
        notificationManager.cancel(R.string.playerServiceNotificationId)
    }

    companion object {
        val TAG = "PlayingNotification"
    }

    /**
     * Implemented by the owner to receive notifications rebuilt after the cover art loads.
     */
    interface OnBitmapUpdatedListener {
        fun onNotificationChanged(notification: Notification)
    }
}
