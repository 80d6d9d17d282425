// Stand-in for the networking fork's extra request info (com.bytedance.ttnet.b.e, not served): the call writes the
// remote address into a. Kotlin: see ../b.java.
package com.bytedance.ttnet.b

import com.bytedance.frameworks.baselib.network.http.a_2

class e : a_2.Extra() {
    /** Index of the HTTP attempt and of the request. */
    @JvmField var f = 0
    @JvmField var g = 0
}
