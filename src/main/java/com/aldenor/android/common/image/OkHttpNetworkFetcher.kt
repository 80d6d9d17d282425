/*
 * Fetches encoded images for the image pipeline through an INetworkApi service built by
 * RetrofitUtils, then passes the response stream to the pipeline callback. fetch checks the state,
 * url and service, then starts downloadFile and registers a cancellation hook. The asynchronous
 * callback either delivers the body or sends the failure through handleException. TimedFetchState
 * carries elapsedRealtime stamps: submitTime when doFetch starts, responseTime on response and
 * completeTime in onFetchCompletion; getExtraMap turns these into durations. The companion holds a
 * single ImageLoaderMonitor that receives success and failure reports alongside
 * reportDownloadStats.
 */
package com.aldenor.android.common.image

import android.os.Looper
import android.os.SystemClock
import com.bytedance.common.utility.f
import com.bytedance.common.utility.j
import com.bytedance.frameworks.baselib.network.http.a_2
import com.bytedance.frameworks.baselib.network.http.util.h
import com.bytedance.retrofit2.IRequestInfo
import com.bytedance.retrofit2.b_2
import com.bytedance.retrofit2.k
import com.bytedance.retrofit2.l
import com.bytedance.retrofit2.u
import com.bytedance.ttnet.INetworkApi
import com.bytedance.ttnet.b.e
import com.bytedance.ttnet.utils.RetrofitUtils
import com.facebook.imagepipeline.image.EncodedImage
import com.facebook.imagepipeline.producers.BaseNetworkFetcher
import com.facebook.imagepipeline.producers.BaseProducerContextCallbacks
import com.facebook.imagepipeline.producers.Consumer
import com.facebook.imagepipeline.producers.FetchState
import com.facebook.imagepipeline.producers.NetworkFetcher
import com.facebook.imagepipeline.producers.ProducerContext
import org.json.JSONObject
import java.io.IOException
import java.io.InputStream
import java.util.LinkedHashMap
import java.util.LinkedList
import java.util.concurrent.Executor

/**
 * cancellationExecutor is only used when cancellation is requested on the main looper.
 */
class OkHttpNetworkFetcher @JvmOverloads constructor(private val cancellationExecutor: Executor = com.bytedance.frameworks.baselib.network.http.b.c()) : BaseNetworkFetcher<OkHttpNetworkFetcher.TimedFetchState>() {

    /**
     * All stamps are SystemClock.elapsedRealtime milliseconds, so their differences are durations
     * that wall-clock changes do not affect.
     */
    class TimedFetchState(consumer: Consumer<EncodedImage>, producerContext: ProducerContext) : FetchState(consumer, producerContext) {
        var submitTime: Long = 0
        var responseTime: Long = 0
        var completeTime: Long = 0
        /**
         * Only readable from outside; when above zero, doFetch sends a Range header from this
         * offset, and the success path treats a non-206 reply as having unknown length.
         */
        var downloadedBytes: Long = 0
            private set

    }

    /**
     * A new state is created for each request, so timestamps never carry over from one fetch to
     * the next.
     */
    override fun createFetchState(consumer: Consumer<EncodedImage>, context: ProducerContext): TimedFetchState {
        return TimedFetchState(consumer, context)
    }

    override fun fetch(fetchState: TimedFetchState?, callback: NetworkFetcher.Callback) {
        startFetch(fetchState, callback)
    }

    override fun getExtraMap(fetchState: TimedFetchState?, byteSize: Int): Map<String, String>? {
        return buildExtraMap(fetchState, byteSize)
    }

    /**
     * The pipeline calls this when the fetch finishes; completeTime is stamped here, not in the
     * response callback.
     */
    override fun onFetchCompletion(fetchState: TimedFetchState?, byteSize: Int) {
        recordResponseTime(fetchState, byteSize)
    }

