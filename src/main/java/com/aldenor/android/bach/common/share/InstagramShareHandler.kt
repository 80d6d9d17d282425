/*
 * Shares through the generic intent chooser unchanged, only reporting results as
 * Platform.Instagramp.
 */
package com.aldenor.android.bach.common.share

import android.app.Activity
import android.support.v4.app.Fragment

class InstagramShareHandler : IntentShareHandler {

    constructor(activity: Activity) : super(activity)
    constructor(fragment: Fragment) : super(fragment)

    override fun getPlatform(): Platform {
        return Platform.Instagramp
    }
}
