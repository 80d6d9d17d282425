package com.bytedance.common.utility;

/** Stand-in for the string helpers of the unpublished com.bytedance.common.utility SDK. */
public final class StringUtils {
    private StringUtils() {}

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }
}
