/*
 * Relays login results from the message bus to the view, and keeps the latest Facebook profile. A
 * ProfileTracker created in onCreate writes each profile change into currentProfile. Tracking and
 * bus registration both run only between onStart and onStop, so login events posted while the
 * presenter is stopped are not delivered here.
 */
package com.aldenor.android.bach.user.account

import android.content.Context
import android.os.Bundle
import com.aldenor.android.bach.common.base.BasePresenter
import com.aldenor.android.bach.common.utils.EventBusHelper
import com.aldenor.android.bach.user.account.event.LoginEvent
import com.aldenor.android.bach.user.account.listener.BaseListener
import com.aldenor.android.bach.user.account.listener.LoginListener
import com.aldenor.android.common.arch.MvpView
import com.facebook.Profile
import com.facebook.ProfileTracker
import com.ss.android.messagebus.Subscriber

class FacebookLoginPresenter(context: Context, private val loginView: BaseListener) : BasePresenter<MvpView>(context) {

    private var profileTracker: ProfileTracker? = null
    private var currentProfile: Profile? = null

    override fun onCreate(bundle: Bundle?, saveInstance: Bundle?) {
        super.onCreate(bundle, saveInstance)
        profileTracker = object : ProfileTracker() {
            override fun onCurrentProfileChanged(oldProfile: Profile?, currentProfile: Profile?) {
                this@FacebookLoginPresenter.currentProfile = currentProfile
            }
        }
    }

    override fun onStart() {
        super.onStart()
        profileTracker?.startTracking()
        EventBusHelper.register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBusHelper.unregister(this)
        profileTracker?.stopTracking()
    }

    @Subscriber
    fun onLogin(event: LoginEvent) {
        // Only a view that also implements LoginListener receives the result; other BaseListener
        // views get nothing.
        if (loginView is LoginListener) {
            loginView.onLogin(event.userId, event.isNew, event.platform, event.error)
        }
    }
}
