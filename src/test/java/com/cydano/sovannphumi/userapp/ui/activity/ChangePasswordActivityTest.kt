/*
 * Drives the change-password screen under Robolectric against a TestServer stub. Each test fills
 * the three password fields through save, presses save, and then checks one of two outcomes: the
 * PUT the screen sent, or the field errors and dialogs it showed instead. setUp stores an access
 * token in ProfileSession before it builds the activity, because the request must carry that token
 * as a Bearer header and the failure test checks that the token survives.
 */
package com.cydano.sovannphumi.userapp.ui.activity

import android.view.View
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import com.cydano.sovannphumi.userapp.R
import com.cydano.sovannphumi.userapp.TestServer
import com.cydano.sovannphumi.userapp.session.ProfileSession
import com.cydano.sovannphumi.userapp.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class ChangePasswordActivityTest {
    @get:Rule
    val server = TestServer()
    private val session = ProfileSession(ApplicationProvider.getApplicationContext())
    private lateinit var activity: ChangePasswordActivity

    @Before
    fun setUp() {
        session.accessToken = "token-1"
        activity = Robolectric.buildActivity(ChangePasswordActivity::class.java).setup().get()
    }

    private fun field(id: Int) = activity.findViewById<EditText>(id)

    /**
     * Sets all three fields before the click, so every check in the screen sees the values of this
     * call; later calls in the same test overwrite them.
     */
    private fun save(current: String, new: String, confirm: String) {
        field(R.id.edit_current_password).setText(current)
        field(R.id.edit_new_password).setText(new)
        field(R.id.edit_confirm_password).setText(confirm)
        activity.findViewById<View>(R.id.button_save).performClick()
    }

    /**
     * Null when no alert dialog has been shown yet, or when the latest one has no message.
     */
    private fun dialogMessage() = ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message?.toString() }

    @Test
    fun validChangeIsSentAndCloses() {
        server.on("PUT", "/api/oauth2/v1/changed-password", """{"message":"Password changed"}""")
        save("Old#pass1", "New#pass2", "New#pass2")
        val put = server.request("/api/oauth2/v1/changed-password")
        // The JSON body holds the three fields in this exact order (old, new, confirm), so
        // changing the serialised order breaks this string comparison.
        assertEquals("""{"oldPassword":"Old#pass1","newPassword":"New#pass2","confirmPassword":"New#pass2"}""", put.body.readUtf8())
        assertEquals("Bearer token-1", put.getHeader("Authorization"))
        waitFor { activity.isFinishing }
    }

    @Test
    fun wrongCurrentPasswordShowsServerMessageAndKeepsLogin() {
        server.error("PUT", "/api/oauth2/v1/changed-password", 401, "Current password is not correct")
        save("Wrong#pass1", "New#pass2", "New#pass2")
        waitFor { dialogMessage() == "Current password is not correct" }
        assertFalse(activity.isFinishing)
        // A 401 here means a wrong current password, not an expired login, so the stored token
        // must stay as it was.
        assertEquals("token-1", session.accessToken)
    }

    @Test
    fun checksStopTheRequest() {
        save("", "", "")
        assertEquals("Please enter your password", field(R.id.edit_current_password).error?.toString())
        assertEquals("Please enter a new password", field(R.id.edit_new_password).error?.toString())
        assertEquals("Please confirm your password", field(R.id.edit_confirm_password).error?.toString())

        // Two non-empty values that differ put the mismatch error on the confirm field.
        save("Old#pass1", "New#pass2", "New#pass3")
        assertEquals("Passwords do not match", field(R.id.edit_confirm_password).error?.toString())

        // "newpass" has seven characters yet is refused, so the rule checks more than length; only
        // the opening of the dialog message is compared.
        save("Old#pass1", "newpass", "newpass")
        assertTrue(dialogMessage()!!.startsWith("A password needs at least 6 characters"))
        waitFor { true }
        // None of the three rounds above may reach the server.
        assertTrue(server.requests.isEmpty())
    }
}
