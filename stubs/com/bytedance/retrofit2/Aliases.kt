// Stand-in for the networking fork (com.bytedance.retrofit2, not served): the names under which the code also
// refers to its call (b, beside b_2) and to its Retrofit (Retrofit, beside q).
package com.bytedance.retrofit2

typealias b<T> = b_2<T>

typealias Retrofit = q
