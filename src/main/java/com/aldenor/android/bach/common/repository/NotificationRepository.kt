/*
 * Asks the notification API whether there are unread notifications and reports the answer as a
 * Boolean through a Request.
 */
package com.aldenor.android.bach.common.repository

import com.aldenor.android.bach.common.base.CommonDataManager
import com.aldenor.android.bach.common.net.RetrofitFactory
import com.aldenor.android.bach.mymusic.net.NotificationApi
import com.aldenor.android.bach.mymusic.net.UnreadNotificationResponse
import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.RequestToken
import com.aldenor.android.common.arch.Request
import com.aldenor.android.common.net.ResultCallback

class NotificationRepository : CommonDataManager() {
    private val notificationApi = RetrofitFactory.createService(NotificationApi::class.java)

    fun fetchUnread(): Request<Boolean> {
        val request = Request<Boolean>()
        // The token from enqueue is stored on the request so it can be tied back to this call.
        val token = enqueue(notificationApi.getNotificationUnread(400),
                UnreadCallback(request))
        request.idGenerator = token
        return request
    }

    class UnreadCallback(private val request: Request<Boolean>)
        : ResultCallback<UnreadNotificationResponse> {
        override fun onSuccess(id: RequestToken, data: UnreadNotificationResponse) {
            // Any unread count above zero is true; zero or a negative count is false.
            request.postResultWithLogId(data.unread > 0)
        }

        override fun onFailure(id: RequestToken, error: ErrorCode) {
            request.postResult(null, error)
        }
    }

}
