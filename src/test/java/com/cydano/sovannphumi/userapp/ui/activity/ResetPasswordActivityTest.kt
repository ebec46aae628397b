/*
 * Robolectric tests of the password-reset request screen, reached the way a user reaches it: by
 * clicking the login screen's forgot-password button and building the reset activity from the
 * intent that click recorded. The success test registers a reply for the reset-request endpoint
 * and types a local number. It then checks that the JSON body carries the number in international
 * form, and that the code screen starts with that same number. The empty-field test checks that
 * the field shows its error and that no request, loading dialog or next screen follows.
 */
package com.cydano.sovannphumi.userapp.ui.activity

import android.os.Looper
import android.widget.Button
import android.widget.EditText
import com.cydano.sovannphumi.userapp.R
import com.cydano.sovannphumi.userapp.TestServer
import com.cydano.sovannphumi.userapp.util.ProgressDialogUtlis
import com.cydano.sovannphumi.userapp.waitFor
import org.json.JSONObject
import org.junit.Assert.assertEquals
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
class ResetPasswordActivityTest {
    @get:Rule
    val server = TestServer()

    /** The reset screen as the login screen's "forgot password" button opens it. */
    private fun openFromLogin(): ResetPasswordActivity {
        // setup() takes the login activity through create, start and resume, so its
        // forget-password button exists and has its listener before the click.
        val login = Robolectric.buildActivity(LoginScreenActivity::class.java).setup().get()
        login.findViewById<Button>(R.id.button_forget_password).performClick()
        // nextStartedActivity is the intent Robolectric recorded from the click; checking its
        // class first makes a wrong target fail here rather than in the build below.
        val intent = shadowOf(login).nextStartedActivity
        assertEquals(ResetPasswordActivity::class.java.name, intent.component?.className)
        // Building from the recorded intent hands the reset screen whatever extras the login
        // screen attached, as a real launch would.
        return Robolectric.buildActivity(ResetPasswordActivity::class.java, intent).setup().get()
    }

    @Test
    fun requestSendsThePhoneAndOpensTheCodeScreen() {
        // Registered before the screen opens, so the POST sent by the click gets an empty-body
        // success reply.
        server.on("POST", "/api/oauth2/v1/reset-password/request", "")
        val activity = openFromLogin()
        activity.findViewById<EditText>(R.id.edit_phone_email).setText("12345678")
        activity.findViewById<Button>(R.id.button_reset_password).performClick()
        // The typed "12345678" is expected as clientId "+85512345678": the screen adds the +855
        // prefix before sending.
        val body = JSONObject(server.request("/api/oauth2/v1/reset-password/request").body.readUtf8())
        assertEquals("+85512345678", body.getString("clientId"))
        var next: android.content.Intent? = null
        // The reply comes back asynchronously, so this polls; the also-block keeps the intent
        // because reading nextStartedActivity consumes it.
        waitFor { shadowOf(activity).nextStartedActivity?.also { next = it } != null }
        assertEquals(VerificationCodeActivity::class.java.name, next!!.component?.className)
        assertEquals("+85512345678", next!!.getStringExtra("phone_number"))
    }

    @Test
    fun emptyPhoneShowsItsErrorAndSendsNothing() {
        val activity = openFromLogin()
        activity.findViewById<Button>(R.id.button_reset_password).performClick()
        // Runs posted main-looper work so any error set or dialog opened by the click is in place
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Please enter your phone number", activity.findViewById<EditText>(R.id.edit_phone_email).error)
        // the loading dialog opens as a request starts
        assertTrue(server.requests.isEmpty() && ShadowDialog.getShownDialogs().none { it is ProgressDialogUtlis })
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
