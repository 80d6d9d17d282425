package com.aldenor.android.bach.rn

/** A web page asked to be closed (the bridge's close call). */
class WebViewFinishEvent
