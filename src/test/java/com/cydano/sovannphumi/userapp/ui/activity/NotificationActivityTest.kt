/*
 * Checks the notification list: the first page request and its token, the detail screen a row
 * opens, paging on scroll, a failed page asked for again, and pull-to-refresh replacing the list.
 * page() registers numbered notifications under PATH, open() registers the first page and waits
 * until its rows are laid out, and scrollLoadsTheSecondPage() is the closing step of two tests.
 * setUp pins the time zone to UTC, as the expected date strings need, and tearDown restores the
 * saved zone.
 */
package com.cydano.sovannphumi.userapp.ui.activity

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.cydano.sovannphumi.userapp.R
import com.cydano.sovannphumi.userapp.TestServer
import com.cydano.sovannphumi.userapp.session.ProfileSession
import com.cydano.sovannphumi.userapp.shownDialog
import com.cydano.sovannphumi.userapp.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class NotificationActivityTest {
    @get:Rule
    val server = TestServer()
    private val zone = TimeZone.getDefault()

    @Before
    fun setUp() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        ProfileSession(ApplicationProvider.getApplicationContext()).accessToken = "token-1"
    }

    @After
    fun tearDown() = TimeZone.setDefault(zone)

    /**
     * Every item has the same createdAt, 13:04:09 UTC, expected as "January 05, 2020  01:04 PM" in
     * the list and on the detail screen.
     */
    private fun page(from: Int, count: Int, hasNext: Boolean) = server.on("GET", PATH,
            """{"data":[${(from until from + count).joinToString(",") {
                """{"title":"Ride $it","subTitle":"Completed","message":"Thanks for riding $it","createdAt":"2020-01-05T13:04:09.000Z"}"""
            }}],"hasNext":$hasNext}""")

    private fun RecyclerView.row(position: Int) = findViewHolderForAdapterPosition(position)!!.itemView

    /** The screen, once its first page of [count] rows shows. */
    private fun open(count: Int, hasNext: Boolean): Pair<NotificationActivity, RecyclerView> {
        page(0, count, hasNext)
        val activity = Robolectric.buildActivity(NotificationActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_mytrip)
        waitFor { list.adapter!!.itemCount == count && list.childCount > 0 }
        return activity to list
    }

    /** Scrolling down to the end asks for the page at offset 15 and adds its row. */
    private fun scrollLoadsTheSecondPage(list: RecyclerView) {
        page(15, 1, hasNext = false)
        // A small scroll up first leaves the large scroll down room to move, even when the list
        // already sits at its end, as after the failed page.
        list.scrollBy(0, -100)
        list.scrollBy(0, 100000)
        waitFor { list.adapter!!.itemCount == 16 }
        assertEquals("15", server.request(PATH).requestUrl!!.queryParameter("offset"))
    }

    @Test
    fun rowOpensDetailAndScrollLoadsNextPage() {
        val (activity, list) = open(15, hasNext = true)
        val first = server.request(PATH)
        assertEquals("15" to "0", first.requestUrl!!.queryParameter("limit") to first.requestUrl!!.queryParameter("offset"))
        assertEquals("Bearer token-1", first.getHeader("Authorization"))
        assertEquals("Ride 0", list.row(0).findViewById<TextView>(R.id.text_title).text.toString())
        assertEquals("January 05, 2020  01:04 PM", list.row(0).findViewById<TextView>(R.id.text_date).text.toString())

        list.row(0).findViewById<View>(R.id.container_layout).performClick()
        // Read without waiting: the row click is expected to start the detail screen at once.
        val intent: Intent = shadowOf(activity).nextStartedActivity
        assertEquals(NotificationDetailActivity::class.java.name, intent.component!!.className)
        val detail = Robolectric.buildActivity(NotificationDetailActivity::class.java, intent).setup().get()
        // The detail shows the title in the toolbar and the subTitle, message and date in their
        // own views.
        assertEquals("Ride 0", detail.findViewById<Toolbar>(R.id.toolbar).title.toString())
        assertEquals("Completed", detail.findViewById<TextView>(R.id.text_sub_title).text.toString())
        assertEquals("Thanks for riding 0", detail.findViewById<TextView>(R.id.text_content).text.toString())
        assertEquals("January 05, 2020  01:04 PM", detail.findViewById<TextView>(R.id.text_date).text.toString())

        scrollLoadsTheSecondPage(list)
    }

    @Test
    fun failedPageIsShownAndAskedForAgainOnTheNextScroll() {
        val (_, list) = open(15, hasNext = true)
        // The next page request gets a 404 whose message the screen is expected to show in a
        // dialog.
        server.error("GET", PATH, 404, "Try again later")
        list.scrollBy(0, 100000)
        val dialog = shownDialog()
        assertEquals("Try again later", shadowOf(dialog).message.toString())
        dialog.dismiss()
        // After the dialog is dismissed, the next scroll asks for offset 15 again, so a failed
        // page is not counted as loaded.
        scrollLoadsTheSecondPage(list)
    }

    @Test
    fun pullToRefreshReplacesTheList() {
        val (activity, list) = open(3, hasNext = false)
        server.on("GET", PATH, """{"data":[],"hasNext":false}""")
        val asked = server.requests.size
        // Only offset 0 may be asked for, and the empty reply must replace the 3 rows and show the
        // empty container.
        activity.onRefresh()
        waitFor { activity.findViewById<View>(R.id.container_empty).visibility == View.VISIBLE }
        assertEquals(0, list.adapter!!.itemCount)
        assertEquals(listOf("0"), server.requests.drop(asked).filter { it.requestUrl!!.encodedPath == PATH }
                .map { it.requestUrl!!.queryParameter("offset") })
    }

    companion object {
        /**
         * The one list path that page(), open() and the request filters share.
         */
        const val PATH = "/api/notification/v1/me"
    }
}
