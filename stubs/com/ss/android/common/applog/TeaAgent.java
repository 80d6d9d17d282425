package com.ss.android.common.applog;

import java.util.Map;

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

    /** Fills the map with the SDK's device parameters (here only the local open UDID). */
    public static void a(Map<String, String> params) {
        params.put("openudid", "local-openudid");
    }

    public static String getClientUDID() {
        return "local-client-udid";
    }
}
