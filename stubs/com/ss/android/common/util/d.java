package com.ss.android.common.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ProviderInfo;

/** Stand-in for the app-log SDK's provider helper (obfuscated name d): the manifest authority of a provider class. */
public class d {
    public static String a(Context context, String providerClassName) {
        try {
            ProviderInfo info = context.getPackageManager()
                    .getProviderInfo(new ComponentName(context, providerClassName), 0);
            return info.authority;
        } catch (Exception e) {
            return null;
        }
    }
}
