// Stand-in for the networking fork's Cronet depend adapter base (com.bytedance.ttnet.a.a, not served): the app
// and device facts that the Cronet stack asks for.
package com.bytedance.ttnet.a;

public abstract class a {
    public abstract String getAbClient();

    public abstract String getAbFeature();

    public abstract String getAbFlag();

    public abstract String getAbVersion();

    public abstract String getAppId();

    public abstract String getAppName();

    public abstract String getChannel();

    public abstract String getDeviceId();

    public abstract String getIId();

    public abstract String getManifestVersionCode();

    public abstract String getOpenUdid();

    public abstract String getUUID();

    public abstract String getUpdateVersionCode();

    public abstract String getUserId();

    public abstract String getVersionCode();

    public abstract String getVersionName();

    public abstract boolean loggerDebug();

    public abstract void sendAppMonitorEvent(String logContent, String logType);
}
