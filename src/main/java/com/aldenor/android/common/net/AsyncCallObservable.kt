/*
 * Turns one call into an Observable whose outcome arrives through callbacks. Each subscription
 * takes the call from originalCall.f(), wraps it with its observer in CallbackObserver, and passes
 * that callback to call.a. CallbackObserver checks a ResponseStatus body, then emits and
 * completes, or sends failures through its error method. dispose and isDisposed act on the same
 * call, and its e() result gates every signal.
 */
package com.aldenor.android.common.net

import com.bytedance.retrofit2.b_2
import com.bytedance.retrofit2.e
import com.bytedance.retrofit2.u

import com.aldenor.android.common.ErrorCode

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.exceptions.CompositeException
import io.reactivex.exceptions.Exceptions
import io.reactivex.plugins.RxJavaPlugins

internal class AsyncCallObservable<T>(private val originalCall: b_2<T>) : Observable<T>() {

    override fun subscribeActual(observer: Observer<in T>) {
        val call = originalCall.f()
        val callback = CallbackObserver(call, observer)
        // onSubscribe has to reach the observer before the callback is handed to call.a, because
        // Rx requires it to be the first signal.
        observer.onSubscribe(callback)
        call.a(callback)
    }

    private class CallbackObserver<T>(
        private val call: b_2<*>,
        private val observer: Observer<in T>
    ) : e<T>, Disposable {

        /**
         * Set just before onComplete. If the failure path runs afterwards, for example because
         * onComplete threw, the error goes to RxJavaPlugins.onError, since the observer has
         * already been terminated.
         */
        private var completed: Boolean = false
        private var logId: String = ""

        override fun a(call: b_2<T>, response: u<T>) {
            if (call.e()) {
                return
            }

            try {
                val body = response.e()

                if (body is ResponseStatus) {
                    logId = body.getId()
                    if (body.isSuccess()) {
                        observer.onNext(body)
                    } else {
                        // This is thrown rather than sent directly, so the catch below routes it
                        // through the failure method, for example for a BaseResponse with
                        // statusCode 100001.
                        throw LavaException(body.getStatus(), body.getStatusMessage(), body.getId())
                    }
                } else {
                    observer.onNext(body)
                }

                if (!call.e()) {
                    completed = true
                    observer.onComplete()
                }
            } catch (t: Throwable) {
                // A refused status, or a throw while emitting, takes the failure path below.
                a(call, t)
            }
        }

        override fun a(call: b_2<T>, t: Throwable) {
            if (call.e()) {
                return
            }
            val error = ErrorCode.fromThrowable(t)
            if (completed) {
                RxJavaPlugins.onError(error)
            } else if (!call.e()) {
                try {
                    observer.onError(error)
                } catch (inner: Throwable) {
                    Exceptions.throwIfFatal(inner)
                    RxJavaPlugins.onError(CompositeException(error, inner))
                }
            }
        }

        override fun dispose() {
            call.b()
        }

        override fun isDisposed(): Boolean {
            return call.e()
        }
    }
}
