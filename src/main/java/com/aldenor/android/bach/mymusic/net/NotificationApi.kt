/*
 * Declares one GET endpoint for unread notifications. list_id_type goes as a query parameter, and
 * the Call parses into UnreadNotificationResponse.
 */
package com.aldenor.android.bach.mymusic.net

import com.bytedance.retrofit2.Call
import com.bytedance.retrofit2.http.GET
import com.bytedance.retrofit2.http.Query

interface NotificationApi {
    @GET("/anote/v1/notification/unread")
    fun getNotificationUnread(@Query("list_id_type") list_id_type: Int): Call<UnreadNotificationResponse>

    companion object
}
