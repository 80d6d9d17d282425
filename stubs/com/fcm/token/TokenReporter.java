package com.fcm.token;

import android.content.Context;
import java.util.ArrayList;
import java.util.List;

/** Stand-in for the push SDK's token report (com.fcm, not served): there is no push server; reports are recorded. */
public final class TokenReporter {
    private static final List<String> reports = new ArrayList<>();

    private TokenReporter() {}

    public static synchronized void report(Context context, String token, int type) {
        reports.add(type + ":" + token);
    }

    /** "type:token" of each report. */
    public static synchronized List<String> getReports() {
        return new ArrayList<>(reports);
    }
}
