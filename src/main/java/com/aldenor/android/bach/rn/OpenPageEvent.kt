package com.aldenor.android.bach.rn

/** A web page asked to open another page (the bridge's open call). */
class OpenPageEvent(val url: String)
