// Stand-in for the networking fork's state inspector (com.bytedance.frameworks.baselib.network.http.e.d, not
// served): says which URLs the bandwidth sampler watches. This stand-in samples none.
package com.bytedance.frameworks.baselib.network.http.e;

public class d {
    public boolean c(String url) {
        return false;
    }
}
