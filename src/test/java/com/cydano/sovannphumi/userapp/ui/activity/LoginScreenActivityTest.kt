/*
 * Drives the login screen. logIn builds a fresh activity, fills the phone-or-email and password
 * fields and presses log in; the tests then read back the JSON body posted to the login path, what
 * ProfileSession stored, and the next screen started. Errors are checked through dialogMessage,
 * which reads and dismisses the shown dialog, and they cover server messages, unusable bodies and
 * dropped connections. The last test switches language and rebuilds the screen from the restart
 * intent to check the labels and errors in each language.
 */
package com.cydano.sovannphumi.userapp.ui.activity

import android.widget.Button
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import com.cydano.sovannphumi.userapp.R
import com.cydano.sovannphumi.userapp.TestServer
import com.cydano.sovannphumi.userapp.session.ProfileSession
import com.cydano.sovannphumi.userapp.util.ProgressDialogUtlis
import com.cydano.sovannphumi.userapp.waitFor
import com.onesignal.OneSignal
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
class LoginScreenActivityTest {
    @get:Rule
    val server = TestServer()
    private val session = ProfileSession(ApplicationProvider.getApplicationContext())
    private val loginPath = "/api/oauth2/v1/login"

    /**
     * Each call builds a new activity, so several logins in one test each start from empty fields.
     */
    private fun logIn(phone: String, password: String): LoginScreenActivity {
        val activity = Robolectric.buildActivity(LoginScreenActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.edit_phone_email).setText(phone)
        activity.findViewById<EditText>(R.id.edit_password).setText(password)
        activity.findViewById<Button>(R.id.button_login).performClick()
        return activity
    }

    /**
     * The dialog is dismissed before its message is read, so it does not stay open into the next
     * attempt.
     */
    private fun dialogMessage(): String {
        val dialog = shownDialog()
        dialog.dismiss()
        return shadowOf(dialog).message.toString()
    }

    @Test
    fun goodCredentialsStoreTheLoginAndOpenHome() {
        server.on("POST", loginPath, """{"accessToken":"tok-7","expiresIn":"3600","userId":7,"extraFields":{},"type":"1"}""")
        val activity = logIn("12345678", "Secret1!")
        val body = JSONObject(server.request(loginPath).body.readUtf8())
        // A phone number typed without a country code is sent with +855 in front: 12345678 becomes
        // +85512345678.
        assertEquals("+85512345678", body.getString("username"))
        assertEquals("Secret1!", body.getString("password"))
        // The login also sends type 1 along with the credentials.
        assertEquals("1", body.getString("type"))
        var next: String? = null
        waitFor { shadowOf(activity).nextStartedActivity?.component?.className?.also { next = it } != null }
        assertEquals(HomeScreenActivity::class.java.name, next)
        assertEquals("tok-7", session.accessToken)
        // The reply's numeric userId 7 is stored as the string 7, and the same value goes to
        // OneSignal as the userId tag.
        assertEquals("7", session.userId)
        assertTrue(session.rememberLogined)
        assertEquals("7", OneSignal.getTags()["userId"])
    }

    @Test
    fun emailGoesAsTypedWithoutTheCountryCode() {
        logIn("dara@mail.example", "Secret1!")
        assertEquals("dara@mail.example", JSONObject(server.request(loginPath).body.readUtf8()).getString("username"))
    }

    @Test
    fun wrongPasswordShowsTheServersMessageAndStaysHere() {
        server.error("POST", loginPath, 401, "Wrong phone number or password")
        val activity = logIn("12345678", "bad")
        assertEquals("Wrong phone number or password", dialogMessage())
        assertNull(shadowOf(activity).nextStartedActivity)
        assertFalse(session.rememberLogined)
        // A refused login stores no token and leaves rememberLogined false.
        assertEquals("", session.accessToken)
    }

    @Test
    fun errorsWithoutAUsableMessageShowGenericTexts() {
        val generic = "Something went wrong. Please try again."
        // A 500 whose message reads like a script error is not shown; the generic text replaces
        // it.
        server.error("POST", loginPath, 500, "TypeError: x is undefined")
        logIn("12345678", "Secret1!")
        assertEquals(generic, dialogMessage())

        // An HTML body with status 502 has no JSON message to show, so the generic text appears.
        server.on("POST", loginPath, "<html><body>Bad Gateway</body></html>", 502)
        logIn("12345678", "Secret1!")
        assertEquals(generic, dialogMessage())

        // A dropped connection gets its own text instead of the generic one.
        server.drop("POST", loginPath)
        logIn("12345678", "Secret1!")
        assertEquals("No internet connection", dialogMessage())
    }

    @Test
    fun emptyFieldsShowTheirErrorsAndSendNothing() {
        val activity = logIn("", "")
        // A single press with both fields empty puts each field's own error on it.
        assertEquals("Please enter your phone number", activity.findViewById<EditText>(R.id.edit_phone_email).error)
        assertEquals("Please enter your password", activity.findViewById<EditText>(R.id.edit_password).error)
        // The main looper is drained first, so any posted request or dialog would already be
        // visible.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // the loading dialog opens as a request starts
        assertTrue(server.requests.isEmpty() && ShadowDialog.getShownDialogs().none { it is ProgressDialogUtlis })
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun khmerSwitchStoresTheLanguageAndReopensInKhmer() {
        val activity = Robolectric.buildActivity(LoginScreenActivity::class.java).setup().get()
        activity.findViewById<Button>(R.id.text_action_khmer_language).performClick()
        assertEquals("km", session.languageApp)
        // Switching language restarts the login screen with a new intent, which the test builds to
        // see the new labels.
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(LoginScreenActivity::class.java.name, next.component?.className)
        val khmer = Robolectric.buildActivity(LoginScreenActivity::class.java, next).setup().get()
        // Both the log in label and the empty-phone error now come from the Khmer resources.
        assertEquals("ចូល", khmer.findViewById<Button>(R.id.button_login).text.toString())
        khmer.findViewById<Button>(R.id.button_login).performClick()
        assertEquals("សូមបញ្ចូលលេខទូរស័ព្ទរបស់អ្នក", khmer.findViewById<EditText>(R.id.edit_phone_email).error)

        khmer.findViewById<Button>(R.id.text_action_english_language).performClick()
        // The English switch stores en, and its restart shows the English label again.
        assertEquals("en", session.languageApp)
        val english = Robolectric.buildActivity(LoginScreenActivity::class.java, shadowOf(khmer).nextStartedActivity).setup().get()
        assertEquals("Log in", english.findViewById<Button>(R.id.button_login).text.toString())
    }
}
