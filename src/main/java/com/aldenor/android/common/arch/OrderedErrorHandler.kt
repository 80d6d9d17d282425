/*
 * Error handler base ordered by creation. Each instance takes the next value of a shared atomic
 * counter, which serves as both id and compareTo key, so handler 3 sorts before handler 7 (3 - 7 =
 * -4). Priority defaults to -1 and plays no part in ordering.
 */
package com.aldenor.android.common.arch

import com.aldenor.android.common.ErrorCode
import java.util.concurrent.atomic.AtomicInteger

abstract class OrderedErrorHandler<T> : Comparable<OrderedErrorHandler<T>> {
    companion object {
        private val idCounter = AtomicInteger()
    }

    private var priority = -1
    private val sequenceNumber = idCounter.incrementAndGet()

    val id: Int
        get() = this.sequenceNumber

    override fun compareTo(other: OrderedErrorHandler<T>): Int {
        return this.sequenceNumber - other.sequenceNumber
    }

    fun setPriority(priority: Int) {
        this.priority = priority
    }

    fun getPriority(): Int = this.priority

    abstract fun onError(baseError: T?, errorCode: ErrorCode)
}
