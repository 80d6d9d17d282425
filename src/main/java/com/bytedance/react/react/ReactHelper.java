/*
 * Reads per-bundle settings from the app's shared preferences, where each key is a fixed prefix
 * joined to a caller-supplied name such as a bundle file name.
 */
package com.bytedance.react.react;

import com.bytedance.react.utils.AppContext;

public class ReactHelper {
    public static final String TAG = ReactHelper.class.getSimpleName();
    public static final String REACT_CONFIG_KEY_VERSION = "react_config_key_version";
    public static final String REACT_CONFIG_KEY_ANIM = "react_config_key_anim";
    public static final String REACT_CONFIG_VERSION = "react_last_modified";
    public static final String REACT_EXCEPTION_VERSION = "react_exception_version";

    /**
     * Returns 0 when nothing was stored under the prefix plus key, e.g. "react_config_key_version"
     * + "index.bundle".
     */
    public static int getVersion(String key) {
        return AppContext.getInstance().getSharedPreferences().getInt(REACT_CONFIG_KEY_VERSION + key, 0);
    }

    public static boolean getSupportAnim(String key) {
        return AppContext.getInstance().getSharedPreferences().getBoolean(REACT_CONFIG_KEY_ANIM + key, false);
    }
}