    /**
     * A null state fails at once, and any Throwable thrown while doFetch sets up the call goes to
     * callback.onFailure instead of escaping into the pipeline.
     */
    private fun startFetch(fetchState: TimedFetchState?, callback: NetworkFetcher.Callback) {
        if (fetchState == null) {
            callback.onFailure(IllegalStateException("FetchState is Empty"))
            return
        }
        try {
            doFetch(fetchState, callback)
        } catch (e: Throwable) {
            callback.onFailure(e)
        }
    }

    private fun recordResponseTime(fetchState: TimedFetchState?, responseBytes: Int) {
        // Only completeTime is stored; the byte size reaches getExtraMap as its own argument. The
        // !! throws on a null state.
        fetchState!!.completeTime = SystemClock.elapsedRealtime()
    }

    /**
     * Example: submitTime 1000, responseTime 1150, completeTime 1400 and byteSize 52000 give
     * queue_time "150", fetch_time "250", total_time "400" and image_size "52000".
     */
    private fun buildExtraMap(fetchState: TimedFetchState?, byteSize: Int): Map<String, String>? {
        val extraMap = HashMap<String, String>(4)
        extraMap[QUEUE_TIME] = (fetchState!!.responseTime - fetchState.submitTime).toString()
        extraMap[FETCH_TIME] = (fetchState.completeTime - fetchState.responseTime).toString()
        extraMap[TOTAL_TIME] = (fetchState.completeTime - fetchState.submitTime).toString()
        extraMap[IMAGE_SIZE] = byteSize.toString()
        return extraMap
    }

