/*
 * The atomic counter gives each created token a distinct increasing id starting at 1, even across
 * threads. empty carries -1 instead.
 */
package com.aldenor.android.common

import java.util.concurrent.atomic.AtomicInteger

class RequestToken private constructor(private val payload: Int, private val data: Any?) {

    companion object FACTORY {

        private val idCounter = AtomicInteger(1)

        private val EMPTY = RequestToken(-1, null)

        val empty get() = EMPTY

        fun create(data: Any? = null) = RequestToken(idCounter.getAndIncrement(), data)
    }

    val value get() = payload

}
