// Stand-in for the networking fork's stream helper (com.bytedance.frameworks.baselib.network.http.parser.c, not
// served).
package com.bytedance.frameworks.baselib.network.http.parser;

import java.io.Closeable;
import java.io.IOException;

public final class c {
    private c() {
    }

    /** Closes closeable, if any, ignoring errors. */
    public static void a(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
