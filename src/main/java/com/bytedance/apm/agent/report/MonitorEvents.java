/*
 * Static wrappers that forward status, event and duration reports to MonitorEventReporter. Each
 * wrapper passes its arguments through unchanged, except reportDuration, which builds its own
 * metric.
 */
package com.bytedance.apm.agent.report;

import com.bytedance.framwork.core.monitor.MonitorEventReporter;

import org.json.JSONObject;

public class MonitorEvents {

    public static void reportEvent(String serviceName, String status, JSONObject logExtras) {
        MonitorEventReporter.monitorStatus(serviceName, status, logExtras);
    }

    public static void reportEventWithExtras(String serviceName, JSONObject logExtras, JSONObject category, JSONObject metric) {
        MonitorEventReporter.monitorEvent(serviceName, logExtras, category, metric);
    }

    /**
     * Sends begin and end as begin_time and end_time in the metric, under the service name "start"
     * with a null category. A JSON failure is printed rather than thrown.
     */
    public static void reportDuration(JSONObject logExtras, long begin, long end) {
        try {
            JSONObject metric = new JSONObject();
            metric.put("begin_time", begin);
            metric.put("end_time", end);
            reportEventWithExtras("start", logExtras, null, metric);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
