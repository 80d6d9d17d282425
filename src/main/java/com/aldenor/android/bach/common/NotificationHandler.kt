/*
 * Turns incoming push messages into output the user sees. handle filters by category and style,
 * then either posts a system notification through showNotification or opens the alert activity
 * through showAlertDialog. Both paths read the same optional extra JSON, where the keys positive,
 * negative and neutral each describe a button with a label and an action URI. In a notification
 * each button becomes an action that opens its URI; in the dialog the label and action go to the
 * alert builder.
 */
package com.aldenor.android.bach.common

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.support.v4.app.NotificationCompat
import android.text.TextUtils
import com.aldenor.android.bach.R
import com.aldenor.android.bach.app.AlertActivity
import com.aldenor.android.bach.app.MainActivity
import com.aldenor.android.bach.common.utils.ActivityTracker
import com.aldenor.android.bach.push.Category
import com.aldenor.android.bach.push.MessageHandler
import com.aldenor.android.bach.push.MessageInfo
import com.aldenor.android.bach.push.Style
import org.json.JSONObject

class NotificationHandler(private val context: Context) : MessageHandler {
    /**
     * Returns true in every case, including categories and styles it ignores, so true does not
     * mean anything was shown.
     */
    override fun handle(category: Category, message: MessageInfo): Boolean {
        when (category) {
            Category.Ops,
            Category.Notification,
            Category.Update -> {
                when (message.style) {
                    Style.Notification -> {
                        showNotification(message)
                    }
                    Style.Dialog -> {
                        // A Dialog-style message becomes a plain notification in the background and
                        // the alert activity while the app is in front.
                        if (!ActivityTracker.isForeground) {
                            showNotification(message)
                        } else {
                            showAlertDialog(message)
                        }
                    }
                    else -> {
                        // Do nothing.
                    }
                }
                return true
            }
            else -> {
            }
        }

        return true
    }

    fun showNotification(message: MessageInfo) {

        // TextUtils.isEmpty treats both a null and an empty uri as missing, so either one opens
        // MainActivity instead of a view intent.
        val intent = if (TextUtils.isEmpty(message.uri)) {
            Intent(context, MainActivity::class.java)
        } else {
            Intent(Intent.ACTION_VIEW, Uri.parse(message.uri))
        }

        // These extras tell the opened screen that it came from a notification, and which message
        // it was, by the same id used in notify below.
        intent.putExtra("is_from_notification", true)
        intent.putExtra("notification_message_id", message.id)
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        val pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        val channelIds = context.getString(R.string.default_message_notification_id)
        val builder = NotificationCompat.Builder(context, channelIds)
            .setSmallIcon(R.drawable.ic_push_icon)
            .setContentTitle(message.title)
            .setContentText(message.content)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)

        message.image?.let { builder.setLargeIcon(it) }

        // Each enabled feedback flag adds its default bit and an explicit setting. For example,
        // led and sound on with vibrator off gives DEFAULT_LIGHTS or DEFAULT_SOUND, and all three
        // off leaves 0.
        var defaults = 0
        if (message.led) {
            defaults = defaults or Notification.DEFAULT_LIGHTS
            builder.setLights(Color.GREEN, 300, 1000)
        }
        if (message.vibrator) {
            defaults = defaults or Notification.DEFAULT_VIBRATE
            builder.setVibrate(longArrayOf(0, 100, 200, 300))
        }
        if (message.sound) {
            defaults = defaults or Notification.DEFAULT_SOUND
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
        }

        builder.setDefaults(defaults)

        // Buttons are added in the fixed order positive, negative, neutral, and a key that is
        // absent or not a JSON object is skipped.
        message.extra?.let {
            for (key in listOf("positive", "negative", "neutral")) {
                val button = it.optJSONObject(key)
                button?.apply {
                    addActionButton(builder, this)
                }
            }
        }

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // On O and later a notification is posted only through an existing channel, so the channel
        // with this id is created before notify, with the message title as its display name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(channelIds, message.title, NotificationManager.IMPORTANCE_DEFAULT)
            notificationChannel.enableVibration(message.vibrator)
            notificationManager.createNotificationChannel(notificationChannel)
        }

        // Posting with the message id replaces any notification still shown under that id.
        notificationManager.notify(message.id, builder.build())
    }

    /**
     * Adds one action only when both label and action are present and the action is non-empty. The
     * null fallback makes a missing key read as null rather than a string.
     */
    private fun addActionButton(builder: NotificationCompat.Builder, data: JSONObject) {
        // Any exception is swallowed, so a malformed button drops only that button and not the
        // whole notification.
        try {

            val label = data.optString("label", null)
            val action = data.optString("action", null)

            if (!TextUtils.isEmpty(action)) {

                val uri = Uri.parse(action)
                if ((null != label) && (null != uri)) {
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    intent.addCategory(Intent.CATEGORY_DEFAULT)
                    intent.addCategory(Intent.CATEGORY_BROWSABLE)

                    val pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
                    builder.addAction(android.R.drawable.btn_default, label, pIntent)
                }
            }
        } catch (ignored: Exception) {
            // ignore
        }

    }

    private fun showAlertDialog(info: MessageInfo) {
        AlertActivity.AlertDialogBuilder().apply {

            // Cancelable defaults to true only when extra is null. An extra without a cancelable
            // key gets false from optBoolean.
            setCancelable(info.extra?.optBoolean("cancelable") ?: true)
            setTitle(info.title)
            setMessage(info.content)

            info.extra?.apply {
                this.optJSONObject("positive")?.let {
                    // A button needs a label key, while a missing action reads as an empty string
                    // from optString.
                    if (it.has("label")) {
                        val label = it.optString("label")
                        val action = it.optString("action")
                        setPositiveButton(label, action)
                    }
                }

                this.optJSONObject("negative")?.let {
                    if (it.has("label")) {
                        val label = it.optString("label")
                        val action = it.optString("action")
                        setNegativeButton(label, action)
                    }
                }

                this.optJSONObject("neutral")?.let {
                    if (it.has("label")) {
                        val label = it.optString("label")
                        val action = it.optString("action")
                        setNeutralButton(label, action)
                    }
                }
            }

            context.startActivity(build(context))
        }
    }
}
