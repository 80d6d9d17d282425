package com.bytedance.framwork.core.b;

import java.util.Collection;

/** Stand-in for the monitor SDK's collection helper (obfuscated name b). */
public class b {
    /** Whether the collection is null or empty. */
    public static boolean a(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
