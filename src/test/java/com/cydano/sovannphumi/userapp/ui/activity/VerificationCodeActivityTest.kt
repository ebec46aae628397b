/*
 * Robolectric tests of the verification-code screen, started with a phone number extra. The resend
 * button posts that number to the reset-request endpoint. Confirm posts the number and typed code
 * to the validate endpoint, and on success opens the new-password screen with the phone and a
 * verify key. The activity is lazy so replies are registered before it exists. confirm() types and
 * submits a code, and ok() presses a dialog's positive button and idles. The error tests cover the
 * empty field, status-to-message mapping, and the 401 path that ends the session.
 */
package com.cydano.sovannphumi.userapp.ui.activity

import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import com.cydano.sovannphumi.userapp.R
import com.cydano.sovannphumi.userapp.TestServer
import com.cydano.sovannphumi.userapp.session.ProfileSession
import com.cydano.sovannphumi.userapp.util.ProgressDialogUtlis
import com.cydano.sovannphumi.userapp.waitFor
import org.json.JSONObject
import com.cydano.sovannphumi.userapp.shownDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class VerificationCodeActivityTest {
    @get:Rule
    val server = TestServer()
    /**
     * Used to plant an expired login before the 401 test and to check afterwards that it was
     * cleared.
     */
    private val session = ProfileSession(ApplicationProvider.getApplicationContext())
    private val validatePath = "/api/oauth2/v1/reset-password/validate"
    /**
     * lazy so each test registers its replies before the screen is built with the "+85512345678"
     * extra.
     */
    private val activity by lazy {
        val intent = Intent(ApplicationProvider.getApplicationContext(), VerificationCodeActivity::class.java)
                .putExtra("phone_number", "+85512345678")
        Robolectric.buildActivity(VerificationCodeActivity::class.java, intent).setup().get()
    }

    private fun confirm(code: String) {
        activity.findViewById<EditText>(R.id.edit_password).setText(code)
        activity.findViewById<Button>(R.id.button_confirm_code).performClick()
    }

    /**
     * Idling after the click lets the button's handling, such as the 401 redirect, run before the
     * asserts.
     */
    private fun ok() {
        shownDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun resendAsksAgainAndAGoodCodeOpensNewPassword() {
        server.on("POST", "/api/oauth2/v1/reset-password/request", "")
        // The reply's resetPasswordToken "123456" is expected back as the verify_key extra.
        server.on("POST", validatePath, """{"id":"u1","resetPasswordToken":"123456"}""")
        activity.findViewById<Button>(R.id.button_resend).performClick()
        // Resend sends the phone from the launch extra as clientId.
        assertEquals("+85512345678", JSONObject(server.request("/api/oauth2/v1/reset-password/request").body.readUtf8()).getString("clientId"))

        confirm("123456")
        val body = JSONObject(server.request(validatePath).body.readUtf8())
        assertEquals("+85512345678", body.getString("clientId"))
        // The typed code is sent as resetPasswordToken alongside the phone.
        assertEquals("123456", body.getString("resetPasswordToken"))
        var next: Intent? = null
        waitFor { shadowOf(activity).nextStartedActivity?.also { next = it } != null }
        assertEquals(NewPasswordActivity::class.java.name, next!!.component?.className)
        assertEquals("+85512345678", next!!.getStringExtra("phone_number"))
        assertEquals("123456", next!!.getStringExtra("verify_key"))
    }

    @Test
    fun emptyCodeShowsItsErrorAndSendsNothing() {
        confirm("")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Please enter the verification code", activity.findViewById<EditText>(R.id.edit_password).error)
        // the loading dialog opens as a request starts
        assertTrue(server.requests.isEmpty() && ShadowDialog.getShownDialogs().none { it is ProgressDialogUtlis })
    }

    // BaseActivity.showErrorFromServer and ExceptionUtils.getErrorThrowable, as every screen's errors reach them.
    @Test
    fun serverErrorsAndNetworkFailuresMapToTheirMessages() {
        // A 400 reply's message text is shown verbatim, and no screen starts.
        server.error("POST", validatePath, 400, "The code is wrong")
        confirm("000000")
        assertEquals("The code is wrong", shadowOf(shownDialog()).message.toString())
        ok()
        assertNull(shadowOf(activity).nextStartedActivity)

        // A 500 reply's raw text is replaced by the generic message.
        server.error("POST", validatePath, 500, "Cannot read property 'x' of undefined")
        confirm("000000")
        assertEquals("Something went wrong. Please try again.", shadowOf(shownDialog()).message.toString())
        ok()
        assertNull(shadowOf(activity).nextStartedActivity)

        // A dropped request gives the network message, and after OK the screen stays open for
        // another try.
        server.drop("POST", validatePath)
        confirm("000000")
        assertEquals("No internet connection", shadowOf(shownDialog()).message.toString())
        ok()
        assertFalse(activity.isFinishing)
    }

    @Test
    fun unauthorizedSendsTheUserToLoginAndForgetsTheSession() {
        // Unlike the other errors, a 401 first shows the server's message with no navigation; only
        // the OK press sends the user to login.
        session.accessToken = "expired"
        session.rememberLogined = true
        server.error("POST", validatePath, 401, "Token expired")
        confirm("123456")
        assertEquals("Token expired", shadowOf(shownDialog()).message.toString())
        assertNull(shadowOf(activity).nextStartedActivity)
        ok()
        assertEquals(LoginScreenActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertTrue(activity.isFinishing)
        // Forgetting the session leaves the token as an empty string and the remember flag false.
        assertEquals("", session.accessToken)
        assertFalse(session.rememberLogined)
    }
}
