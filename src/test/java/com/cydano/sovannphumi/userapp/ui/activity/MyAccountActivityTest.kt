/*
 * Drives the account screen under Robolectric against a local TestServer and checks what each way
 * of saving sends and how the screen ends. Each test opens the screen with one fixed profile,
 * edits fields and presses save, then reads the captured request bodies and headers back from the
 * server. setUp stores an access token in ProfileSession and registers a listener on
 * HomeScreenActivity that collects refreshed profiles; tearDown clears that listener so it cannot
 * reach later tests. The phone and photo tests go on into VerifyPhoneNumberActivity and
 * CropPhotoActivity, build those screens from the intents the account screen started, and hand
 * their results back with receiveResult.
 */
package com.cydano.sovannphumi.userapp.ui.activity

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import com.cydano.sovannphumi.userapp.R
import com.cydano.sovannphumi.userapp.TestServer
import com.cydano.sovannphumi.userapp.listeners.OnRefreshListener
import com.cydano.sovannphumi.userapp.presentation.model.ForgottPasswordModel
import com.cydano.sovannphumi.userapp.presentation.model.ProfileModel
import com.cydano.sovannphumi.userapp.session.ProfileSession
import com.cydano.sovannphumi.userapp.waitFor
import com.theartofdev.edmodo.cropper.CropImageView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class MyAccountActivityTest {
    /**
     * JUnit rule for the local HTTP server: tests register canned replies with on() or error() and
     * read what the app sent with request() and requests.
     */
    @get:Rule
    val server = TestServer()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Points at the test server's port; a save is expected to send this URL back unchanged unless
     * a new photo was uploaded first.
     */
    private val oldImage = "http://127.0.0.1:${TestServer.PORT}/files/old.png"
    /**
     * Filled by the listener registered in setUp; the edit-and-save test expects exactly one
     * entry, built from the PUT reply.
     */
    private val refreshed = mutableListOf<ProfileModel>()
    /**
     * Reply to the profile PUT, also used by the phone and photo tests; its first name is what the
     * refresh listener is expected to receive.
     */
    private val profileJson = """{"id":"u1","firstName":"Sophea","lastName":"Sok","emailAddress":"sophea@example.com"}"""

    @Before
    fun setUp() {
        // Set before any screen opens, so every API call the tests check carries "Bearer token-1".
        ProfileSession(app).accessToken = "token-1"
        HomeScreenActivity.setRefreshListener(object : OnRefreshListener<ProfileModel> {
            override fun onRefresh(resultValue: ProfileModel) { refreshed += resultValue }
        })
    }

    @After
    fun tearDown() = HomeScreenActivity.setRefreshListener(null)

    /**
     * startIntentActivity is called on the application, so the intent it started is read back from
     * the application's shadow and used to build the screen; setup() takes it through create,
     * start and resume. The phone is split into country code "+855" and local number "12345678",
     * and the form is expected to show only the local part.
     */
    private fun open(): MyAccountActivity {
        MyAccountActivity.startIntentActivity(app, ProfileModel(id = "u1", firstName = "Dara", lastName = "Sok",
                emailAddress = "dara@example.com", profileImageUrl = oldImage,
                phoneNumber = ForgottPasswordModel.ClientId("+855", "12345678", "KH")))
        return Robolectric.buildActivity(MyAccountActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    }

    private fun Activity.edit(id: Int) = findViewById<EditText>(id)
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    /**
     * Waits until the newest alert dialog shows exactly this message, so an earlier dialog with
     * other text keeps it waiting; it then returns that dialog.
     */
    private fun dialog(message: String): AlertDialog {
        waitFor { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message } == message }
        return ShadowAlertDialog.getLatestAlertDialog()
    }

    /**
     * nextStartedActivity takes the intent off the shadow's queue, so the first non-null one is
     * kept in intent; a second call returns the next start, not this one.
     */
    private fun Activity.nextStarted(): Intent {
        var intent: Intent? = null
        waitFor { shadowOf(this).nextStartedActivity?.also { intent = it } != null }
        return intent!!
    }

    @Test
    fun editAndSaveSendsProfileAndRefreshesHome() {
        server.on("PUT", "/api/profile/v1/me", profileJson)
        val activity = open()
        assertEquals("12345678", activity.edit(R.id.edit_phone_email).text.toString())
        activity.edit(R.id.edit_first_name).setText("Sophea")
        activity.edit(R.id.edit_email).setText("sophea@example.com")
        activity.click(R.id.button_save)

        val put = server.request("/api/profile/v1/me")
        // The phone number was not changed, so the body has no phoneNumber key, and
        // profileImageUrl is still the URL the screen was opened with.
        assertEquals("""{"profile":{"emailAddress":"sophea@example.com","firstName":"Sophea","lastName":"Sok","profileImageUrl":"$oldImage"}}""",
                put.body.readUtf8())
        assertEquals("Bearer token-1", put.getHeader("Authorization"))
        // Pressing OK on the success dialog is what finishes the screen; only after that are the
        // single refresh and RESULT_OK checked.
        dialog("Your profile has been updated.").getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { activity.isFinishing }
        assertEquals("Sophea", refreshed.single().firstName)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun emptyNameOrBadEmailSendsNothing() {
        val activity = open()
        activity.edit(R.id.edit_last_name).setText("")
        activity.edit(R.id.edit_email).setText("not-an-email")
        activity.click(R.id.button_save)
        waitFor { true }
        assertEquals("Please enter your last name", activity.edit(R.id.edit_last_name).error?.toString())
        assertEquals("Please enter a valid email address", activity.edit(R.id.edit_email).error?.toString())
        // Only paths under /api/ count: both field errors must stop the save before any API call
        // is made.
        assertTrue(server.requests.none { it.requestUrl!!.encodedPath.startsWith("/api/") })
    }

    @Test
    fun newPhoneNumberIsVerifiedBySmsThenSaved() {
        // Changing the local number to "98765432" makes save ask for an SMS code first, for the
        // full number "+855" + "98765432" = "+85598765432", before any profile PUT.
        server.on("POST", "/api/sms-verification/v1/request", """{"id":"1","phoneNumber":"+85598765432"}""")
        server.on("POST", "/api/sms-verification/v1/verify", """{"id":"1","verified":true}""")
        server.on("PUT", "/api/profile/v1/me", profileJson)
        val account = open()
        account.edit(R.id.edit_phone_email).setText("98765432")
        account.click(R.id.button_save)
        assertEquals("""{"phoneNumber":"+85598765432"}""", server.request("/api/sms-verification/v1/request").body.readUtf8())
        val verifyIntent = account.nextStarted()
        assertEquals(VerifyPhoneNumberActivity::class.java.name, verifyIntent.component!!.className)

        val verify = Robolectric.buildActivity(VerifyPhoneNumberActivity::class.java, verifyIntent).setup().get()
        verify.click(R.id.button_verify_code)
        // Verify pressed with an empty code sets a field error; the test then types "4321", and
        // the verify body carries that code with the same full number.
        assertEquals("Please enter the verification code", verify.edit(R.id.edit_verify_phone_number).error?.toString())
        verify.edit(R.id.edit_verify_phone_number).setText("4321")
        verify.click(R.id.button_verify_code)
        assertEquals("""{"verificationCode":"4321","phoneNumber":"+85598765432"}""",
                server.request("/api/sms-verification/v1/verify").body.readUtf8())
        dialog("Your phone number has been changed.").getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { verify.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(verify).resultCode)

        // Handing the OK result to the account screen is what sends the profile PUT; names are
        // unchanged and the new phoneNumber is added after profileImageUrl.
        shadowOf(account).receiveResult(verifyIntent, Activity.RESULT_OK, null)
        assertEquals("""{"profile":{"emailAddress":"dara@example.com","firstName":"Dara","lastName":"Sok","profileImageUrl":"$oldImage","phoneNumber":"+85598765432"}}""",
                server.request("/api/profile/v1/me").body.readUtf8())
    }

    @Test
    fun pickedPhotoIsCroppedUploadedAndSavedWithItsUrl() {
        val newImage = "http://127.0.0.1:${TestServer.PORT}/files/new.png"
        server.on("POST", "/api/file/v1/upload", """{"url":"$newImage"}""")
        server.on("PUT", "/api/profile/v1/me", profileJson)
        val picked = Uri.parse("content://media/external/images/media/7")
        // ImageIO encodes a 4 by 2 PNG, and the shadow content resolver serves it for the picked
        // content URI, so the crop screen has real image bytes to load.
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(4, 2, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
        shadowOf(app.contentResolver).registerInputStreamSupplier(picked) { ByteArrayInputStream(png) }
        // CAMERA is granted before the screen opens, as the tap on the profile image is expected
        // to start a chooser straight away.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)

        val account = open()
        account.click(R.id.image_profile)
        val pick = account.nextStarted()
        assertEquals(Intent.ACTION_CHOOSER, pick.action)
        // The chooser result carries the picked URI as its data; the account screen is then
        // expected to start CropPhotoActivity with it.
        shadowOf(account).receiveResult(pick, Activity.RESULT_OK, Intent().setData(picked))
        val cropIntent = account.nextStarted()
        assertEquals(CropPhotoActivity::class.java.name, cropIntent.component!!.className)

        val crop = Robolectric.buildActivity(CropPhotoActivity::class.java, cropIntent).setup().get()
        val cropView = crop.findViewById<CropImageView>(R.id.crop_image_view)
        // Done is pressed only once the crop view has decoded a bitmap.
        waitFor { cropView.imageBitmap != null }
        crop.click(R.id.action_text_done)
        waitFor { crop.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(crop).resultCode)

        // The crop screen's own result intent is passed back unchanged; receiving it makes the
        // account screen upload the file as multipart form data with a .png filename and an
        // image/png part.
        shadowOf(account).receiveResult(cropIntent, Activity.RESULT_OK, shadowOf(crop).resultIntent)
        val upload = server.request("/api/file/v1/upload")
        assertTrue(upload.getHeader("Content-Type")!!.startsWith("multipart/form-data"))
        val body = upload.body.readUtf8()
        assertTrue(body, Regex("""Content-Disposition: form-data; name="file"; filename="[^"]+\.png"""").containsMatchIn(body))
        assertTrue(body, body.contains("Content-Type: image/png"))

        // Save waits until the progress dialog shown during the upload has closed, and the PUT
        // then carries the URL from the upload reply.
        waitFor { !account.mProgressDialog.isShowing }
        account.click(R.id.button_save)
        assertTrue(server.request("/api/profile/v1/me").body.readUtf8().contains(""""profileImageUrl":"$newImage""""))
    }
}
