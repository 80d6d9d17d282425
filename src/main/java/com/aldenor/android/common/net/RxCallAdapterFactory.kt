/*
 * Builds adapters that turn a call into the Rx type a method declares. The factory takes the
 * response type from the return type's first type argument and unwraps u once. The adapter wraps
 * the call in SyncCallObservable or AsyncCallObservable and adds subscribeOn. It then narrows the
 * Observable to Flowable, Single, Maybe or Completable.
 */
package com.aldenor.android.common.net

import com.bytedance.retrofit2.b_2
import com.bytedance.retrofit2.c_2
import com.bytedance.retrofit2.q
import com.bytedance.retrofit2.u

import io.reactivex.BackpressureStrategy
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

class RxCallAdapterFactory private constructor(private val scheduler: Scheduler, private val isAsync: Boolean) : c_2.a() {

    override fun a(returnType: Type, annotations: Array<out Annotation>, retrofit: q): c_2<Any>? {
        val rawType = c_2.a.b(returnType)

        // Return types other than these five Rx classes yield null, so this factory does not
        // handle them.
        return when (rawType) {
            Completable::class.java -> RxCallAdapter(Void::class.java, scheduler, isAsync, rawType)
            Flowable::class.java, Single::class.java, Maybe::class.java, Observable::class.java -> {
                // A raw Observable with no type argument fails this cast with ClassCastException.
                // Example: Single<u<Foo>> gives u<Foo> here, then Foo below, while Single<Foo>
                // stays Foo.
                var responseType: Type = c_2.a.b(0, returnType as ParameterizedType)
                // A wrapped response type is unwrapped to its body type
                if (c_2.a.b(responseType) == u::class.java) {
                    if (responseType !is ParameterizedType) {
                        throw IllegalStateException("Request must be parameterized as Request<Foo> or Request<? extends Foo>")
                    }
                    responseType = c_2.a.b(0, responseType)
                }
                RxCallAdapter(responseType, scheduler, isAsync, rawType)
            }
            else -> null
        }
    }

    private inner class RxCallAdapter(private val responseType: Type, private val scheduler: Scheduler?, private val isAsync: Boolean,
                                      private val rawType: Class<*>) : c_2<Any> {

        override fun a(): Type {
            return this.responseType
        }

        override fun <R> b(call: b_2<R>): Any {
            var observable: Observable<R> = if (isAsync) AsyncCallObservable(call) else SyncCallObservable(call)

            // With createDefault, the sync observable's whole subscription, including call.a(),
            // runs on an io thread.
            if (scheduler != null) {
                observable = observable.subscribeOn(scheduler)
            }
            // The method's declared type is what the caller gets.
            return when (rawType) {
                // LATEST keeps only the newest item when downstream lags.
                Flowable::class.java -> observable.toFlowable(BackpressureStrategy.LATEST)
                // Errors if the call emits nothing or more than one item.
                Single::class.java -> observable.singleOrError()
                // Completes empty when nothing is emitted.
                Maybe::class.java -> observable.singleElement()
                Completable::class.java -> observable.ignoreElements()
                else -> observable
            }
        }
    }

    companion object {

        fun createDefault(): RxCallAdapterFactory {
            return RxCallAdapterFactory(Schedulers.io(), false)
        }
    }
}
