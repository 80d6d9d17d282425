/* Stand-in for the unserved React Native / JS-bridge SDK (com.bytedance.react): written from its callers in this app. */
package com.bytedance.react.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/** Colours an activity's status bar as its config asks. */
public class ImmersedStatusBarHelper {

    /**
     * Each setter returns this so that calls chain. The fields are package-private so apply reads
     * them directly. Defaults are fitsSystemWindows true, colour 0 (fully transparent ARGB) and
     * the light-status-bar flag off.
     */
    public static class ImmersedStatusBarConfig {
        boolean fitsSystemWindows = true;
        int statusBarColor;
        boolean useLightStatusBar;

        public ImmersedStatusBarConfig setFitsSystemWindows(boolean fitsSystemWindows) {
            this.fitsSystemWindows = fitsSystemWindows;
            return this;
        }

        public ImmersedStatusBarConfig setStatusBarColor(int statusBarColor) {
            this.statusBarColor = statusBarColor;
            return this;
        }

        public ImmersedStatusBarConfig setIsUseLightStatusBar(boolean useLightStatusBar) {
            this.useLightStatusBar = useLightStatusBar;
            return this;
        }
    }

    /**
     * Window.setStatusBarColor exists from API 21, so this call expects a device at that level or
     * above.
     */
    public static void apply(Activity activity, ImmersedStatusBarConfig config) {
        activity.getWindow().setStatusBarColor(config.statusBarColor);
        View root = activity.getWindow().getDecorView();
        // With fitsSystemWindows false, the layout extends under the status bar. The bits are
        // OR-ed in and never cleared when the value is true, so a later call with true leaves them
        // set.
        if (!config.fitsSystemWindows) {
            root.setSystemUiVisibility(root.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        if (Build.VERSION.SDK_INT >= 23) {
            // The visibility is read again here so that the fullscreen bits just added are kept.
            // The light flag is set or cleared explicitly, so true followed by false leaves it
            // off.
            View decor = activity.getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();
            decor.setSystemUiVisibility(config.useLightStatusBar ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
