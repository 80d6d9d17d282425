/*
 * Turns each incoming FCM message into a MessageInfo and hands it to PushManager.dispatch. Data
 * messages carry a JSON payload under the key named by getGcmPayloadName; its category comes from
 * a nested extra_str object, and messages without a resolvable category are dropped. When the
 * payload names an image, Fresco prefetches it and the message is dispatched from the load
 * callback, with the bitmap on success or without it on failure. Messages with no data but a
 * notification block are dispatched as Category.Ops.
 */
package com.aldenor.android.bach.push

import android.graphics.Bitmap
import android.net.Uri
import android.text.TextUtils
import com.aldenor.android.common.image.FrescoInitializer
import com.bytedance.common.utility.Logger
import com.bytedance.common.utility.StringUtils
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.DataSource
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber
import com.facebook.imagepipeline.image.CloseableImage
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.ss.android.push.PushDependManager
import org.json.JSONObject

class LavaMessagingService : FirebaseMessagingService() {

    private val tag = "LavaMessagingService"

    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        try {
            if (remoteMessage != null) {
                val from = remoteMessage.a()
                val payloads = remoteMessage.data
                Logger.e(
                    tag,
                    "Message $from data payload $payloads"
                )
                // A non-empty data map takes precedence; the notification block is read only when
                // the data map is empty.
                if(payloads.isNotEmpty()) {
                    val messageType = 5
                    // handlePayload acts only when type is 1, so this literal is what enables
                    // payload handling.
                    handlePayload(
                        1,
                        payloads[PushDependManager.inst().getGcmPayloadName()],
                        messageType
                    )
                } else {
                    val body = remoteMessage.notification
                    if (body != null) {
                        Logger.b(tag, "Message Notification Body: ${body.body}")

                        // Notification-only messages have id 0, no image and no extra, and fall
                        // back to the Notification style with sound, LED and vibration off.
                        val info = MessageInfo(
                            0,
                            body.a() ?: "",
                            body.body ?: "",
                            body.c() ?: "",
                            0,
                            null,
                            null
                        )

                        PushManager.dispatch(Category.Ops, info)
                    }
                }
            }
        } catch (th: Exception) {
            PushDependManager.inst()
                .handleException(th)
        }
    }

    private fun handlePayload(type: Int, payload: String?, messageType: Int) {
        if (type == 1) {
            if (StringUtils.isEmpty(payload)) {
                Logger.c(tag, "Message is empty")
            } else {
                try {
                    val jsonObject = JSONObject(payload)
                    // optInt and optString yield 0 or an empty string for absent keys, so missing
                    // fields do not throw; only malformed JSON reaches the outer catch.
                    val id = jsonObject.optInt("id")
                    val title = jsonObject.optString("title")
                    val text = jsonObject.optString("text")
                    val openUrl = jsonObject.optString("open_url")
                    val imageType = jsonObject.optInt("image_type", 0)
                    val imageURL = jsonObject.optString("image_url")
                    val behavior = Style.fromValue(jsonObject.optInt("alert_type", 0))
                    val sound = jsonObject.optInt("sound", 0) == 1
                    val led = jsonObject.optInt("use_led", 0) == 1
                    val shake = jsonObject.optInt("use_vibrator", 0) == 1
                    var extra: JSONObject? = null
                    var category = Category.None

                    // extra_str holds JSON encoded as a string and is parsed on its own; if it is
                    // not valid JSON the exception drops the whole message. Without extra_str the
                    // category stays None and the message is dropped below.
                    if (jsonObject.has("extra_str")) {
                        val extraObj = jsonObject.optString("extra_str")
                        extra = JSONObject(extraObj)
                        category = Category.fromValue(extra.optInt("message_type"))
                    }

                    if (category == Category.None) {
                        Logger.b(tag, "status $payload can't be resolved, category is none")
                        return
                    }

                    // Update messages are always shown as a dialog, whatever alert_type says.
                    val overwriteBehavior = if (category == Category.Update) { Style.Dialog } else { behavior }

                    var info = MessageInfo(
                        id,
                        title,
                        text,
                        openUrl,
                        imageType,
                        null,
                        extra,
                        overwriteBehavior,
                        sound,
                        led,
                        shake
                    )

                    try {
                        if (TextUtils.isEmpty(imageURL)){
                            PushManager.dispatch(category, info)
                        } else {
                            // Dispatch here is asynchronous, so handlePayload returns before the
                            // message reaches any handler; exactly one of the two callbacks
                            // dispatches it.
                            FrescoInitializer.prefetchImage(Uri.parse(imageURL), object : BaseBitmapDataSubscriber() {
                                override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage>>?) {
                                    Logger.b(tag,"status $imageURL bitmap load error")
                                    PushManager.dispatch(category, info)
                                }

                                override fun onNewResultImpl(bitmap: Bitmap?) {
                                    Logger.b(tag,"status $imageURL bitmap load success")
                                    // image is the only mutable field of MessageInfo and is filled
                                    // in just before dispatch.
                                    info.image = bitmap
                                    PushManager.dispatch(category, info)
                                }
                            })
                        }
                    } catch (th: Exception) {
                        // If parsing the URL or starting the prefetch throws, the message is still
                        // dispatched, only without an image.
                        Logger.c(tag, "status $openUrl is not illegal", th)
                        PushManager.dispatch(category, info)
                    }
                } catch (th: Exception) {
                    // Any parse failure drops the message and reports it rather than dispatching
                    // partial data.
                    Logger.c(tag, "status $payload can't be resolved, exception", th)
                    PushDependManager.inst().handleException(th)
                }
            }
        }
    }
}
