// Stand-in for the networking fork's request info (com.bytedance.ttnet.b.b, not served): the remote address and
// times of one request, which the calls fill in (com.bytedance.retrofit2.SsHttpCall). Kotlin: see ../b.java.
package com.bytedance.ttnet.b

import com.bytedance.frameworks.baselib.network.http.a_2
import org.json.JSONObject

class b : a_2<e>() {
    /** Request start, response back, response read, request end (ms). */
    @JvmField var c = 0L
    @JvmField var d = 0L
    @JvmField var e = 0L
    @JvmField var f = 0L
    @JvmField var g = 0
    /** Timings: dns, connect, ssl, send, receive, socket reused, waiting, total, bytes sent and received. */
    @JvmField var h = -1L
    @JvmField var i = -1L
    @JvmField var j = -1L
    @JvmField var k = -1L
    @JvmField var m = -1L
    @JvmField var n = false
    @JvmField var o = -1L
    @JvmField var p = -1L
    @JvmField var q = 0L
    @JvmField var r = 0L
    /** 0 when the timings above were measured; this stand-in measures none of them. */
    @JvmField var s = 1
    @JvmField var u: JSONObject? = null
    @JvmField var v = false
}
