/*
 * Checks the user messages ExceptionUtils gives for network and other failures, and the status
 * StringUtils.stringToJson falls back to when there is no error body.
 */
package com.cydano.sovannphumi.userapp.util

import androidx.test.core.app.ApplicationProvider
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

// The server-error side (401, 500, a server's message) is tested through the screens
// (VerificationCodeActivityTest, LoginScreenActivityTest); a timeout can't be made there.
@RunWith(RobolectricTestRunner::class)
class ExceptionUtilsTest {
    @Test
    fun failuresMapToTheirMessages() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // SocketTimeoutException is itself an IOException, yet it gets its own message. The
        // timeout case must therefore be told apart before the general IOException case.
        assertEquals("The connection timed out. Please try again.", ExceptionUtils.getErrorThrowable(context, SocketTimeoutException()))
        assertEquals("No internet connection", ExceptionUtils.getErrorThrowable(context, UnknownHostException("rides-api.example")))
        assertEquals("No internet connection", ExceptionUtils.getErrorThrowable(context, IOException()))
        // A failure that is not an IOException gets the generic message.
        assertEquals("Something went wrong. Please try again.", ExceptionUtils.getErrorThrowable(context, IllegalStateException()))
    }

    @Test
    fun missingOrEmptyErrorBodyGivesTheFallback() {
        // Both a null and an empty body give status 500.
        assertEquals(500, StringUtils.stringToJson(null).statusCode)
        assertEquals(500, StringUtils.stringToJson("").statusCode)
    }
}
