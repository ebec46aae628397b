/*
 * Robolectric tests of the address search screen: text typed into the search field fills a
 * recycler view with matching places, and tapping a row finishes the screen with that place. The
 * Places SDK is initialized in start() before each activity is built. The type helper sets the
 * search text. The row helper reads a bound row's primary name and full address as a pair. One
 * test picks the second of two matches and checks the result extras. The other checks the
 * three-letter minimum and the delayed clearing of the list.
 */
package com.cydano.sovannphumi.userapp.ui.activity

import android.app.Activity
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.cydano.sovannphumi.userapp.R
import com.cydano.sovannphumi.userapp.waitFor
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.Places
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SearchLocationActivityTest {
    private lateinit var activity: SearchLocationActivity
    private lateinit var list: RecyclerView

    @Before
    fun start() {
        // Initialized before buildActivity so Places is ready by the time setup() runs the
        // screen's lifecycle.
        Places.initialize(ApplicationProvider.getApplicationContext(), "test-key")
        activity = Robolectric.buildActivity(SearchLocationActivity::class.java).setup().get()
        list = activity.findViewById(R.id.recycler_view)
    }

    private fun type(text: String) = activity.findViewById<EditText>(R.id.edit_search_address).setText(text)

    /**
     * findViewHolderForAdapterPosition is null until the row is laid out, so callers wait for the
     * holder first; the !! fails fast if they did not.
     */
    private fun row(position: Int): Pair<String, String> {
        val item = list.findViewHolderForAdapterPosition(position)!!.itemView
        return item.findViewById<TextView>(R.id.text_primary_address).text.toString() to
                item.findViewById<TextView>(R.id.text_address_full).text.toString()
    }

    @Test
    fun typedQueryListsMatchesAndPickingOneReturnsItsTitleAndPosition() {
        type("genocid")
        // Waits on both the count and the second holder, because the adapter can report 2 items
        // before row 1 is bound.
        waitFor { list.adapter!!.itemCount == 2 && list.findViewHolderForAdapterPosition(1) != null }
        assertEquals("Tuol Sleng Genocide Museum" to "Street 113, Chamkar Mon, Phnom Penh, Cambodia", row(0))
        assertEquals("Choeung Ek Genocidal Center" to "Dangkao, Phnom Penh, Cambodia", row(1))
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        waitFor { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val result = shadowOf(activity).resultIntent
        // The returned title is the row's full address line, "Dangkao, Phnom Penh, Cambodia", not
        // its primary name "Choeung Ek Genocidal Center".
        assertEquals("Dangkao, Phnom Penh, Cambodia", result.getStringExtra("location_title"))
        assertEquals(LatLng(11.4843, 104.9020), result.getParcelableExtra<LatLng>("location_latlng"))
    }

    @Test
    fun searchStartsAtThreeLettersStaysInCambodiaAndClearsASecondAfterTheFieldEmpties() {
        // Two letters are below the threshold, so no search runs and after idling the list is
        // still empty.
        type("Ai")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, list.adapter!!.itemCount)
        type("Airport")
        waitFor { list.adapter!!.itemCount == 1 && list.findViewHolderForAdapterPosition(0) != null }
        assertEquals("Phnom Penh International Airport", row(0).first)
        // Going back to two letters starts no search and does not clear the earlier single match.
        type("Ai")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, list.adapter!!.itemCount)
        // Emptying the field leaves the match in place at first; only after idleFor moves the
        // main-looper clock on by one second does the list drop to 0 items.
        type("")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, list.adapter!!.itemCount)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(0, list.adapter!!.itemCount)
    }
}
