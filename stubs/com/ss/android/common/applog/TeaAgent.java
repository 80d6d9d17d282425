package com.ss.android.common.applog;

/**
 * Stand-in for the app-log SDK's TeaAgent: the ids that the SDK's server would hand out are fixed
 * local ones here.
 */
public class TeaAgent {
    public static String getServerDeviceId() {
        return "local-device";
    }

    public static String getInstallId() {
        return "local-install";
    }
}
