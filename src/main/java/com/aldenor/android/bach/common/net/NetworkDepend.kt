/*
 * Supplies the host callbacks a networking library calls: key-value storage backed by
 * MultiProcessSharedProvider, the application context from BachApplication, fixed host strings,
 * URL fetching through NetworkClient, and error-code mapping through u.a. Event, config and
 * monitor callbacks only log or do nothing, and the location lookup always returns null.
 */
package com.aldenor.android.bach.common.net

import android.content.Context
import android.location.Address
import com.aldenor.android.bach.app.BachApplication
import com.bytedance.common.utility.NetworkClient
import com.bytedance.common.utility.f
import com.bytedance.ttnet.c_2
import com.ss.android.common.applog.u
import org.json.JSONObject

object NetworkDepend: c_2 {
    /**
     * Only Int, Long, Float, Boolean and String values are written; other types and null values
     * are skipped. save() runs once after the loop, nothing is saved when map is null, and any
     * exception is swallowed without logging.
     */
    override fun a(context: Context, map: MutableMap<String, *>?) {
        try {
            val writer = MultiProcessSharedProvider.newWriter(context)
            if (map != null) {
                map.entries.forEach() {
                    when(it.value) {
                        is Int -> writer.putInt(it.key, (it.value as Int))
                        is Long -> writer.putLong(it.key, (it.value as Long))
                        is Float -> writer.putFloat(it.key, (it.value as Float))
                        is Boolean -> writer.putBoolean(it.key, (it.value as Boolean))
                        is String -> writer.putString(it.key, (it.value as String))
                    }
                }
                writer.save()
            }
        } catch (throwable: Throwable) {
        }
    }

    /**
     * Reads go through MultiProcessSharedProvider.getReader with the same keys the map method
     * writes, falling back to defaultValue.
     */
    override fun a(context: Context, key: String, defaultValue: Int): Int {
        return MultiProcessSharedProvider.getReader(context).getInt(key, defaultValue)
    }

    override fun a(context: Context, key: String, defaultValue: String): String {
        return MultiProcessSharedProvider.getReader(context).getString(key, defaultValue)
    }

    override fun a(): Context {
        return BachApplication.instance
    }

    override fun b(): Boolean {
        return true
    }

    /**
     * Events are only logged here; nothing is passed on.
     */
    override fun a(context: Context, eventName: String, labelName: String, extraJson: JSONObject) {
        f.c("TTNetDepend", "mobOnEvent: $eventName | $labelName | $extraJson")
    }

    override fun a(logType: String, json: JSONObject) {
    }

    override fun a(context: Context, ext_json: JSONObject) {
        f.c("TTNetDepend", "onAppConfigUpdated: $ext_json")
    }

    override fun a(context: Context): Address? {
        return null
    }

    /**
     * d and f return suffixes starting with a dot, e returns the bare "api", and c returns three
     * full hosts.
     */
    override fun d(): String {
        return ".audio-stream.example"
    }

    override fun e(): String {
        return "api"
    }

    override fun c(): Array<String> {
        return arrayOf("dm.news-portal.example", "dm.tech-group.example", "dm.static-assets.example")
    }

    override fun f(): String {
        return ".static-assets.example"
    }

    override fun g(): MutableMap<String, String>? {
        return HashMap()
    }

    override fun h(): String? {
        return null
    }

    /**
     * type is ignored; every URL is fetched the same way through NetworkClient.getDefault().
     */
    override fun a(type: Int, url: String): String {
        return NetworkClient.getDefault().get(url)
    }

    override fun a(tr: Throwable, remoteIp: Array<String>): Int {
        return u.a(tr, remoteIp)
    }
}
