package com.aldenor.android.bach.push

import com.bytedance.retrofit2.b.a
import com.bytedance.retrofit2.u

/**
 * The push API's interceptor: requests go out as they are.
 */
object RetrofitInterceptor : a {
    override fun a(chain: a.a_2): u<*> {
        return chain.a(chain.a())
    }
}
