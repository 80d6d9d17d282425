/*
 * Base for a HandlerThread whose subclass handles messages as its Handler.Callback. Once the
 * looper is ready, it builds a handler on that looper and sends one empty message with what 0.
 */
package com.aldenor.android.bach.common.repository

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper

public abstract class MessageLooperThread protected constructor() : HandlerThread("MessageLooperThread"), Handler.Callback {
    private lateinit var handler: Handler
    private var initialMessageWhat: Int = 0
    protected override fun onLooperPrepared() {
        super.onLooperPrepared()
        this.handler = Handler(Looper.myLooper(), this)
        this.handler.sendEmptyMessage(this.initialMessageWhat)
    }

}
