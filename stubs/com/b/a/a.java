package com.b.a;

import android.content.Context;

/**
 * Stand-in for an unserved library's process check (com.b.a, obfuscated; the library is not known): a(context) is
 * true in a process of that library's own, where the app skips its start. No such process exists here: false.
 */
public final class a {
    private a() {}

    public static boolean a(Context context) {
        return false;
    }
}
