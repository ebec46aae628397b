/*
 * Checks ConvertUtils date and currency text under a fixed time zone and English locale. setUp
 * sets them; tearDown puts the JVM defaults back so other tests are unaffected.
 */
package com.cydano.sovannphumi.userapp.util

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Locale
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class ConvertUtilsTest {
    /**
     * Read when the test instance is built, before setUp changes the defaults, so tearDown
     * restores the originals.
     */
    private val zone = TimeZone.getDefault()
    private val locale = Locale.getDefault()

    @Before
    fun setUp() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Phnom_Penh"))
        Locale.setDefault(Locale.ENGLISH)
    }

    @After
    fun tearDown() {
        TimeZone.setDefault(zone)
        Locale.setDefault(locale)
    }

    @Test
    fun serverUtcTimeIsShownInLocalTimeInEachFormat() {
        // 20:04:09 UTC is 03:04:09 the next day in Phnom Penh (UTC+7)
        val utc = "2020-01-05T20:04:09.123Z"
        // Formats 1 to 9 are expected to give the strings below in this order; for example, format
        // 5 gives "06-01-2020 03:04:09 AM".
        val shown = (1..9).map { ConvertUtils.convertDate(utc, it) }
        assertEquals(listOf("01/06/2020", "06-01-2020", "06-January-2020", "06/01", "06-01-2020 03:04:09 AM",
                "06-January-2020  03:04:09 AM", "January 06, 2020  03:04 AM", "3:04 AM", "06012020//030409"), shown)
    }

    @Test
    fun missingDateOrUnknownFormatGivesEmptyText() {
        assertEquals("", ConvertUtils.convertDate(null, 8))
        // A format number outside the known ones gives empty text rather than failing.
        assertEquals("", ConvertUtils.convertDate("2020-01-05T20:04:09.123Z", 42))
    }

    @Test
    fun currencyIsGroupedRoundedAndLabelled() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        assertEquals("12,500 KHR", ConvertUtils.convertCurrency("12500", context))
        // The fraction is rounded, so 1234567.6 shows as 1,234,568.
        assertEquals("1,234,568 KHR", ConvertUtils.convertCurrency("1234567.6", context))
        // Null and empty amounts both show as zero.
        assertEquals("0 KHR", ConvertUtils.convertCurrency(null, context))
        assertEquals("0 KHR", ConvertUtils.convertCurrency("", context))
    }
}
