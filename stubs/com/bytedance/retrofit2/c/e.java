// Stand-in for the networking fork's typed input (com.bytedance.retrofit2.c.e, not served): a body that can be read.
package com.bytedance.retrofit2.c;

import java.io.IOException;
import java.io.InputStream;

public interface e {
    /** The body's mime type, or null. */
    String a();

    /** The body's length in bytes, -1 when unknown. */
    long b();

    /** The body's bytes as a stream. */
    InputStream p_() throws IOException;
}
