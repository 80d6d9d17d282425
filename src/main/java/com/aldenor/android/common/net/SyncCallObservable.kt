/*
 * Calls call.a() on the subscribing thread and turns the value it returns into Observable signals.
 * It gets a call from originalCall.f() and hands a CallDisposable to the observer. It then checks
 * a ResponseStatus body, emits it and completes. The terminated flag keeps a second terminal
 * signal from reaching the observer, and e(), which isDisposed reports, gates each signal.
 */
package com.aldenor.android.common.net

import com.bytedance.retrofit2.b_2

import com.aldenor.android.common.ErrorCode

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.exceptions.CompositeException
import io.reactivex.exceptions.Exceptions
import io.reactivex.plugins.RxJavaPlugins

internal class SyncCallObservable<T>(private val originalCall: b_2<T>) : Observable<T>() {

    override fun subscribeActual(observer: Observer<in T>) {
        val call = originalCall.f()
        observer.onSubscribe(CallDisposable(call))

        // Set before onError or onComplete, so a throw from either goes to RxJavaPlugins instead
        // of becoming a second terminal signal.
        var terminated = false
        try {
            val res = call.a()

            // If disposed by now, nothing is emitted and no terminal signal is sent.
            if (!call.e()) {
                val body = res.e()
                if (body is ResponseStatus) {
                    val id = body.getId()
                    if (body.isSuccess()) {
                        observer.onNext(body)
                    } else {
                        terminated = true
                        try {
                            // Unlike the outer catch, this delivers the LavaException itself
                            // rather than ErrorCode.fromThrowable's result, and onComplete is
                            // skipped.
                            observer.onError(LavaException(body.getStatus(), body.getStatusMessage(), body.getId()))
                        } catch (inner: Throwable) {
                            Exceptions.throwIfFatal(inner)
                            RxJavaPlugins.onError(inner)
                        }
                    }
                } else {
                    observer.onNext(body)
                }
            }

            if (!terminated && !call.e()) {
                terminated = true
                observer.onComplete()
            }
        } catch (t: Throwable) {
            Exceptions.throwIfFatal(t)
            val error = ErrorCode.fromThrowable(t)
            if (terminated) {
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
    }

    private class CallDisposable(private val call: b_2<*>) : Disposable {
        override fun dispose() {
            call.b()
        }

        override fun isDisposed(): Boolean {
            return call.e()
        }
    }
}
