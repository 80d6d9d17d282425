/*
 * Connects MainActivity to playback. onCreate registers this presenter with the event bus (plain
 * and sticky) and binds the player service, and PlayerEvents then update the activity's player
 * bar. onDestroy unregisters and resets the controller's cache hint before the base teardown.
 */
package com.aldenor.android.bach.app

import android.os.Bundle
import com.aldenor.android.bach.common.base.BasePresenter
import com.aldenor.android.bach.common.event.PlayerEvent
import com.aldenor.android.bach.common.utils.EventBusHelper
import com.aldenor.android.bach.playing.service.PlayerController
import com.aldenor.android.common.AppUtil
import com.aldenor.android.common.arch.MvpView
import com.bytedance.common.utility.f
import com.ss.android.messagebus.Subscriber

class MainActivityPresenter(private val mainActivity: MainActivity) : BasePresenter<MvpView>(mainActivity) {

    /**
     * Only receives events while registered, that is, between onCreate and onDestroy.
     */
    @Subscriber
    private fun onPlayerEvent(playerEvent: PlayerEvent) {
        mainActivity.updatePlayerBar(playerEvent.trackInfo, playerEvent.playState)
    }

    override fun onCreate(bundle: Bundle?, bundle1: Bundle?) {
        super.onCreate(bundle, bundle1)
        EventBusHelper.register(this)
        EventBusHelper.registerSticky(this)

        PlayerController.instance.bindPlayerService(AppUtil.context)
        f.c(logTag, "mainActivity bind service")
    }

    override fun onDestroy() {
        EventBusHelper.unregister(this)
        f.c(logTag, "mainActivity unbindPlayerService")
        PlayerController.instance.resetCacheHint()
        super.onDestroy()
    }
}
