/*
 * Runs LoginFirstPresenter's user check against TestServer and records which of the three view
 * callbacks fires first. Each check builds a fresh view and presenter, so a result from an earlier
 * call cannot satisfy the next wait.
 */
package com.cydano.sovannphumi.userapp.presentation.presenter

import com.cydano.sovannphumi.userapp.TestServer
import com.cydano.sovannphumi.userapp.presentation.model.ErrorModel
import com.cydano.sovannphumi.userapp.presentation.view.target.LoginFirstView
import com.cydano.sovannphumi.userapp.waitFor
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginFirstPresenterTest {
    @get:Rule
    val server = TestServer()

    private class View : LoginFirstView {
        // Volatile, so that a write from whichever thread delivers the callback is seen by
        // waitFor's polling on the test thread.
        @Volatile var result: Any? = null
        override fun checkUserSuccessful() { result = "available" }
        override fun loginError(errorModel: ErrorModel) { result = errorModel }
        override fun onFailure(throwable: Throwable) { result = throwable }
    }

    private fun check(): Any? {
        val view = View()
        // The phone number is sent as the username field of a JSON body.
        LoginFirstPresenter(view).checkUserAvailable("+85512345678")
        waitFor { view.result != null }
        return view.result
    }

    @Test
    fun knownUserReachesCheckUserSuccessful() {
        server.on("POST", "/api/oauth2/v1/check", """{"available":true}""")
        assertEquals("available", check())
        // The body is compared as an exact string, so it must hold no fields beyond username.
        assertEquals("""{"username":"+85512345678"}""", server.request("/api/oauth2/v1/check").body.readUtf8())
    }

    @Test
    fun serverErrorReachesLoginError() {
        server.error("POST", "/api/oauth2/v1/check", 404, "User not found")
        assertEquals("User not found", (check() as ErrorModel).message)
        // An error with an empty body reaches loginError as the 500 fallback
        server.on("POST", "/api/oauth2/v1/check", "", 502)
        // The second on() call replaced the 404 route under the same "POST /path" key, so this
        // check meets the 502.
        assertEquals(500, (check() as ErrorModel).statusCode)
    }
}
