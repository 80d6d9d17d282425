package com.aldenor.android.bach.user.account

import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.j
import com.aldenor.android.bach.common.datalog.logger.DataLogger
import com.aldenor.android.bach.common.db.User
import com.aldenor.android.bach.common.repository.MyMusicRepository
import com.aldenor.android.bach.user.log.EditProfileEvent
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.arch.OrderedErrorHandler
import java.io.File

/**
 * Holds the edit state for one user. loginUid stays "0" until initUser is called.
 */
class ProfileViewModel : ViewModel() {
    private val repository = MyMusicRepository()
    private lateinit var eventLog: DataLogger
    private var loginUid = "0"

    private val nicknameLiveData = j<String>()
    private val errorEventLiveData = j<ErrorCode>()
    private val loadingLiveData = j<Boolean>()
    private val updateResultLiveData = j<ErrorCode>()
    lateinit var user: j<User>
        private set

    val nickname: j<String>
        get() = nicknameLiveData

    val errorEvent: j<ErrorCode>
        get() = errorEventLiveData

    val loadingState: j<Boolean>
        get() = loadingLiveData

    val updateResult: j<ErrorCode>
        get() = updateResultLiveData

    fun initUser(loginUid: String, log: DataLogger) {
        eventLog = log
        this.loginUid = loginUid
        user = repository.getUserData(loginUid)
        // The nickname is seeded only when a user is available. Otherwise it stays unset.
        user.a()?.let { user ->
            nicknameLiveData.a(user.nickname)
        }
    }

    fun updateAvatar(avatar: File) {
        loadingLiveData.a(true)
        // onError handles every outcome, and reason is SUCCESS when the update worked.
        repository.updateAvatar2(loginUid, avatar).subscribe(object : OrderedErrorHandler<User?>() {
            override fun onError(user: User?, reason: ErrorCode) {
                errorEventLiveData.a(reason)
                if (user != null) {
                    // The avatar is changed in place on the existing user object.
                    this@ProfileViewModel.user.a()?.avatar = user.avatar
                }

                val event = EditProfileEvent((reason == ErrorCode.SUCCESS), "head_portrait")
                eventLog.logEvent(event)
                // This runs on both success and failure, after any in-place avatar change.
                this@ProfileViewModel.user.a(this@ProfileViewModel.user.a())
                loadingLiveData.a(false)
            }

        })
    }

    fun updateNickname(nickname: String) {
        // The name is compared with AccountManager's user, not the local one. An unchanged name
        // reports SUCCESS without sending a request.
        if (AccountManager.getUserData().nickname == nickname) {
            updateResultLiveData.a(ErrorCode.SUCCESS)
        } else {
            loadingLiveData.a(true)
            repository.updateUserInfo(loginUid, nickname).subscribe(object : OrderedErrorHandler<User>() {
                override fun onError(user: User?, reason: ErrorCode) {
                    // The local copies change only on SUCCESS, so after a failure the field keeps
                    // what was typed.
                    if (reason == ErrorCode.SUCCESS) {
                        this@ProfileViewModel.user.a()?.nickname = nickname
                        this@ProfileViewModel.user.a(this@ProfileViewModel.user.a())
                        nicknameLiveData.a(nickname)
                    }

                    val event = EditProfileEvent(reason == ErrorCode.SUCCESS, "user_name")
                    eventLog.logEvent(event)
                    // Loading is cleared before the result is set, so the success handler closes
                    // an already hidden dialog.
                    loadingLiveData.a(false)
                    updateResultLiveData.a(reason)
                }

            })
        }
    }
}
