package com.bytedance.common.utility;

/** Stand-in for the string helpers of the unpublished com.bytedance.common.utility SDK (obfuscated name j). */
public final class j {
    private j() {}

    /** Whether the text is null or empty. */
    public static boolean a(CharSequence s) {
        return StringUtils.isEmpty(s);
    }
}
