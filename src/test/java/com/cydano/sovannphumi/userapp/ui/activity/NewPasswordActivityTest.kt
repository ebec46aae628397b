/*
 * Checks the new-password form that follows phone verification: the body it posts and the local
 * checks that stop it. The screen is built lazily from an intent carrying the phone number and
 * verify key, so it is made on first use in each test. finish() fills both fields, presses the
 * button and idles the main looper, so click work and dialogs have run before the assertions.
 */
package com.cydano.sovannphumi.userapp.ui.activity

import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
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
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class NewPasswordActivityTest {
    @get:Rule
    val server = TestServer()
    /**
     * The extras "phone_number" and "verify_key" reappear in the request body as clientId and
     * resetPasswordToken.
     */
    private val activity by lazy {
        val intent = Intent(ApplicationProvider.getApplicationContext(), NewPasswordActivity::class.java)
                .putExtra("phone_number", "+85512345678").putExtra("verify_key", "123456")
        Robolectric.buildActivity(NewPasswordActivity::class.java, intent).setup().get()
    }

    private fun field(id: Int) = activity.findViewById<EditText>(id)

    private fun finish(password: String, confirm: String) {
        field(R.id.edit_new_password).setText(password)
        field(R.id.edit_confirm_password).setText(confirm)
        activity.findViewById<Button>(R.id.button_finish).performClick()
        // Idling the main looper runs the queued click handling before the test reads errors or
        // dialogs.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun newPasswordIsSentAndLoginOpens() {
        server.on("POST", "/api/oauth2/v1/reset-password/proceed", """{"id":"u1"}""")
        finish("Secret1!", "Secret1!")
        val body = JSONObject(server.request("/api/oauth2/v1/reset-password/proceed").body.readUtf8())
        // Each field comes from one source: clientId from the phone_number extra,
        // resetPasswordToken from verify_key, and both passwords as typed.
        assertEquals("+85512345678", body.getString("clientId"))
        assertEquals("123456", body.getString("resetPasswordToken"))
        assertEquals("Secret1!", body.getString("newPassword"))
        assertEquals("Secret1!", body.getString("confirmPassword"))
        var next: String? = null
        waitFor { shadowOf(activity).nextStartedActivity?.component?.className?.also { next = it } != null }
        assertEquals(LoginScreenActivity::class.java.name, next)
    }

    @Test
    fun fieldChecksShowTheirErrorsAndSendNothing() {
        // With both fields empty, each field gets its own error.
        finish("", "")
        assertEquals("Please enter a new password", field(R.id.edit_new_password).error)
        assertEquals("Please confirm your password", field(R.id.edit_confirm_password).error)

        // A mismatch sets the error on the confirm field only.
        finish("Secret1!", "Secret2!")
        assertEquals("Passwords do not match", field(R.id.edit_confirm_password).error)

        // "Secret12" has an upper case letter, a lower case letter and a digit but none of the
        // listed symbols, so the rule is shown in an alert dialog, not as a field error.
        finish("Secret12", "Secret12")
        assertEquals("A password needs at least 6 characters, with an upper case letter, a lower case letter, a digit and one of ! @ # $ % ?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        // the loading dialog opens as a request starts
        assertTrue(server.requests.isEmpty() && ShadowDialog.getShownDialogs().none { it is ProgressDialogUtlis })
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
