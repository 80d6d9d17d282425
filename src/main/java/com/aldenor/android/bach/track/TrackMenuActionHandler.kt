package com.aldenor.android.bach.track

import android.support.v4.app.FragmentActivity
import com.aldenor.android.bach.common.datalog.logger.DataLogger
import com.aldenor.android.common.router.Navigator2
import com.aldenor.android.common.router.SceneHost
import com.aldenor.android.common.router.SceneState

/**
 * The track menu's actions for a screen that hands in its activity and its own logger (the
 * player): the activity hosts the router, and the menu's events go to that logger.
 */
open class TrackMenuActionHandler(activity: FragmentActivity, sceneState: SceneState, logger: DataLogger)
    : TrackMenuPresenter(activity, sceneState, Navigator2(activity as SceneHost), logger)
