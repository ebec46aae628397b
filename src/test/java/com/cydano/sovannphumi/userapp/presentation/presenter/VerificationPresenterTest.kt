/*
 * Tests VerificationPresenter's two calls against TestServer: asking for an SMS code and verifying
 * the code. Each call has its own success and error callbacks. The view turns every callback into
 * a distinct value, so one assertion tells which callback fired. Both routes are set before either
 * call, which shows the two calls go to different paths.
 */
package com.cydano.sovannphumi.userapp.presentation.presenter

import com.cydano.sovannphumi.userapp.TestServer
import com.cydano.sovannphumi.userapp.network.param.SmsConfirmationParams
import com.cydano.sovannphumi.userapp.network.param.SmsRequestParams
import com.cydano.sovannphumi.userapp.presentation.model.ErrorModel
import com.cydano.sovannphumi.userapp.presentation.view.target.VerificationView
import com.cydano.sovannphumi.userapp.waitFor
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VerificationPresenterTest {
    @get:Rule
    val server = TestServer()
    private val requestPath = "/api/sms-verification/v1/request"
    private val verifyPath = "/api/sms-verification/v1/verify"

    private class View : VerificationView {
        @Volatile var result: Any? = null
        override fun requestSmsConfirmationSuccessful() { result = "requested" }
        /**
         * The "request:" and "verify:" prefixes keep the two error callbacks apart even when their
         * messages are alike.
         */
        override fun requestSmsConfirmationError(errorModel: ErrorModel) { result = "request: ${errorModel.message}" }
        override fun onRequestSmsConfirmationFailure(throwable: Throwable) { result = throwable }
        override fun verifySuccessful() { result = "verified" }
        override fun verifyError(errorModel: ErrorModel) { result = "verify: ${errorModel.message}" }
        override fun onFailure(throwable: Throwable) { result = throwable }
    }

    /**
     * Every call gets a new view and presenter, so the first call's result cannot end the second
     * call's wait.
     */
    private fun run(call: (VerificationPresenter) -> Unit): Any? {
        val view = View()
        call(VerificationPresenter(view))
        waitFor { view.result != null }
        return view.result
    }

    private fun request() = run { it.requestSmsConfirmation(SmsRequestParams("+85512345678")) }
    /**
     * The code comes first and the phone number second; they are sent as verificationCode and
     * phoneNumber.
     */
    private fun verify() = run { it.verifyPhoneNumber(SmsConfirmationParams("4321", "+85512345678")) }

    @Test
    fun requestAndGoodCodeReachTheirSuccessCallbacks() {
        server.on("POST", requestPath, """{"sent":true}""")
        server.on("POST", verifyPath, """{"verified":true}""")
        assertEquals("requested", request())
        // The request call sends only the phone number, under phoneNumber.
        assertEquals("+85512345678", JSONObject(server.request(requestPath).body.readUtf8()).getString("phoneNumber"))
        assertEquals("verified", verify())
        val body = JSONObject(server.request(verifyPath).body.readUtf8())
        assertEquals("4321", body.getString("verificationCode"))
        assertEquals("+85512345678", body.getString("phoneNumber"))
    }

    @Test
    fun serverErrorsReachTheirErrorCallbacks() {
        // A 429 on the request path and a 400 on the verify path each have to reach their own
        // error callback.
        server.error("POST", requestPath, 429, "Too many requests")
        server.error("POST", verifyPath, 400, "The code is wrong")
        assertEquals("request: Too many requests", request())
        assertEquals("verify: The code is wrong", verify())
    }
}
