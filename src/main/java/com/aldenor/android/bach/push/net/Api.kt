package com.aldenor.android.bach.push.net

/**
 * The push service's API. PushManager builds it; no call of it is made yet.
 */
interface Api
