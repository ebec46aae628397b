/*
 * Runs LoginPresenter's login against TestServer and records the first view callback as an
 * AccountModel, an ErrorModel or a Throwable. The tests cover a good answer, a server error and a
 * dropped connection. They also check that the login request is logged while the password and the
 * returned access token are not.
 */
package com.cydano.sovannphumi.userapp.presentation.presenter

import com.cydano.sovannphumi.userapp.TestServer
import com.cydano.sovannphumi.userapp.presentation.model.AccountModel
import com.cydano.sovannphumi.userapp.presentation.model.ErrorModel
import com.cydano.sovannphumi.userapp.presentation.view.target.LoginSecondView
import com.cydano.sovannphumi.userapp.waitFor
import okhttp3.OkHttpClient
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.IOException
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger

@RunWith(RobolectricTestRunner::class)
class LoginPresenterTest {
    @get:Rule
    val server = TestServer()

    private class View : LoginSecondView {
        @Volatile var result: Any? = null
        override fun loginSuccessful(loginModel: AccountModel) { result = loginModel }
        override fun loginError(errorModel: ErrorModel) { result = errorModel }
        override fun onFailure(throwable: Throwable) { result = throwable }
    }

    /**
     * Each login builds a fresh view and presenter, so a result left from an earlier call cannot
     * satisfy the next wait.
     */
    private fun login(): Any? {
        val view = View()
        LoginPresenter(view).login("+85512345678", "Secret1!")
        waitFor { view.result != null }
        return view.result
    }

    @Test
    fun goodCredentialsReachLoginSuccessful() {
        server.on("POST", "/api/oauth2/v1/login", """{"accessToken":"tok-7","expiresIn":"3600","userId":7,"extraFields":{},"type":"1"}""")
        assertEquals("tok-7", (login() as AccountModel).accessToken)
        // The body is parsed rather than compared as a string, so field order and any extra fields
        // do not matter.
        val body = JSONObject(server.request("/api/oauth2/v1/login").body.readUtf8())
        assertEquals("+85512345678", body.getString("username"))
        assertEquals("Secret1!", body.getString("password"))
    }

    @Test
    fun passwordStaysOutOfTheHttpLog() {
        val logged = mutableListOf<String>()
        val handler = object : Handler() {
            override fun publish(record: LogRecord) { logged += record.message }
            override fun flush() {}
            override fun close() {}
        }
        // The handler is attached to the java.util.logging logger named after OkHttpClient, which
        // is where the app's HTTP log lines are looked for.
        val log = Logger.getLogger(OkHttpClient::class.java.name).apply { addHandler(handler) }
        server.on("POST", "/api/oauth2/v1/login", """{"accessToken":"tok-7","expiresIn":"3600","userId":7,"type":"1"}""")
        try {
            login()
        } finally {
            // Removing the handler in finally keeps this process-wide logger from collecting for
            // later tests, even when login fails.
            log.removeHandler(handler)
        }
        // This proves the request line did reach the logger, so the next assertion cannot pass
        // just because nothing was logged.
        assertTrue(logged.any { it.startsWith("--> POST") })
        // Neither the password from the request nor the token from the answer may appear in any
        // logged message.
        assertTrue(logged.none { "Secret1!" in it || "tok-7" in it })
    }

    @Test
    fun serverErrorReachesLoginErrorAndNetworkFailureOnFailure() {
        server.error("POST", "/api/oauth2/v1/login", 401, "Wrong phone number or password")
        val error = login() as ErrorModel
        assertEquals(401, error.statusCode)
        assertEquals("Wrong phone number or password", error.message)

        // Dropping the connection at the start gives no HTTP answer, so the result goes to
        // onFailure as an IOException instead of loginError.
        server.drop("POST", "/api/oauth2/v1/login")
        assertTrue(login() is IOException)
    }
}
