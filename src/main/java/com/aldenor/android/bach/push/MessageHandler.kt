package com.aldenor.android.bach.push

/**
 * One link of PushManager's handler chain: returns true when it took the message.
 */
interface MessageHandler {
    fun handle(category: Category, message: MessageInfo): Boolean
}
