package com.aldenor.android.common.extensions

import android.arch.lifecycle.MutableLiveData

/**
 * postValue applies later, so value may lag on return.
 */
fun <T> MutableLiveData<T>.withValue(value: T): MutableLiveData<T> {
    this.postValue(value)
    return this
}

fun <T> MutableLiveData<T>.update(mutator: (T) -> Unit) {
    // A null value skips the mutator and stays null.
    value = value?.apply(mutator)
}

/**
 * Runs block on the current value, if there is one, without notifying observers.
 */
fun <T> MutableLiveData<T>.onResult(block: T.() -> Unit) {
    value?.apply(block)
}

/** Runs block on the current value, if there is one, and hands it to the observers again. */
fun <T> MutableLiveData<T>.updateValue(block: T.() -> Unit) {
    value = value?.apply(block)
}
