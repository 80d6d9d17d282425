// Stand-in for the networking fork (com.bytedance.retrofit2, not served): the call that API methods return. It runs
// the interceptors, sends the request with OkHttp, fails on an HTTP error status (HttpResponseException) and
// converts the body.
package com.bytedance.retrofit2

import android.os.Handler
import android.os.Looper
import com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException
import com.bytedance.retrofit2.client.Request
import com.bytedance.retrofit2.client.Response
import com.bytedance.retrofit2.http.ExtraInfo
import com.bytedance.retrofit2.http.MaxLength
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import java.io.IOException
import java.io.InputStream

class SsHttpCall<T>(
    private val retrofit: q,
    private val serviceMethod: ServiceMethod,
    private val args: Array<Any?>
) : Call<T>, l, IRequestInfo {

    private val info = com.bytedance.ttnet.b.b()
    @Volatile private var canceled = false
    @Volatile private var okCall: okhttp3.Call? = null
    private var executed = false

    override fun a(): u<T> = execute()

    @Suppress("UNCHECKED_CAST")
    override fun execute(): u<T> {
        synchronized(this) {
            check(!executed) { "Already executed." }
            executed = true
        }
        info.c = System.currentTimeMillis()
        val response = proceed(serviceMethod.toRequest(args), 0)
        val raw = response.a()
        if (!response.d()) {
            close(raw.e())
            throw HttpResponseException(raw.b(), raw.c())
        }
        val converter = serviceMethod.converter() ?: return response as u<T>
        val bytes = raw.e().p_().use { it.readBytes() }
        val maxLength = serviceMethod.argument(args, MaxLength::class.java) as Int?
        if (maxLength != null && maxLength > 0 && bytes.size > maxLength) {
            throw IOException("Answer of ${bytes.size} bytes is longer than $maxLength")
        }
        val body = converter.convert(com.bytedance.retrofit2.c.d(raw.e().a(), bytes)) as T
        info.e = System.currentTimeMillis()
        return u(raw, body)
    }

    private fun proceed(request: Request, index: Int): u<*> {
        if (index == retrofit.interceptors.size) {
            return transmit(request)
        }
        return retrofit.interceptors[index].a(object : com.bytedance.retrofit2.b.a.a_2 {
            override fun a(): Request = request

            override fun a(request: Request): u<*> = proceed(request, index + 1)
        })
    }

    private fun transmit(request: Request): u<com.bytedance.retrofit2.c.e> {
        val builder = okhttp3.Request.Builder().url(request.url)
        request.c().forEach { builder.addHeader(it.a(), it.b()) }
        val body = request.body
        builder.method(request.method, body?.let { RequestBody.create(MediaType.parse(it.a()), it.c()) })
        val call = q.CLIENT.newCall(builder.build())
        okCall = call
        if (canceled) {
            call.cancel()
        }
        val response = call.execute()
        info.d = System.currentTimeMillis()
        info.a = response.request().url().host()
        (serviceMethod.argument(args, ExtraInfo::class.java) as? com.bytedance.ttnet.b.e)?.a = info.a
        val headers = response.headers().names().flatMap { name ->
            response.headers(name).map { com.bytedance.retrofit2.a.b(name, it) }
        }
        val responseBody = response.body() ?: ResponseBody.create(null, ByteArray(0))
        val raw = Response(response.request().url().toString(), response.code(), response.message(), headers,
            Body(responseBody), info)
        return u(raw, raw.e())
    }

    override fun a(callback: e<T>) {
        retrofit.httpExecutor.execute {
            if (callback is k<T>) {
                callback.a(p(System.currentTimeMillis()))
                val response = try {
                    execute()
                } catch (t: Throwable) {
                    info.f = System.currentTimeMillis()
                    callback.a(this, t)
                    return@execute
                }
                callback.b(this, response)
                callback.a(this, response)
            } else {
                var response: u<T>? = null
                var failure: Throwable? = null
                try {
                    response = execute()
                } catch (t: Throwable) {
                    failure = t
                }
                info.f = System.currentTimeMillis()
                mainHandler.post {
                    if (response != null) callback.a(this, response) else callback.a(this, failure!!)
                }
            }
        }
    }

    override fun b() {
        canceled = true
        okCall?.cancel()
    }

    override fun e(): Boolean = canceled

    override fun f(): b_2<T> = SsHttpCall(retrofit, serviceMethod, args)

    override fun c() {
        info.e = System.currentTimeMillis()
        info.f = info.e
    }

    override fun d(): Any = info

    /** An OkHttp body as a com.bytedance.retrofit2.c.e. */
    private class Body(private val body: ResponseBody) : com.bytedance.retrofit2.c.e {
        override fun a(): String? = body.contentType()?.toString()

        override fun b(): Long = body.contentLength()

        override fun p_(): InputStream = body.byteStream()
    }

    companion object {
        private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

        @JvmStatic
        fun readString(body: com.bytedance.retrofit2.c.e): String =
            body.p_().use { it.readBytes().toString(Charsets.UTF_8) }

        private fun close(body: com.bytedance.retrofit2.c.e) {
            try {
                body.p_().close()
            } catch (ignored: IOException) {
            }
        }
    }
}
