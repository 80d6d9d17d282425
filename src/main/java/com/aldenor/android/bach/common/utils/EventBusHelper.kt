/*
 * Wraps the default MessageBus. register, registerSticky and unregister log and swallow
 * exceptions, while post and the registration helpers let them through.
 */
package com.aldenor.android.bach.common.utils

import com.bytedance.common.utility.Logger
import com.ss.android.messagebus.MessageBus
import kotlin.reflect.KClass

object EventBusHelper {
    private var TAG = "EventBusProvider"
    private val messageBus = MessageBus.getDefault()

    fun register(subscriber: Any) {
        try {
            messageBus.register(subscriber)

        } catch (exception: Exception) {
            Logger.log(TAG, "register MessageBus failed!", exception)
        }
    }

    fun registerSticky(subscriber: Any) {
        try {

            messageBus.registerSticky(subscriber)

        } catch (exception: Exception) {
            Logger.log(TAG, "registerSticky MessageBus failed!", exception)
        }
    }

    fun unregister(subscriber: Any) {
        try {
            messageBus.unregister(subscriber)

        } catch (exception: Exception) {
            Logger.log(TAG, "unregister MessageBus failed!", exception)
        }
    }


    fun post(`object`: Any) {
        messageBus.post(`object`)

    }

    fun postSticky(`object`: Any) {
        // Posts the event, then registers its class and registers the event object itself under
        // the default tag.
        post(`object`)
        registerWithTag(`object`)
    }

    fun registerWithTag(`object`: Any, tag: String = "default_tag") {
        registerClass(`object`::class)
        messageBus.registerWithTag(`object`, tag)
    }

    fun <T : Any> registerClass(eventClass: KClass<T>) {
        messageBus.registerClass(eventClass.java)

    }
}
