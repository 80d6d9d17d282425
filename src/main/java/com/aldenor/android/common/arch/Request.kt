/*
 * Delivers results posted from any thread to observers on the looper of the thread that built the
 * Request. Each post call wraps the value, an ErrorCode and an optional log id in one message.
 * handleMessage stores the code and id, bumps version, and passes the result to each observer
 * whose priority is below the new version. That observer is then removed, so it must be added
 * again to hear the next result.
 */
package com.aldenor.android.common.arch

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.support.annotation.MainThread
import android.util.SparseArray
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.RequestToken
import com.aldenor.android.common.net.LavaException

class Request<T> : Handler(Looper.myLooper()) {
    enum class Stage {
        Init,
        Done,
        Progress
    }

    @Volatile
    private var result: T? = null
    private var dispatching: Boolean = false
    /**
     * Keyed by observer.id, so adding a second observer with the same id replaces the first.
     */
    private val observers = SparseArray<OrderedErrorHandler<T>>()
    var idGenerator: RequestToken = RequestToken.FACTORY.create()
    private var stage: Stage = Stage.Init
    var logId: String = ""
    /**
     * Starts at -1, so an observer with priority -1 gets the first result (version 0), has its
     * priority raised to 0 and is removed.
     */
    private var version: Int = -1
    private var errorCode: ErrorCode = ErrorCode.success()

    /**
     * The error code and log id travel with the result; a null id keeps the current logId.
     */
    private fun sendResult(f: T?, e: ErrorCode, id: String? = null) {
        sendMessage(obtainMessage(RESULT_RECEIVED_EVENT, Triple(f, e, id)))
    }

    override fun handleMessage(msg: Message) {
        if (msg.what == RESULT_RECEIVED_EVENT) {
            val (f, e, id) = msg.obj as Triple<T?, ErrorCode, String?>
            errorCode = e
            id?.let { logId = it }
            onResultReceived(f)
        }
        super.handleMessage(msg)
    }

    private fun notifyObserver(e: OrderedErrorHandler<T>) {
        if (e.getPriority() < version) {
            e.setPriority(version)
            e.onError(result, errorCode)
            removeObserver(e)
        }
    }

    private fun notifyObservers() {
        // Stops a nested call from starting a second walk while one is running.
        if (!dispatching) {
            dispatching = true
            // notifyObserver removes each observer it notifies, so walk a copy of the list
            val current = (0 until observers.size()).map { observers.valueAt(it) }
            current.forEach { notifyObserver(it) }
            dispatching = false
        }
    }

    @MainThread
    fun addObserver(observer: OrderedErrorHandler<T>) {
        // Adding does not replay an earlier result; the observer hears the next delivered one.
        observers.put(observer.id, observer)
    }

    @MainThread
    fun removeObserver(observer: OrderedErrorHandler<T>) {
        observers.remove(observer.id)
    }

    /**
     * Any non-null id, including the default, replaces logId.
     */
    fun postResultWithLogId(f: T?, logId: String = "") {
        sendResult(f, ErrorCode.success(), logId)
    }

    fun postResult(f: T?, e: ErrorCode) {
        sendResult(f, e)
    }

    fun postException(f: T?, e: Throwable) {
        // LavaException supplies its own error and id; other throwables are mapped by
        // ErrorCode.fromThrowable and keep the current logId.
        if (e is LavaException) {
            sendResult(f, e.error, e.id)
        } else {
            sendResult(f, ErrorCode.fromThrowable(e))
        }
    }


    private fun onResultReceived(f: T?) {
        ++version
        result = f
        notifyObservers()
    }

    companion object {
        const val RESULT_RECEIVED_EVENT = 100100
    }
}
