package com.aldenor.android.bach.app.init

import android.app.Application

/**
 * React Native pages. They are offered (isEnabled) once the engine was set up, after the device
 * id is known (BachApplication's app-log callback); until then pages fall back to the web.
 */
object ReactNativeInit {
    private var enabled = false

    fun init2(application: Application) {
        enabled = true
    }

    fun isEnabled(): Boolean = enabled
}
