// Stand-in for the networking fork's TTNet entry (com.bytedance.ttnet.b, not served). The classes of the package
// of the same name (com.bytedance.ttnet.b.b, .e) are Kotlin: javac refuses a class and a package of one name, and
// kotlinc refuses them both in Kotlin.
package com.bytedance.ttnet;

import java.util.ArrayList;
import java.util.List;

public final class b {
    private static final List<Object> LISTENERS = new ArrayList<>();

    private b() {
    }

    /** Keeps a network-change listener; this stand-in sees no network change, so it is never called. */
    public static synchronized void a(Object listener) {
        LISTENERS.add(listener);
    }
}
