// Stand-in for the AppsFlyer attribution SDK (com.appsflyer, obfuscated name h = its library singleton), not served:
// it only records the activities that report a launch.
package com.appsflyer;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class h {
    private static final h INSTANCE = new h();
    private final List<String> launches = new ArrayList<>();

    public static h c() {
        return INSTANCE;
    }

    /** Reports that the activity was opened. */
    public synchronized void a(Activity activity) {
        launches.add(activity.getClass().getName());
    }
}
