/*
 * Unread count from NotificationApi.getNotificationUnread; it stays zero until a response sets it.
 */
package com.aldenor.android.bach.mymusic.net

import com.aldenor.android.common.net.BaseResponse

class UnreadNotificationResponse : BaseResponse() {
    var unread = 0
}
