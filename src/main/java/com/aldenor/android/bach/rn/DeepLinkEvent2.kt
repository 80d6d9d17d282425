package com.aldenor.android.bach.rn

/**
 * RN请求打开的deeplink
 */
class DeepLinkEvent2(val deepLinkUrl: String)
