/*
 * Builds the view from a context alone, with no attribute set, gives it two characters, lays it
 * out at exactly 400 by 100 pixels and draws it onto a bitmap.
 */
package com.cydano.sovannphumi.userapp.custom

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.test.core.app.ApplicationProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConfirmationCodeEditTextTest {
    @Test
    fun viewMadeInCodeDrawsItsLinesAndCode() {
        val view = ConfirmationCodeEditText(ApplicationProvider.getApplicationContext())
        view.setText("12")
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 400, 100)
        view.draw(Canvas(Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888)))
    }
}
