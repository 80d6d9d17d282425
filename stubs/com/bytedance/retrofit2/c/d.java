// Stand-in for the networking fork's typed byte array (com.bytedance.retrofit2.c.d, not served): a body held in memory.
package com.bytedance.retrofit2.c;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class d implements e {
    private final String mimeType;
    private final byte[] bytes;

    public d(String mimeType, byte[] bytes) {
        this.mimeType = mimeType == null ? "application/unknown" : mimeType;
        this.bytes = bytes;
    }

    @Override
    public String a() {
        return mimeType;
    }

    @Override
    public long b() {
        return bytes.length;
    }

    @Override
    public InputStream p_() {
        return new ByteArrayInputStream(bytes);
    }

    /** The bytes themselves. */
    public byte[] c() {
        return bytes;
    }
}
