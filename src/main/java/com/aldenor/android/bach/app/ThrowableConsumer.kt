package com.aldenor.android.bach.app

import io.reactivex.functions.Consumer

class ThrowableConsumer: Consumer<Throwable> {

    override fun accept(error: Throwable?) {

        this.handleError(error)
    }

    fun handleError(throwable: Throwable?) {
        // Errors reaching RxJava's global handler are ignored
    }
}
