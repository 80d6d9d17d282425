package com.bytedance.common.utility.collection;

import java.util.Collection;

/** Stand-in for the vendor utility's collection helper (obfuscated name b). */
public class b {
    /** Whether the collection is null or empty. */
    public static boolean a(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
