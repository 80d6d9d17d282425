/*
 * Answers a networking layer's identity queries from app-wide sources: a fixed app ID, name,
 * channel and version values from AppUtil, device, install and UDID values from TeaAgent, and the
 * user ID from AccountManager, while the four AB getters return empty strings. sendAppMonitorEvent
 * parses the log text as JSON and hands it to the monitor, and load() creates one adapter and
 * registers it.
 */
package com.aldenor.android.bach.common.net

import com.aldenor.android.bach.user.account.AccountManager
import com.aldenor.android.common.AppUtil
import com.bytedance.common.utility.f
import com.ss.android.common.applog.TeaAgent
import org.json.JSONObject

class CronetDependAdapter : com.bytedance.ttnet.a.a() {
    override fun getAbClient(): String {
        return ""
    }

    override fun getAbFeature(): String {
        return ""
    }

    override fun getAbFlag(): String {
        return ""
    }

    override fun getAbVersion(): String {
        return ""
    }

    /**
     * Fixed numeric ID returned as text, so 1301 becomes "1301".
     */
    override fun getAppId(): String {
        return 1301.toString()
    }

    override fun getAppName(): String {
        return AppUtil.applicationName
    }

    override fun getChannel(): String {
        return AppUtil.channel
    }

    override fun getDeviceId(): String {
        return TeaAgent.getServerDeviceId()
    }

    override fun getIId(): String {
        return TeaAgent.getInstallId()
    }

    /**
     * Same value as getVersionCode; only getUpdateVersionCode reads the separate
     * updateVersionCode.
     */
    override fun getManifestVersionCode(): String {
        return AppUtil.apkVersionCode.toString()
    }

    override fun getOpenUdid(): String {
        // The map is passed to TeaAgent.a and then read under "openudid"; a missing key yields an
        // empty string rather than null.
        val messageDigest = hashMapOf<String, String>()
        TeaAgent.a(messageDigest)
        return messageDigest["openudid"] ?: ""
    }

    override fun getUUID(): String {
        return TeaAgent.getClientUDID()
    }

    override fun getUpdateVersionCode(): String {
        return AppUtil.updateVersionCode.toString()
    }

    override fun getUserId(): String {
        return AccountManager.getUserId()
    }

    override fun getVersionCode(): String {
        return AppUtil.apkVersionCode.toString()
    }

    override fun getVersionName(): String {
        return AppUtil.appVersionName
    }

    override fun loggerDebug(): Boolean {
        return f.b()
    }

    override fun sendAppMonitorEvent(logContent: String?, logType: String?) {
        try {
            // The payload is logged only when f.b() is true, the same value loggerDebug returns.
            if (f.b()) {
                f.b("CronetDependAdapter", "Get monitor json = $logContent logType = $logType")
            }
            // A logContent that is not a JSON object makes the JSONObject constructor throw; that
            // and any failure of the monitor call are caught and printed, never passed to the
            // caller.
            com.bytedance.framwork.core.monitor.e.a(logType, JSONObject(logContent))
        } catch (e:Throwable) {
            e.printStackTrace()
        }
    }

    companion object {
        /**
         * Registers a new adapter with both Cronet depend managers; failures are logged and rethrown.
         */
        fun load() {
            // The same instance goes to both registrations; if the first one throws, the second is
            // skipped.
            val dependAdapter = CronetDependAdapter()
            try {
                org.a.b.a().setAdapter(dependAdapter)
                org.a.a.a().a(dependAdapter)
            } catch (throwable: Throwable) {
                f.d("CronetDependAdapter", "load CronetDependManager exception: $throwable")
                throw throwable
            }
        }
    }
}
