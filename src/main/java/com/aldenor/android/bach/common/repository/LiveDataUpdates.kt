package com.aldenor.android.bach.common.repository

import android.arch.lifecycle.MutableLiveData
import android.os.Looper

/**
 * Changes the current value in place and posts it, so the repositories' Rx consumers, which run
 * on a pool thread, can update a cached live data (setValue is for the main thread only).
 */
internal fun <T> MutableLiveData<T>.postUpdate(mutator: T.() -> Unit) {
    value?.let {
        it.mutator()
        postValue(it)
    }
}

/**
 * Sets the value at once on the main thread and posts it from any other thread.
 */
internal fun <T> MutableLiveData<T>.setOrPost(value: T?) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
        this.value = value
    } else {
        postValue(value)
    }
}
