/*
 * Runs SSNetworkClient's GET and POST calls against a local HttpServer. The server echoes each
 * request as method, raw URI, first x-token header and body, joined by spaces, so one string shows
 * exactly what was sent.
 */
package com.aldenor.android.bach.common.net

import android.util.Pair
import com.bytedance.common.utility.CommonHttpException
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class SSNetworkClientTest {
    private lateinit var server: HttpServer
    private lateinit var base: String

    @Before
    fun startServer() {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Answers with what it got; /busy answers 503.
        server.createContext("/") { exchange ->
            val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            // An absent x-token header prints as null, and an empty body leaves a trailing space,
            // as in the expected strings.
            val answer = "${exchange.requestMethod} ${exchange.requestURI} " +
                "${exchange.requestHeaders.getFirst("x-token")} $body"
            val bytes = answer.toByteArray()
            exchange.sendResponseHeaders(if (exchange.requestURI.path == "/busy") 503 else 200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        base = "http://127.0.0.1:${server.address.port}"
    }

    @After
    fun stopServer() {
        server.stop(0)
    }

    @Test
    fun getAndPostReachTheServerWithTheirHeadersAndFields() {
        val client = SSNetworkClient()
        assertEquals("GET /item?id=7 t1 ", client.a("$base/item?id=7", mutableMapOf("x-token" to "t1"), null))
        val fields = listOf(Pair("name", "a b"), Pair("name", "c"), Pair("size", "2"))
        // Of the two name fields only the later one, c, appears in the echoed body; no x-token was
        // sent, hence null.
        assertEquals("POST /form?v=1 null name=c&size=2", client.a("$base/form?v=1", fields, null, null))
        val data = "{\"k\":1}".toByteArray()
        val headers = mutableMapOf("Content-Type" to "application/json", "x-token" to "t2")
        // The raw byte body arrives unchanged, with the given x-token.
        assertEquals("POST /data t2 {\"k\":1}", client.a("$base/data", data, headers, null))
    }

    @Test
    fun percentEscapesInTheUrlReachTheServerAsSent() {
        // requestURI keeps the escape, so the %26 in the echo shows it was neither decoded nor
        // escaped again on the way.
        assertEquals("GET /item?q=a%26b null ", SSNetworkClient().a("$base/item?q=a%26b", null, null))
    }

    @Test
    fun anErrorStatusKeepsItsCodeInCommonHttpException() {
        try {
            SSNetworkClient().a("$base/busy", listOf(Pair("a", "1")), null, null)
            fail()
        } catch (e: CommonHttpException) {
            // The 503 from /busy arrives as a CommonHttpException holding that code.
            assertEquals(503, e.responseCode)
        }
    }
}
