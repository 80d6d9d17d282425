/*
 * Identifies the share destinations that handlers report in listener callbacks.
 */
package com.aldenor.android.bach.common.share

enum class Platform {
    OS,
    Facebook,
    WhatsApp,
    Wechat,
    QQ,
    QZone,
    Weibo,
    Twitter,
    CopyLink,
    Instagramp
}
