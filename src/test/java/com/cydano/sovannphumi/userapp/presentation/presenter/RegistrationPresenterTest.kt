/*
 * Runs RegistrationPresenter's signup against TestServer and records the first view callback. On
 * success the test checks how the form fields map onto the JSON body. A server error must reach
 * registerError carrying the server's message.
 */
package com.cydano.sovannphumi.userapp.presentation.presenter

import com.cydano.sovannphumi.userapp.TestServer
import com.cydano.sovannphumi.userapp.network.param.RegistrationParams
import com.cydano.sovannphumi.userapp.presentation.model.AccountModel
import com.cydano.sovannphumi.userapp.presentation.model.ErrorModel
import com.cydano.sovannphumi.userapp.presentation.view.target.RegistrationView
import com.cydano.sovannphumi.userapp.waitFor
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RegistrationPresenterTest {
    @get:Rule
    val server = TestServer()

    private class View : RegistrationView {
        // Volatile, so that a write from whichever thread delivers the callback is seen by
        // waitFor's polling.
        @Volatile var result: Any? = null
        override fun registerSuccessful(accountModel: AccountModel) { result = accountModel }
        override fun registerError(errorModel: ErrorModel) { result = errorModel }
        override fun onFailure(throwable: Throwable) { result = throwable }
    }

    private fun register(): Any? {
        val view = View()
        // The positional arguments are phone number, first name, last name and password, as the
        // body assertions below confirm.
        RegistrationPresenter(view).registerUser(RegistrationParams("+85512345678", "Dara", "Sok", "Secret1!"))
        waitFor { view.result != null }
        return view.result
    }

    @Test
    fun goodFormReachesRegisterSuccessful() {
        server.on("POST", "/api/oauth2/v1/signup", """{"accessToken":"tok-9","expiresIn":"3600","userId":9,"extraFields":{},"type":"1"}""")
        // userId is a JSON number in the answer and comes back as the Int 9.
        assertEquals(9, (register() as AccountModel).userId)
        val body = JSONObject(server.request("/api/oauth2/v1/signup").body.readUtf8())
        assertEquals("+85512345678", body.getString("username"))
        assertEquals("Dara", body.getString("firstName"))
        assertEquals("Sok", body.getString("lastName"))
        // The password goes in the body as given, so the test can compare it exactly.
        assertEquals("Secret1!", body.getString("password"))
    }

    @Test
    fun serverErrorReachesRegisterError() {
        // A 409 answer carries the message, and the message alone is checked.
        server.error("POST", "/api/oauth2/v1/signup", 409, "This phone number is already registered")
        assertEquals("This phone number is already registered", (register() as ErrorModel).message)
    }
}
