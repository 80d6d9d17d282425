/*
 * Turns image-load callbacks into ImageRequestMonitor reports, first letting
 * NetMonitorReporter.addNetParams work on the extra JSON. A failure reports the code that
 * com.ss.android.common.util.a.a derives from the throwable; a success reports 200, but only when
 * requestGPConfig is present with a non-empty a. Exceptions in either path are swallowed, so
 * reporting never disturbs the caller.
 */
package com.aldenor.android.bach.common.net

import com.aldenor.android.common.image.ImageLoaderMonitor
import com.bytedance.article.common.monitor.ImageRequestMonitor
import com.bytedance.common.utility.j
import com.bytedance.ttnet.b.b
import org.json.JSONObject

object NetEventReporter : ImageLoaderMonitor {
    override fun onRequestFailed(startTime: Long, duration: Long, requestUrl: String?, requestGPConfig: b?, throwable: Throwable?, extra: JSONObject?) {
        try {
            // The one-element array goes to a.a with the throwable; if j.a then holds for slot 0
            // and a config exists, slot 0 takes the config's a.
            val ipAddr = arrayOfNulls<String>(1)
            val errorCode = com.ss.android.common.util.a.a(throwable, ipAddr)

            if (j.a(ipAddr[0]) && requestGPConfig != null) {
                ipAddr[0] = requestGPConfig.a
            }

            NetMonitorReporter.addNetParams(requestGPConfig, extra)
            // A null extra is reported as an empty JSONObject.
            ImageRequestMonitor.getInstance().reportImageRequest(requestUrl, errorCode, ipAddr[0], startTime, extra ?: JSONObject())
        } catch (e: Throwable) {
            // ignore
        }
    }

    override fun onRequestSucceeded(startTime: Long, duration: Long, requestUrl: String, requestGPConfig: b?, throwable: Throwable?, extra: JSONObject?) {
        try {
            if (requestGPConfig != null && !requestGPConfig.a.isNullOrEmpty()) {
                NetMonitorReporter.addNetParams(requestGPConfig, extra)
                ImageRequestMonitor.getInstance().reportImageRequest(requestUrl, 200, requestGPConfig.a, startTime, extra ?: JSONObject())
            }
        } catch (e: Throwable) {
            // ignore
        }
    }
}
