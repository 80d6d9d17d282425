/*
 * Checks that BaseModel.enqueue turns each answer of a call into the outcome the test expects. A
 * normal response becomes a success with a positive request token. A response carrying status code
 * 1304 becomes a failure with that code and its status message. An error whose message is
 * Unauthorized triggers onUnauthorized, followed by a failure with code Int.MAX_VALUE.
 * AnsweredCall calls back before returning, so outcomes follow the order of the enqueue calls with
 * no looper to idle.
 */
package com.aldenor.android.common.arch

import com.aldenor.android.common.ErrorCode
import com.aldenor.android.common.RequestToken
import com.aldenor.android.common.net.BaseResponse
import com.aldenor.android.common.net.ResultCallback
import com.bytedance.retrofit2.b_2
import com.bytedance.retrofit2.client.Response
import com.bytedance.retrofit2.e
import com.bytedance.retrofit2.u
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BaseModelTest {
    /**
     * Both the model's hook and the callback append here, so one list shows the order across them.
     */
    private val outcomes = mutableListOf<String>()

    private val model = object : BaseModel() {
        override fun onUnauthorized() {
            outcomes += "unauthorized"
        }
    }

    private val callback = object : ResultCallback<BaseResponse> {
        override fun onSuccess(id: RequestToken, payload: BaseResponse) {
            outcomes += "success:${id.value > 0}"
        }

        override fun onFailure(id: RequestToken, error: ErrorCode) {
            outcomes += "failure:${error.code}:${error.message}"
        }
    }

    /** A call that answers at once with body, or fails with error. */
    private class AnsweredCall(val body: BaseResponse?, val error: Throwable?) : b_2<BaseResponse> {
        /**
         * Calls back on the calling thread before returning. With error set it passes the error;
         * otherwise it passes body together with a 200 Response for a fixed URL. The tests give a
         * null body only together with an error.
         */
        override fun a(callback: e<BaseResponse>) {
            if (error != null) callback.a(this, error)
            else callback.a(this, u(Response("http://host/x", 200, "OK", emptyList(), null, null), body))
        }

        /**
         * a() throws if anything calls it, so a path relying on it would fail the test instead of
         * passing quietly.
         */
        override fun a(): u<BaseResponse> = throw UnsupportedOperationException()
        override fun b() {}
        override fun e() = false
        override fun f() = this
    }

    @Before
    fun setUp() = ErrorCode.init(RuntimeEnvironment.getApplication())

    @Test
    fun answersReachTheCallbackAsSuccessOrErrorCode() {
        model.enqueue(AnsweredCall(BaseResponse(), null), callback)
        // A response otherwise left as built, but with status code 1304 and a message, which
        // enqueue reports as a failure carrying both.
        val refused = BaseResponse().apply { statusCode = 1304; statusInfo.statusMsg = "slow down" }
        model.enqueue(AnsweredCall(refused, null), callback)
        model.enqueue(AnsweredCall(null, IllegalStateException("Unauthorized")), callback)

        assertEquals(
            listOf("success:true", "failure:1304:slow down", "unauthorized", "failure:${Int.MAX_VALUE}:Unauthorized"),
            outcomes
        )
    }
}
