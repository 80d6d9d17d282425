/*
 * Base for models whose calls yield ResponseStatus payloads. enqueue stores each call in
 * pendingRequests under a token value and passes call.a an e<T> object. That object turns each of
 * its two callbacks into onSuccess or onFailure on the caller's ResultCallback. Both callbacks
 * remove the entry first, so cancel only reaches calls that have not yet answered. A throwable
 * whose message is exactly "Unauthorized" also invokes onUnauthorized before onFailure.
 */
package com.aldenor.android.common.arch

import android.util.SparseArray
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.RequestToken
import com.aldenor.android.common.net.BaseResponse
import com.aldenor.android.common.net.ResponseStatus
import com.aldenor.android.common.net.ResultCallback
import com.bytedance.common.utility.f
import com.bytedance.retrofit2.b
import com.bytedance.retrofit2.e
import com.bytedance.retrofit2.u

abstract class BaseModel {

    private val modelName = javaClass.simpleName ?: "Model"
    /**
     * Keyed by RequestToken.value; an entry is put in enqueue and removed as soon as either
     * callback of the e<T> object runs.
     */
    private val pendingRequests = SparseArray<b<out ResponseStatus>>()

    protected fun getModelName(): String {
        return modelName
    }

    protected abstract fun onUnauthorized()

    fun <T : ResponseStatus> enqueue(call: b<T>?, callback: ResultCallback<in T>?): RequestToken {
        if (call == null) {
            throw IllegalArgumentException("call con't be null")
        }
        // If two tokens share a value, the later put replaces the earlier call, and cancel can no
        // longer reach the earlier one.
        val token = RequestToken.FACTORY.create(call)
        pendingRequests.put(token.value, call)
        call.a(object : e<T> {
            override fun a(call: b<T>, throwable: Throwable?) {
                pendingRequests.remove(token.value)
                f.c("BaseModel", "Network Request failed ", throwable)

                if (throwable != null && "Unauthorized" == throwable.message) {
                    onUnauthorized()
                }

                var errorCode = ErrorCode.fromThrowable(throwable)
                callback?.onFailure(token, errorCode)
            }

            override fun a(call: b<T>, response: u<T>) {
                pendingRequests.remove(token.value)
                // onSuccess also runs inside this try, so if it throws, the catch below calls
                // onFailure for the same token as well.
                try {
                    val data = response.e()
                    if (data.isSuccess()) {
                        callback?.onSuccess(token, data)
                    } else {
                        var errorCode: ErrorCode
                        if (data is BaseResponse) {
                            val statusInfo = data.statusInfo
                            val statusCode = data.statusCode
                            errorCode = ErrorCode.fromCodeWithMessage(statusCode, statusInfo.statusMsg)
                        } else {
                            val raw = response.a()
                            val statusCode = response.b()
                            errorCode = ErrorCode.fromCodeWithMessage(statusCode, raw.c())
                        }
                        callback?.onFailure(token, errorCode)
                    }
                } catch (e: Exception) {
                    val raw = response.a()
                    f.c("BaseModel", "Request handled failed : " + raw.a(), e)
                    val errorCode = ErrorCode.fromThrowable(e)
                    callback?.onFailure(token, errorCode)
                }
            }
        })

        return token
    }

    /**
     * Lookup returns null for tokens whose call already answered or was never enqueued here, and
     * then nothing happens; the entry itself stays until a callback removes it.
     */
    fun cancel(id: RequestToken) {
        val call = pendingRequests.get(id.value)
        call?.b()
    }
}
