// Stand-in for the networking fork's IRequestInfo (not served): a call that keeps its request info.
package com.bytedance.retrofit2;

public interface IRequestInfo {
    /** The request info (a com.bytedance.ttnet.b.b). */
    Object d();
}
