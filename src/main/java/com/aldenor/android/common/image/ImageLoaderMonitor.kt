/*
 * Reports image request outcomes: both methods receive cost, submit timestamp, url, optional
 * request info, an optional throwable and optional JSON parameters; only the failure method
 * accepts a null url.
 */
package com.aldenor.android.common.image

import com.bytedance.ttnet.b.b
import org.json.JSONObject

interface ImageLoaderMonitor {

    fun onRequestSucceeded(
        cost: Long,
        submittedTimestampMillis: Long,
        url: String,
        ttResponseInfo: b?,
        parameters: Throwable?,
        params: JSONObject?
    )

    fun onRequestFailed(
        cost: Long,
        submittedTimestampMillis: Long,
        url: String?,
        ttResponseInfo: b?,
        parameters: Throwable?,
        params: JSONObject?
    )
}
