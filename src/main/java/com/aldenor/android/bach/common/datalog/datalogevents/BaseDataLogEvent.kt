package com.aldenor.android.bach.common.datalog.datalogevents

import com.aldenor.android.bach.common.datalog.paramenum.FromPlayerEnum
import com.aldenor.android.common.CommonUtil
import com.bytedance.common.utility.Logger
import com.google.gson.annotations.Expose
import org.json.JSONException
import org.json.JSONObject

/**
 * A basic data models for logging data.
 * Typically a new event should be derived my this class, return the correct [event_name] and fill
 * its parameters as fields.
 */
abstract class BaseDataLogEvent {
    /**
     * Transient fields are skipped by Gson, so the tag is never serialized.
     */
    @Transient
    protected val TAG: String = this.javaClass.simpleName ?: "BaseDataLogEvent"

    /**
     * Return the correct event name.
     */
    abstract val event_name: String

    /**
     * Filled by the framework from the parent scene if empty.
     */
    var from_page = ""

    /**
     * Filled by the framework from the scene if empty.
     */
    var request_id: String = ""

    /**
     * Should be filled by framework.
     */
    var scene_name: String = ""

    /**
     * Should be filled by framework.
     */
    var page: String = ""

    /**
     * Should be filled by framework.
     */
    var from_player_tab: Int = FromPlayerEnum.NO.value

    /**
     * Extra fields that are added to the JSON object in [toJsonObject].
     */
    @Expose
    val extras: HashMap<String, String> = hashMapOf()

    /**
     * Convert the event to a JSON object without extras and event_name, adding each extra as a field.
     * Returns an empty JSON object if the serialized event cannot be parsed.
     */
    fun toJsonObject(): JSONObject {
        // Every serialized field becomes a top-level key. logData relies on key presence, so a
        // field declared as an empty string gets filled with defaults.
        val jsonStr = CommonUtil.toJson(this)
        val json: JSONObject = try {
            JSONObject(jsonStr).apply {
                // event_name is passed to the reporter on its own, so it is stripped from the
                // body.
                remove("extras") //won't report extras self
                remove("event_name")
                // append the extra field
                extras.entries.forEach { entry ->
                    put(entry.key, entry.value)
                }
                Logger.debug(TAG, "DataLogEvent toJsonObject = $this")
            }
        } catch (e: JSONException) {
            Logger.warn(TAG, "toJsonObject failed, jsonStr = $jsonStr")
            // An empty object has none of the keys logData checks, so no defaults are appended.
            JSONObject()
        }
        return json
    }

    override fun toString(): String {
        // Unlike toJsonObject, this keeps event_name and leaves extras nested.
        return CommonUtil.toJson(this)
    }
}
