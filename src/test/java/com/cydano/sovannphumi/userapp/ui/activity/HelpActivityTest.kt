/*
 * Checks the help screen's four rows in order: tapping each row must start an activity, and the
 * test collects each row's title, intent action and data. The terms, privacy and contact rows open
 * the pages stored in ProfileSession with ACTION_VIEW, while the location row opens the system
 * location settings with no data.
 */
package com.cydano.sovannphumi.userapp.ui.activity

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.cydano.sovannphumi.userapp.R
import com.cydano.sovannphumi.userapp.session.ProfileSession
import com.cydano.sovannphumi.userapp.waitFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HelpActivityTest {

    @Test
    fun rowsOpenTheSessionPagesAndLocationSettings() {
        // The three page addresses are stored before the screen is built and must reappear
        // unchanged as the intents' data.
        ProfileSession(ApplicationProvider.getApplicationContext()).apply {
            termAndCondition = "https://rides.example/terms"
            privacyPolicy = "https://rides.example/privacy"
            contactUs = "https://rides.example/contact"
        }
        val activity = Robolectric.buildActivity(HelpActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        // Rows exist only after the list has laid out, so the test waits for all four before
        // asking for their view holders.
        waitFor { list.childCount == 4 }

        val opened = (0 until 4).map { position ->
            val row = list.findViewHolderForAdapterPosition(position)!!.itemView
            val title = row.findViewById<TextView>(R.id.text_title).text.toString()
            row.findViewById<android.view.View>(R.id.container_layout).performClick()
            // nextStartedActivity removes the intent it returns, so each click is matched with its
            // own start.
            val intent: Intent = shadowOf(activity).nextStartedActivity
            Triple(title, intent.action, intent.data)
        }
        assertEquals(listOf(
                Triple("Terms and conditions", Intent.ACTION_VIEW, Uri.parse("https://rides.example/terms")),
                Triple("Privacy policy", Intent.ACTION_VIEW, Uri.parse("https://rides.example/privacy")),
                Triple("Location information", Settings.ACTION_LOCATION_SOURCE_SETTINGS, null),
                Triple("Contact us", Intent.ACTION_VIEW, Uri.parse("https://rides.example/contact"))), opened)
    }
}