    private fun doFetch(fetchState: TimedFetchState, callback: NetworkFetcher.Callback) {
        // Stamped before any check, so failure reports measure cost from this point.
        fetchState.submitTime = SystemClock.elapsedRealtime()
        val uri = fetchState.uri ?: return
        val url = uri.toString()
        if (j.a(url)) {
            callback.onFailure(IllegalStateException("Url is empty"))
            return
        }
        val parameters = LinkedHashMap<String, String>()
        // h.a fills parameters in place and returns a pair: the first element is the base for
        // RetrofitUtils.a, and the second is the url passed to downloadFile. A null pair fails the
        // fetch.
        val originPair = h.a(url, parameters)
        if (originPair == null) {
            callback.onFailure(IllegalStateException("Url can't be parsed"))
            return
        }
        val baseUrl = originPair.first as String
        val realUrl = originPair.second as String
        val retrofit = RetrofitUtils.a(baseUrl, INetworkApi::class.java)
        if (retrofit == null) {
            callback.onFailure(NullPointerException("Create api service error"))
            return
        }
        // extra goes into downloadFile and is kept for resolveHostAddress, which reads its field a
        // as a fallback remote IP.
        val extra = e()
        var paramsTmp: LinkedList<com.bytedance.retrofit2.a.b>? = null
        if (fetchState.downloadedBytes > 0L) {
            paramsTmp = LinkedList()
            // For example, downloadedBytes 2048 produces "Range: bytes=2048-".
            paramsTmp.add(com.bytedance.retrofit2.a.b("Range", "bytes=" + fetchState.downloadedBytes + "-"))
        }
        val call = retrofit.downloadFile(false, -1, realUrl, parameters, paramsTmp, extra)
        // call.b() is kept off the main looper: it runs directly on another thread and is posted
        // to cancellationExecutor from the main thread.
        fetchState.context.addCallbacks(object : BaseProducerContextCallbacks() {
            override fun onCancellationRequested() {
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    call.b()
                } else {
                    cancellationExecutor.execute { call.b() }
                }
            }
        })
        val stateInspector = com.bytedance.frameworks.baselib.network.http.e.d()
        var inspectorInterceptor = false
        // When the inspector accepts this url, connectionclass b.a().c() is called, and the flag
        // makes both the response and the failure callbacks call the matching d().
        if (stateInspector != null && stateInspector.c(url)) {
            com.bytedance.frameworks.baselib.network.connectionclass.b.a().c()
            inspectorInterceptor = true
        }
        call.a(object : k<com.bytedance.retrofit2.c.e>() {
            // Shared by both callback paths, so handleException can reuse request info the
            // response path already captured. callbackTimeMillis is wall-clock time, unlike the
            // state's stamps, and stays -1 until a callback runs.
            private var ttRequestInfo: com.bytedance.ttnet.b.b? = null
            private var callbackTimeMillis = -1L

            override fun a(unused: com.bytedance.retrofit2.p) {

            }

            override fun a(unused: b_2<com.bytedance.retrofit2.c.e>, unused1: u<com.bytedance.retrofit2.c.e>) {

            }

            // Only raw.d() counts as success; any other result throws an IOException naming
            // raw.b(), so it is handled by the same catch as other errors.
            override fun b(exCall: b_2<com.bytedance.retrofit2.c.e>, raw: u<com.bytedance.retrofit2.c.e>?) {
                if (raw == null) {
                    callback.onFailure(NullPointerException("Request is null"))
                    return
                }
                var inputStream: InputStream? = null
                try {
                    callbackTimeMillis = System.currentTimeMillis()
                    val responseInfo = raw.a()
                    // The request info is captured before anything else can throw, so
                    // handleException finds it already set.
                    if (responseInfo.g() is com.bytedance.ttnet.b.b) {
                        this.ttRequestInfo = responseInfo.g() as com.bytedance.ttnet.b.b
                    }
                    fetchState.responseTime = SystemClock.elapsedRealtime()
                    val body = raw.e()
                    if (raw.d()) {
                        inputStream = body.p_()
                        var contentLength = body.b()
                        // The length is reported as 0 when it is negative, or when a resumed
                        // request did not get 206 Partial Content. For example, downloadedBytes
                        // 2048 with status 200 gives 0.
                        if (contentLength < 0 || fetchState.downloadedBytes > 0L && raw.b() != 206) {
                            contentLength = 0
                        }
                        // The stream is closed in finally right after this returns, so the
                        // pipeline must read it within onResponse.
                        callback.onResponse(inputStream, contentLength.toInt())
                        val params = JSONObject()
                        params.put(IMAGE_SIZE, contentLength)
                        if (exCall is l) {
                            exCall.c()
                        }
                        if (ttRequestInfo != null) {
                            ttRequestInfo!!.e = callbackTimeMillis
                            ttRequestInfo!!.f = System.currentTimeMillis()
                            resolveHostAddress(ttRequestInfo, raw.c(), extra, null)
                        }
                        // The reported url is raw.a().a() from the response, which is not
                        // necessarily the requested uri.
                        loaderMonitor?.onRequestSucceeded(fetchState.completeTime - fetchState.submitTime, // ktlint-disable max-line-length
                                fetchState.submitTime,
                                raw.a().a(),
                                ttRequestInfo,
                                null,
                                params
                        )

                        reportDownloadStats(fetchState, true, fetchState.completeTime - fetchState.submitTime) // ktlint-disable max-line-length
                    } else {
                        throw IOException("Unexpected HTTP code " + raw.b())
                    }
                } catch (e: Exception) {
                    // exCall.e() decides whether the exception is reported as a cancellation or
                    // passed to handleException.
                    if (exCall.e()) {
                        callback.onCancellation()
                    } else {
                        handleException(raw, e)
                    }
                } finally {
                    if (inspectorInterceptor) {
                        com.bytedance.frameworks.baselib.network.connectionclass.b.a().d()
                    }
                    // Closing the stream and calling exCall.b() happen on every outcome; errors
                    // here are only logged.
                    try {
                        com.bytedance.frameworks.baselib.network.http.parser.c.a(inputStream)
                        exCall.b()
                    } catch (e1: Throwable) {
                        f.b(TAG, "InputStream can't be closed!", e1)
                    }
                }
            }

            // Failure path: no response exists, so only extra and the exception message can supply
            // a remote IP.
            override fun a(exCall: b_2<com.bytedance.retrofit2.c.e>, t: Throwable) {
                callbackTimeMillis = System.currentTimeMillis()
                if (inspectorInterceptor) {
                    com.bytedance.frameworks.baselib.network.connectionclass.b.a().d()
                }
                if (exCall.e()) {
                    callback.onCancellation()
                } else {
                    // A Throwable that is not an Exception is wrapped, keeping its message and
                    // cause, to fit handleException's parameter.
                    val ex = if (t is Exception) t else Exception(t.message, t.cause)
                    handleException(null, ex)
                }
            }

            // ktlint-disable max-line-length
            private fun handleException(raw: u<*>?, e: Exception) {
                // ktlint-enable max-line-length
                try {
                    if (ttRequestInfo == null) {
                        // When the response path captured nothing, the call's own IRequestInfo d()
                        // is used if it has the expected type.
                        if (call is IRequestInfo) {
                            (call as IRequestInfo).d().run {
                                if (this is com.bytedance.ttnet.b.b) {
                                    ttRequestInfo = this
                                }
                            }
                        }
                    }
                    if (call is l) {
                        (call as l).c()
                    }
                    resolveHostAddress(ttRequestInfo, raw?.c(), extra, e)
                    if (ttRequestInfo != null) {
                        ttRequestInfo!!.f = System.currentTimeMillis()
                        // e is only filled when it is not already set, so a time stamped by the
                        // response path is kept.
                        if (ttRequestInfo!!.e <= 0L) {
                            ttRequestInfo!!.e = callbackTimeMillis
                        }
                        if (ttRequestInfo!!.u != null) {
                            try {
                                // The exception message is added to the request's extra info under
                                // "ex"; a failure here is logged and the rest continues.
                                ttRequestInfo!!.u!!.put("ex", e.message)
                            } catch (e1: Throwable) {
                                f.b(TAG, "Put extraInfo error", e1)
                            }
                        }
                    }
                    // onFailure runs before reportException, and the whole block is guarded so a
                    // reporting error is only logged.
                    callback.onFailure(e)
                    reportException(raw, fetchState, e, ttRequestInfo)
                } catch (e1: Throwable) {
                    f.b(TAG, "callHandleException exception", e1)
                }
            }
        })
    }

    companion object {

        private const val TAG = "OkHttpNetworkFetchProducer"
        private const val QUEUE_TIME = "queue_time"
        private const val FETCH_TIME = "fetch_time"
        private const val TOTAL_TIME = "total_time"
        private const val IMAGE_SIZE = "image_size"

        /**
         * A single slot for the whole process: each registration replaces the previous monitor,
         * and while it is null no monitor reports are sent.
         */
        private var loaderMonitor: ImageLoaderMonitor? = null

        fun registerLoaderMonitor(loaderMonitorListener: ImageLoaderMonitor) {
            loaderMonitor = loaderMonitorListener
        }

        // ktlint-disable max-line-length
        private fun resolveHostAddress(requestContext: a_2<*>?, headers: List<com.bytedance.retrofit2.a.b>?, extraInfo: com.bytedance.ttnet.b.e?, exception: Exception?) {
            // ktlint-enable max-line-length
            try {
                // Acts only when j.a(requestContext.a) holds. The sources are tried in order: the
                // x-net-info.remoteaddr header (case-insensitive), then extraInfo.a, then
                // extractRemoteIp. The first value that j.a does not match is copied to
                // requestContext.a and requestContext.b.a.
                if (requestContext != null && j.a(requestContext.a)) {
                    var remoteIp: String? = null
                    if (headers != null && headers.isNotEmpty()) {
                        // The loop does not break, so when several headers match, the last one
                        // wins.
                        for (header in headers) {
                            if ("x-net-info.remoteaddr".equals(header.a(), true)) {
                                remoteIp = header.b()
                            }
                        }
                    }
                    if (j.a(remoteIp) && extraInfo != null) {
                        remoteIp = extraInfo.a
                    }
                    if (j.a(remoteIp)) {
                        remoteIp = extractRemoteIp(exception)
                    }
                    if (!j.a(remoteIp)) {
                        requestContext.a = remoteIp
                        if (requestContext.b != null) {
                            requestContext.b.a = remoteIp
                        }
                    }
                }
            } catch (e: Throwable) {
                f.b(TAG, "getHostAddress remote ip error", e)
            }
        }

        // The remote IP is taken as the first '|'-separated part of the error message
        private fun extractRemoteIp(throwable: Throwable?): String {
            var remoteIp = ""
            try {
                if (throwable != null && throwable.message != null) {
                    // dropLastWhile removes trailing empty parts. "host|timeout" yields "host",
                    // while "host|" or a message without '|' leaves one part and returns "".
                    val errData = throwable.message!!.split("|").dropLastWhile { it.isEmpty() }
                    if (errData.size >= 2) {
                        remoteIp = errData[0]
                        f.b(TAG, "getHostAddress remoteIp = $remoteIp")
                    }
                }
            } catch (e: Throwable) {
                f.b(TAG, "getHostAddress remote ip error", e)
            }
            return remoteIp
        }

        // ktlint-disable max-line-length
        private fun reportException(raw: u<*>?, fetchState: TimedFetchState?, e: Throwable?, ttRequestInfo: com.bytedance.ttnet.b.b?) {
            // ktlint-enable max-line-length
            fetchState ?: return
            var message: String? = null
            val submitTime = fetchState.submitTime
            var downloadCost = fetchState.completeTime - fetchState.submitTime
            // When completeTime was never stamped the difference is zero or negative; for example,
            // submitTime 5000 and completeTime 0 give -5000, which is replaced by the time elapsed
            // since submit.
            if (downloadCost <= 0L) {
                downloadCost = SystemClock.elapsedRealtime() - fetchState.submitTime
            }
            if (j.a(message)) {
                // The reported url is the response's own url when a response exists, otherwise the
                // requested uri.
                message = if (raw != null) {
                    raw.a().a()
                } else {
                    fetchState.uri.toString()
                }
            }

            f.b(TAG, "exception for ttnet response url = $message exception = $e")
            reportDownloadStats(fetchState, false, downloadCost)
            loaderMonitor?.onRequestFailed(downloadCost,
                    submitTime,
                    message,
                    ttRequestInfo,
                    e,
                    null
            )
        }

        /**
         * Returns -1 unless the caller context is an instance of com.ss.android.image.f and the
         * uri is set; in that case the result is f's a() applied to the uri string.
         */
        private fun resolveRequestType(fetchState: TimedFetchState?): Int {
            var type = -1
            if (fetchState != null) {
                if (fetchState.context != null && fetchState.context.callerContext != null) {
                    val callerContext = fetchState.context.callerContext
                    if (callerContext is com.ss.android.image.f) {
                        if (fetchState.uri != null) {
                            type = callerContext.a(fetchState.uri.toString())
                        }
                    }
                }
            }
            return type
        }

        private fun reportDownloadStats(fetchState: TimedFetchState, success: Boolean, downloadCost: Long) {
            // Type 1 reports with a final flag of true and type 0 with false; any other type,
            // including -1, reports nothing. resolveRequestType may be called twice here.
            if (resolveRequestType(fetchState) == 1) {
                com.ss.android.image.d.a().a(fetchState.uri.toString(), success, downloadCost, true)
            } else if (resolveRequestType(fetchState) == 0) {
                com.ss.android.image.d.a().a(fetchState.uri.toString(), success, downloadCost, false)
            }
        }
    }
}
