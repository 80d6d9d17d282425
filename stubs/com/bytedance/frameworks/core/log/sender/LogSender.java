package com.bytedance.frameworks.core.log.sender;

import com.bytedance.framwork.core.monitor.MonitorManager;

/** Stand-in for the vendor SDK's log sender: a payload goes to MonitorManager's logs. */
public class LogSender {
    public static void send(String payload) {
        MonitorManager.getInstance().sendLog(payload);
    }
}
