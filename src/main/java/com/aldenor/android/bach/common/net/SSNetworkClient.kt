/*
 * Serves NetworkClient's three request methods, a GET, a form POST and a raw-body POST, by
 * splitting the URL into base and path, creating an SSNetworkApi for that base through
 * RetrofitUtils, turning the header map into a header list, and running the call synchronously
 * with the body cast to String. Both POST methods turn any Exception into CommonHttpException,
 * while the GET lets its exceptions through unchanged.
 */
package com.aldenor.android.bach.common.net

import android.net.Uri
import android.util.Log
import android.util.Pair
import com.bytedance.common.utility.CommonHttpException
import com.bytedance.common.utility.NetworkClient
import com.bytedance.common.utility.f
import com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException
import com.bytedance.ttnet.utils.RetrofitUtils

class SSNetworkClient : NetworkClient() {

    override fun a(url: String, headers: MutableMap<String, String>?, config: NetworkClient.a?): String {
        val pair = splitUrl(url)
        val baseUrl = pair.first
        val path = pair.second
        val api = RetrofitUtils.a(baseUrl, SSNetworkApi::class.java)

        val realHeader =  toHeaders(headers)

        // A null config passes false; unlike the POSTs, failures here are not wrapped.
        return api.get(-1, path, realHeader, config?.a ?: false)
            .execute()
            .body() as String
    }


    override fun a(url: String, parameterList: List<Pair<String, String>>?, headers: MutableMap<String, String>?, config: NetworkClient.a?): String {
        try {
            f.c("SSNetworkClient", "url:" + url)
            val pair = splitUrl(url)
            val path = pair.second

            // The base url and the path both come from splitUrl.
            val api = RetrofitUtils.a(pair.first, SSNetworkApi::class.java)

            val headerList = toHeaders(headers)

            // Pairs are copied into a map, so a repeated name keeps only its last value:
            // [(a,1),(a,2)] sends a=2.
            val parameters = mutableMapOf<String, String>()
            parameterList?.forEach {
                parameters.put(it.first, it.second)
            }

            return api.postForm(-1, path, parameters, headerList, config?.a ?: false)
                .execute()
                .body() as String
        } catch (e: Exception) {
            // An HttpResponseException keeps its statusCode, and any other exception maps to
            // status 0, with the original message kept in both cases.
            if (e is HttpResponseException) {
                throw CommonHttpException(e.statusCode,
                    e.message
                )
            } else {
                throw CommonHttpException(0,
                    e.message
                )
            }
        }
    }

    override fun a(url: String, data: ByteArray, headers: MutableMap<String, String>?, config: NetworkClient.a?): String {
        try {
            f.b("url:$url")

            val pair = splitUrl(url)
            val baseUrl = pair.first
            val path = pair.second

            val api = RetrofitUtils.a(baseUrl, SSNetworkApi::class.java)

            // Content-Type is removed from the caller's own map and passed to c.d with the data
            // instead, so it is not also sent as a plain header; the lookup is case-sensitive, so
            // "content-type" stays in the map, and mime stays null when the key is absent.
            var mime: String? = null
            headers?.let {
                mime = it["Content-Type"]
                it.remove("Content-Type")
            }

            val headerList = toHeaders(headers)

            return api.postData(-1, path, com.bytedance.retrofit2.c.d(mime, data), headerList, config?.a ?: false)
                .execute()
                .body() as String
        } catch(e: Exception) {
            // The stack trace is logged before the same status mapping as the form POST.
            f.e("SSNetworkClient", "Exception caught int post:" + Log.getStackTraceString(e))
            if (e is HttpResponseException) {
                throw CommonHttpException(e.statusCode,
                    e.message
                )
            } else {
                throw CommonHttpException(0,
                    e.message
                )
            }
        }
    }

    /**
     * A null map gives an empty list; entries keep the map's iteration order.
     */
    private fun toHeaders(headers: MutableMap<String, String>?): MutableList<com.bytedance.retrofit2.a.b> {
        val headerList = mutableListOf<com.bytedance.retrofit2.a.b>()
        headers?.let {
            it.forEach {
                headerList.add(com.bytedance.retrofit2.a.b(it.key, it.value))
            }
        }
        return headerList
    }

    /**
     * 分离出base url和path
     * @param url
     *
     * @return base url 和 path
     */
    private fun splitUrl(url: String):Pair<String, String> {
        val uri = Uri.parse(url)
        val builder = StringBuilder()

        val scheme = uri.scheme
        val host = uri.host
        val port = uri.port

        if (host != null) {
            if (scheme != null) {
                builder.append(scheme)
                builder.append("://")
            }
            builder.append(host)
            // getPort gives -1 when no port is written, so only an explicit port is appended.
            if (port > 0) {
                builder.append(':')
                builder.append(port)
            }
        }

        val baseUrl = builder.toString()
        // getEncodedPath and getEncodedQuery keep the percent-escapes of the input as they
        // are.
        val path = uri.encodedPath
        val query = uri.encodedQuery
        // Without a query the path is returned alone; a fragment is never carried over.
        return if (query != null) {
            Pair(baseUrl, path + "?" + query)
        } else {
            Pair(baseUrl, path)
        }
    }

}
