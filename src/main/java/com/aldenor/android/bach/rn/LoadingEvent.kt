package com.aldenor.android.bach.rn

/**
 * RN加载时loading状态相关event
 */
class LoadingEvent(val loading: Boolean)
