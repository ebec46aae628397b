/*
 * Formats raw values for display: a UTC timestamp into one of nine date patterns, number strings
 * into grouped or trimmed decimals, and dp into pixels. Each method is stateless and creates its
 * own formatter on every call.
 */
package com.cydano.sovannphumi.userapp.util

import android.content.Context
import android.util.TypedValue
import com.cydano.sovannphumi.userapp.R
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

object ConvertUtils {
    const val TAG = "ConvertUtils"
    /**
     * A null input returns an empty result before any parsing. A typeDate outside 1 to 9 leaves
     * the pattern empty.
     */
    fun convertDate(stringDate: String?, typeDate: Int): String {
        var pattern: String
        var date = ""
        if (stringDate == null) return date
        val formatter =
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
        formatter.timeZone = TimeZone.getTimeZone("UTC")
        // The input must match the pattern exactly: a four-digit year, 'T', a time with
        // milliseconds, then 'Z'. Otherwise parse throws ParseException, and nothing here catches
        // it.
        val value = formatter.parse(stringDate)
        pattern = ""
        when (typeDate) {
            1 -> pattern = "MM/dd/yyyy"
            2 -> pattern = "dd-MM-yyyy"
            3 -> pattern = "dd-MMMM-yyyy"
            4 -> pattern = "dd/MM"
            5 -> pattern = "dd-MM-yyyy hh:mm:ss a"
            6 -> pattern = "dd-MMMM-yyyy  hh:mm:ss a"
            7 -> pattern = "MMMM dd, yyyy  hh:mm a"
            8 -> pattern = "h:mm a"
            9 -> pattern = "ddMMyyy//hhmmss"
        }
        stringDate?.let {
            // The output formatter uses the device's default time zone and locale, so the UTC
            // instant is shown as local time.
            date = SimpleDateFormat(pattern).format(value)
        }
        return date
    }

    fun convertCurrency(valueCurrency: String?, context: Context): String {
        return  DecimalFormat("#,###").format(
            valueCurrency.orEmpty().takeIf { it.isNotEmpty() }?.toDouble() ?: 0.0
        ) + " " + context.getString(R.string.currency_khmer)
    }

    fun convertNumber(value: String?): String {
        val convertValue = value.orEmpty().takeIf { it.isNotEmpty() }?.toDouble() ?: 0.0
        val df = DecimalFormat("#.###")
        // CEILING rounds up at the third decimal, so 1.2341 becomes 1.235 and -1.2349 becomes
        // -1.234. Trailing zeros are dropped.
        df.roundingMode = RoundingMode.CEILING
        return df.format(convertValue)
    }

    fun convertDpToDx(context: Context, dpValue: Float): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dpValue,
            context.resources.displayMetrics
        )
    }
}
