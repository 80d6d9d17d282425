// Stand-in for the networking fork's Call (com.bytedance.retrofit2.Call, not served): what API interfaces return.
package com.bytedance.retrofit2;

public interface Call<T> extends b_2<T> {
    /** Same as a(). */
    u<T> execute() throws Exception;
}
