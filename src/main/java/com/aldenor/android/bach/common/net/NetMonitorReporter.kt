/*
 * Turns network request outcomes into monitor reports. Each of the two callbacks takes a string
 * from result.a when the check on out[0] passes, fills a JSONObject through addNetParams, and
 * passes both with the time bounds, URL and directory string to the monitor calls. The success
 * callback reports a fixed code of 200. The failure callback derives its code from the exception
 * and reports through two calls. Any failure inside a callback is logged and not rethrown.
 */
package com.aldenor.android.bach.common.net

import com.aldenor.android.bach.app.BachApplication
import com.bytedance.frameworks.baselib.network.connectionclass.c
import com.bytedance.frameworks.baselib.network.http.e.j
import com.bytedance.ttnet.b.b
import com.bytedance.ttnet.b.e
import org.json.JSONObject

object NetMonitorReporter : j<b> {

    override fun a(startTime: Long, endTime: Long, url: String?, metaLoggerToDir: String?, result: b?) {
        try {
            // out[0] starts null here, so it takes result.a whenever the check passes and result
            // is present.
            var out = arrayOfNulls<String>(1)
            if (com.bytedance.common.utility.j.a(out[0]) && result != null) {
                out[0] = result.a
            }

            var errorMsg: JSONObject? = JSONObject()
            addNetParams(result, errorMsg)
            com.bytedance.framwork.core.monitor.e.a(startTime, endTime, url, out[0], metaLoggerToDir, 200, errorMsg)
        } catch (ignored: Throwable) {
            com.bytedance.common.utility.f.c("Monitor", "monitor error", ignored)
        }

    }

    override fun a(startTime: Long, endTime: Long, url: String?, metaLoggerToDir: String?
                          , result: b?, exception: Throwable?) {
        try {
            var out = arrayOfNulls<String>(1)
            // This call returns the error code and may fill out[0]; result.a replaces out[0] only
            // when the check on out[0] passes.
            var errorCode = com.ss.android.common.util.a.a(exception, out)
            if (com.bytedance.common.utility.j.a(out[0]) && result != null) {
                out[0] = result.a
            }
            var errorMsg: JSONObject? = JSONObject()
            addNetParams(result, errorMsg)
            // Both monitor calls receive the same arguments, in this order.
            com.bytedance.framwork.core.monitor.e.b(startTime, endTime, url, out[0], metaLoggerToDir, errorCode, errorMsg)
            com.bytedance.framwork.core.monitor.e.a(startTime, endTime, url, out[0], metaLoggerToDir, errorCode, errorMsg)
        } catch (ignored: Throwable) {
            com.bytedance.common.utility.f.c("Monitor", "monitor error", ignored)
        }
    }

    /**
     * Returns without changes when either argument is null.
     */
    fun addNetParams(result: b?, jsonObject: JSONObject?) {
        if (result == null || jsonObject == null) {
            return
        }
        try {

            val QualityReport = c.b()
            jsonObject.put("nt_band_width", QualityReport.c())
            jsonObject.put("cdn_nt_band_width", QualityReport.c())
            val configManager = com.bytedance.ttnet.config.a.a(BachApplication.instance)
            jsonObject.put("cronet_open", configManager.a())
            jsonObject.put("cronet_plugin_install", NetworkDepend.b())
        } catch (ignored: Throwable) {
            // Rethrown, so a failure here ends addNetParams before the timing fields are added;
            // the callers' catch then logs it and skips the report.
            throw ignored
        }

        try {

            jsonObject.put("requestStart", result.c)
            jsonObject.put("responseBack", result.d)
            jsonObject.put("completeReadResponse", result.e)
            jsonObject.put("requestEnd", result.f)
            jsonObject.put("recycleCount", result.g)
            // Detailed timings are added only when result.s is 0.
            if (result.s == 0) {
                jsonObject.put("timing_dns", result.h)
                jsonObject.put("timing_connect", result.i)
                jsonObject.put("timing_ssl", result.j)
                jsonObject.put("timing_send", result.k)
                jsonObject.put("timing_waiting", result.o)
                jsonObject.put("timing_receive", result.m)
                jsonObject.put("timing_total", result.p)
                jsonObject.put("timing_isSocketReused", result.n)
                jsonObject.put("timing_totalSendBytes", result.q)
                jsonObject.put("timing_totalReceivedBytes", result.r)
                jsonObject.put("timing_remoteIP", result.a)
            }
            if (null != result.u) {
                jsonObject.put("req_info", result.u)
            }
            jsonObject.put("download", result.v)
            val extra = result.b

            if (extra != null) {
                // Index fields are added only when they are positive; zero or negative values are
                // left out.
                if (extra.g > 0) {
                    jsonObject.put("index", extra.g)
                }
                if (extra.f > 0) {
                    jsonObject.put("httpIndex", extra.f)
                }
            }
        } catch (e: Exception) {
            com.bytedance.common.utility.f.c("TTNet", "collect params error", e)
        }

    }
}
