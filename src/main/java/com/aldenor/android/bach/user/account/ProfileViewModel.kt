/*
 * Holds the profile screen's state as LiveData and runs the nickname and avatar updates through
 * MyMusicRepository. initUser must come first, because it sets the logger, the account id (which
 * is "0" until then) and user. Each update sets loadingState to true. Its OrderedErrorHandler
 * callback then gets the outcome as an ErrorCode, success included, logs an EditProfileEvent and
 * sets loadingState back to false.
 */
package com.aldenor.android.bach.user.account

import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.MutableLiveData
import com.aldenor.android.bach.common.datalog.logger.DataLogger
import com.aldenor.android.bach.common.db.User
import com.aldenor.android.bach.common.repository.MyMusicRepository
import com.aldenor.android.bach.user.log.EditProfileEvent
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.arch.OrderedErrorHandler
import java.io.File

class ProfileViewModel : ViewModel() {
    private val repository = MyMusicRepository()
    private lateinit var eventLog: DataLogger
    private var loginUid = "0"

    private val nicknameLiveData = MutableLiveData<String>()
    private val errorEventLiveData = MutableLiveData<ErrorCode>()
    private val loadingLiveData = MutableLiveData<Boolean>()
    private val updateResultLiveData = MutableLiveData<ErrorCode>()
    lateinit var user: MutableLiveData<User>
        private set

    val nickname: MutableLiveData<String>
        get() = nicknameLiveData

    val errorEvent: MutableLiveData<ErrorCode>
        get() = errorEventLiveData

    val loadingState: MutableLiveData<Boolean>
        get() = loadingLiveData

    val updateResult: MutableLiveData<ErrorCode>
        get() = updateResultLiveData

    fun initUser(loginUid: String, log: DataLogger) {
        eventLog = log
        this.loginUid = loginUid
        user = repository.getUserData(loginUid)
        // nickname is seeded only if user already holds a value at this point. Values that arrive
        // later do not update it.
        user.value?.let { user ->
            nicknameLiveData.value = user.nickname
        }
    }

    fun updateAvatar(avatar: File) {
        loadingLiveData.value = true
        // onError also runs on success. So errorEvent always gets the reason, and ErrorObserver
        // toasts either the success string or the failure message.
        repository.updateAvatar2(loginUid, avatar).addObserver(object : OrderedErrorHandler<User>() {
            override fun onError(user: User?, reason: ErrorCode) {
                errorEventLiveData.value = reason
                if (user != null) {
                    this@ProfileViewModel.user.value?.avatarUrl = user.avatarUrl
                }

                val event = EditProfileEvent((reason == ErrorCode.success()), "head_portrait")
                eventLog.logEvent(event)
                // avatarUrl was changed inside the existing User, so assigning the same object
                // again is what makes LiveData notify observers.
                this@ProfileViewModel.user.value = this@ProfileViewModel.user.value
                loadingLiveData.value = false
            }

        })
    }

    fun updateNickname(nickname: String) {
        // The name is compared with AccountManager's user data, not with this view model's user.
        // An unchanged name reports success at once without a request, which closes the page.
        if (AccountManager.getUserData().nickname == nickname) {
            updateResultLiveData.value = ErrorCode.success()
        } else {
            loadingLiveData.value = true
            repository.updateUserInfo(loginUid, nickname).addObserver(object : OrderedErrorHandler<User>() {
                override fun onError(user: User?, reason: ErrorCode) {
                    if (reason == ErrorCode.success()) {
                        this@ProfileViewModel.user.value?.nickname = nickname
                        this@ProfileViewModel.user.value = this@ProfileViewModel.user.value
                        nicknameLiveData.value = nickname
                    }

                    val event = EditProfileEvent(reason == ErrorCode.success(), "user_name")
                    eventLog.logEvent(event)
                    loadingLiveData.value = false
                    updateResultLiveData.value = reason
                }

            })
        }
    }
}
