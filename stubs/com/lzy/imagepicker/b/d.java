package com.lzy.imagepicker.b;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/** Stand-in for the image picker library's screen helpers (com.lzy.imagepicker, not served). */
public final class d {
    private d() {}

    /** dp to pixels. */
    public static int a(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /** The screen's metrics. */
    public static DisplayMetrics b(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }
}
