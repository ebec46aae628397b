/*
 * Checks the booking history list against a local TestServer: paging by limit and offset,
 * pull-to-refresh, opening a receipt, and how canceled rows behave. page() registers a reply of
 * numbered bookings that share one createdAt, and open() builds the screen, whose first list
 * request goes out on setup. setUp pins the default time zone to UTC so the formatted dates are
 * fixed strings, and tearDown restores the zone saved when the test object was made. The token in
 * ProfileSession is set before any screen opens.
 */
package com.cydano.sovannphumi.userapp.ui.activity

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.test.core.app.ApplicationProvider
import com.cydano.sovannphumi.userapp.R
import com.cydano.sovannphumi.userapp.TestServer
import com.cydano.sovannphumi.userapp.session.ProfileSession
import com.cydano.sovannphumi.userapp.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class MyBookingActivityTest {
    @get:Rule
    val server = TestServer()
    /**
     * Read when the test object is created, before setUp replaces the default with UTC.
     */
    private val zone = TimeZone.getDefault()

    @Before
    fun setUp() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        ProfileSession(ApplicationProvider.getApplicationContext()).accessToken = "token-1"
    }

    @After
    fun tearDown() = TimeZone.setDefault(zone)

    /**
     * Status defaults to 7, and the canceled test passes 4. The createdAt of 13:04:09 UTC is
     * expected to show as "January 05, 2020  01:04 PM", with two spaces before the time.
     */
    private fun booking(i: Int, status: Int = 7) = """{"id":"b$i","status":$status,"price":"1000","pickupAddress":"Place $i","createdAt":"2020-01-05T13:04:09.000Z"}"""

    /**
     * Ids run from `from` to from + count - 1, so page(15, 2) gives b15 and b16; each call
     * registers a fresh reply for the same path before the load it is meant to answer.
     */
    private fun page(from: Int, count: Int, hasNext: Boolean, status: Int = 7) =
            server.on("GET", "/api/booking/v1/user-app/list",
                    """{"data":[${(from until from + count).joinToString(",") { booking(it, status) }}],"hasNext":$hasNext}""")

    private fun open(): Pair<MyBookingActivity, RecyclerView> {
        val activity = Robolectric.buildActivity(MyBookingActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_mytrip)
        return activity to list
    }

    /**
     * findViewHolderForAdapterPosition gives null for a row not laid out, and the !! then throws,
     * so tests wait for childCount before reading rows.
     */
    private fun RecyclerView.row(position: Int) = findViewHolderForAdapterPosition(position)!!.itemView

    /**
     * encodedPath holds no query string, so every page request matches whatever its limit and
     * offset.
     */
    private fun listRequests() = server.requests.filter { it.requestUrl!!.encodedPath == "/api/booking/v1/user-app/list" }

    @Test
    fun firstPageThenNextPageWhenScrolledToTheEnd() {
        page(0, 15, hasNext = true)
        val (_, list) = open()
        waitFor { list.adapter!!.itemCount == 15 && list.childCount > 0 }
        val first = server.request("/api/booking/v1/user-app/list").requestUrl!!
        // The first page is asked for with limit 15 and offset 0.
        assertEquals("15" to "0", first.queryParameter("limit") to first.queryParameter("offset"))
        assertEquals("Place 0", list.row(0).findViewById<TextView>(R.id.text_current_location).text.toString())
        // The price string "1000" is shown with a thousands separator and the KHR suffix.
        assertEquals("1,000 KHR", list.row(0).findViewById<TextView>(R.id.text_price).text.toString())
        assertEquals("January 05, 2020  01:04 PM", list.row(0).findViewById<TextView>(R.id.text_date).text.toString())

        page(15, 2, hasNext = false)
        // Scrolling to the end asks for the next page at offset 15, the number of rows already
        // loaded, and the list grows to 15 + 2 = 17.
        list.scrollBy(0, 100000)
        waitFor { list.adapter!!.itemCount == 17 }
        assertEquals("15", listRequests().last().requestUrl!!.queryParameter("offset"))

        // hasNext false: scrolling on asks for nothing more
        list.scrollBy(0, 100000)
        waitFor { true }
        // Two list requests in all: the first page and the one at offset 15.
        assertEquals(2, listRequests().size)
    }

    @Test
    fun pullToRefreshReloadsFirstPageAndShowsEmpty() {
        page(0, 15, hasNext = true)
        val (activity, list) = open()
        waitFor { list.adapter!!.itemCount == 15 }
        server.on("GET", "/api/booking/v1/user-app/list", """{"data":[],"hasNext":false}""")
        val asked = listRequests().size
        // onRefresh is called directly; the reload must ask only for offset 0, and its empty reply
        // has to clear all 15 rows, show the empty container and stop the refresh indicator.
        activity.onRefresh()
        waitFor { activity.findViewById<View>(R.id.container_empty).visibility == View.VISIBLE }
        assertEquals(0, list.adapter!!.itemCount)
        assertEquals(listOf("0"), listRequests().drop(asked).map { it.requestUrl!!.queryParameter("offset") })
        assertFalse(activity.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing)
    }

    @Test
    fun rowOpensReceiptWithBookingDetails() {
        page(0, 1, hasNext = false)
        // The receipt reply: pickup time comes from arrivedAt 13:04:09, shown as "1:04 PM" rather
        // than the 13:00 createdAt, and drop-off from completedAt 13:20, shown as "1:20 PM".
        server.on("GET", "/api/booking/v1/b0", """{"id":"b0","status":7,"bookingNo":"BK000007","price":"12500","distance":"3.2","duration":"11",
            "pickupAddress":"Central Market","dropoffAddress":"Royal Palace","createdAt":"2020-01-05T13:00:00.000Z",
            "arrivedAt":"2020-01-05T13:04:09.000Z","completedAt":"2020-01-05T13:20:00.000Z",
            "driver":{"driverNo":"D042","vehicle":{"model":"Toyota Prius"}}}""")
        val (activity, list) = open()
        waitFor { list.childCount == 1 }
        list.row(0).findViewById<View>(R.id.container_layout).performClick()
        var intent: android.content.Intent? = null
        waitFor { shadowOf(activity).nextStartedActivity?.also { intent = it } != null }
        assertEquals(BookingDetailActivity::class.java.name, intent!!.component!!.className)

        val receipt = Robolectric.buildActivity(BookingDetailActivity::class.java, intent).setup().get()
        fun text(id: Int) = receipt.findViewById<TextView>(id).text.toString()
        assertEquals("Receipt", text(R.id.toolbar_title))
        assertEquals("BK000007", text(R.id.text_booking_no))
        assertEquals("05-January-2020", text(R.id.text_date))
        assertEquals("12,500 KHR", text(R.id.text_price))
        // Distance "3.2" and duration "11" are joined into one line with their units.
        assertEquals("3.2 km/11 min", text(R.id.text_distance))
        assertEquals("1:04 PM", text(R.id.text_time_pickup))
        assertEquals("Central Market", text(R.id.text_pickup_address))
        assertEquals("1:20 PM", text(R.id.text_time_dropoff))
        assertEquals("Royal Palace", text(R.id.text_dropoff_address))
        assertEquals("ID D042", text(R.id.text_driver_id))
        assertEquals("Toyota Prius", text(R.id.text_vehicle_name))
    }

    @Test
    fun canceledRowShowsCanceledAndOpensNothing() {
        // Status 4 is expected to show "Canceled" in place of the price and hide the next arrow.
        page(0, 1, hasNext = false, status = 4)
        val (activity, list) = open()
        waitFor { list.childCount == 1 }
        assertEquals("Canceled", list.row(0).findViewById<TextView>(R.id.text_price).text.toString())
        assertEquals(View.GONE, list.row(0).findViewById<View>(R.id.image_next).visibility)
        list.row(0).findViewById<View>(R.id.container_layout).performClick()
        waitFor { true }
        // The row click makes no request: the only path ever asked for is the list, and nothing is
        // started.
        assertEquals(listOf("/api/booking/v1/user-app/list"), server.requests.map { it.requestUrl!!.encodedPath })
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }
}
