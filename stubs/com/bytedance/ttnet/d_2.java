// Stand-in for the networking fork's activity hook (com.bytedance.ttnet.d_2, not served): TTNet hears that an
// activity resumed; this stand-in has nothing to refresh then.
package com.bytedance.ttnet;

import android.app.Activity;

public final class d_2 {
    private d_2() {
    }

    public static void a(Activity activity) {
    }
}
