/*
 * Gives empty default bodies for the methods it overrides from h and i, so an implementer only
 * overrides the callbacks it needs. Every body here does nothing, and every return type is Unit.
 */
package com.aldenor.android.bach.device

import com.ss.ttvideoengine.e_2
import com.ss.ttvideoengine.h
import com.ss.ttvideoengine.i

interface PlaybackListener : h, i {

    override fun a(engine: e_2?) {}

    override fun b(engine: e_2?) {}

    override fun a(engine: e_2?, value: Int) {}

    override fun c(engine: e_2?) {}

    override fun d(engine: e_2?) {}

    override fun a(engine: e_2?, value: Int, extra: Int) {}

    override fun b(engine: e_2?, value: Int) {}

    override fun a(value: Int) {}

    override fun c(engine: e_2?, value: Int) {}

    override fun d(engine: e_2?, value: Int) {}

}
