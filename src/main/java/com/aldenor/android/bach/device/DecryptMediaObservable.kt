/*
 * Wraps the decryption of one downloaded Media file as an Observable that emits a single Media and
 * completes, or emits one error. subscribeActual keeps the observer in `subscriber`, checks that
 * the file exists and turns the stored key into a key through b.b and JniUtils. It then starts an
 * AVDecrypterClient with this object as both its completion and its error listener. The two `a`
 * callbacks finish the stream from the decrypter's side, so `subscriber` must be set before the
 * client starts.
 */
package com.aldenor.android.bach.device

import cn.org.mediaedit.decrypter.AVDecrypterClient
import cn.org.mediaedit.decrypter.e
import com.aldenor.android.bach.common.db.Media
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.AppUtil
import com.bytedance.common.utility.f
import com.ss.ttvideoengine.JniUtils
import com.ss.ttvideoengine.f.b
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposables
import io.reactivex.exceptions.CompositeException
import java.io.File

class DecryptMediaObservable(private val media: Media) : Observable<Media>(), e.a,
    e.b {

    private var subscriber: Observer<in Media>? = null

    /**
     * Output path is `<vid>_tmp.mp4` in the external cache directory, so two decryptions of the
     * same vid write to the same file.
     */
    private val decryptedFile: File = File(AppUtil.context.externalCacheDir, "${media.vid}_tmp.mp4")

    private var decrypterClient: AVDecrypterClient? = null

    /**
     * Completion callback: releases the client first, then emits media whose `file` is the
     * decrypted output and completes the stream; returning true reports the event as handled.
     */
    override fun a(client: e?): Boolean {
        val decryptedMedia = media.copy().apply {
            file = decryptedFile
        }
        client?.release()
        subscriber?.onNext(decryptedMedia)
        subscriber?.onComplete()
        return true
    }

    /**
     * Error callback: errType and errCode are not passed on, so every decrypter failure reaches
     * the observer as the same data error.
     */
    override fun a(decrypterClient: e?, errType: Int, errCode: Int): Boolean {
        emitError(ErrorCode.getDataError())
        decrypterClient?.release()
        return true
    }

    /**
     * Errors always reach the observer wrapped in a CompositeException.
     */
    private fun emitError(error: ErrorCode) {
        subscriber?.onError(CompositeException(error))
    }

    /**
     * Every branch below ends in exactly one terminal event, either directly or later through one
     * of the decrypter callbacks.
     */
    override fun subscribeActual(observer: Observer<in Media>?) {
        subscriber = observer
        observer?.onSubscribe(Disposables.empty())

        val file = media.file

        if (file != null && file.exists()) {

            f.b("Decrypt", "mdeia:${media.vid}")

            // An empty key means the file needs no decryption, so the original media is emitted
            // unchanged and no temp file is written.
            if (media.decryptKey != "") {
                val keyBase64 = b.b(media.decryptKey)
                if (keyBase64 != null) {
                    try {
                        // Exceptions from key conversion, open or start are mapped through
                        // ErrorCode.fromThrowable; an empty key result becomes a data error
                        // instead.
                        val decryptedKey = JniUtils.getEncryptionKey(keyBase64)
                        if (decryptedKey.isNotEmpty()) {
                            val client = AVDecrypterClient()
                            decrypterClient = client
                            client.setErrorListener(this)
                            client.setCompletedListener(this)
                            client.open(file.path, decryptedFile.path, decryptedKey)
                            client.start()
                        } else {
                            emitError(ErrorCode.getDataError())
                        }
                    } catch (e: Exception) {
                        emitError(ErrorCode.fromThrowable(e))
                    }
                } else {
                    emitError(ErrorCode.getDataError())
                }
            } else {
                // no key: the file is used as it is
                subscriber?.onNext(media)
                subscriber?.onComplete()
            }
        } else {
            emitError(ErrorCode.getFileNotExist())
        }

    }

}
