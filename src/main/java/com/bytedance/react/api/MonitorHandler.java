/* Stand-in for the unserved React Native / JS-bridge SDK (com.bytedance.react): written from its callers in this app. */
package com.bytedance.react.api;

import org.json.JSONObject;

public interface MonitorHandler {
    void monitorDuration(String serviceName, JSONObject duration, JSONObject extra);

    void monitorCommonLog(String logType, JSONObject logExtra);
}
