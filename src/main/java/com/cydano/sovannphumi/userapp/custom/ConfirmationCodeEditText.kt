/*
 * Draws a fixed number of underlined slots, one for each code character, in place of the usual
 * edit-text look. Each constructor runs init, which scales the spacing by screen density and
 * builds the line paint. onDraw then splits the width into slots, draws each underline and centres
 * any typed character above it.
 */
package com.cydano.sovannphumi.userapp.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat

import com.cydano.sovannphumi.userapp.R

class ConfirmationCodeEditText : AppCompatEditText {
    private var mCharSize: Int = 0
    private var mLineSpacing = 14
    private var mLineStroke = 1f
    private var mLinesPaint: Paint? = null
    private var mSpace = 24
    private var mNumChars = 4
    private fun init(context: Context) {
        // Clears the default background so that only the drawn underlines show.
        setBackgroundResource(0)
        val multi = context.resources.displayMetrics.density
        // spacing values are scaled by the whole-number part of the density
        mSpace *= multi.toInt()
        mLineSpacing *= multi.toInt()
        // The stroke uses the full fractional density, unlike the spacing: at density 2.625 the
        // stroke is 2.625 px while mSpace 24 becomes 48.
        mLineStroke *= multi
        mLinesPaint = Paint(paint)
        mLinesPaint?.strokeWidth = mLineStroke
        mLinesPaint?.color = ContextCompat.getColor(context, R.color.colorPrimary)
    }

    override fun onDraw(canvas: Canvas) {
        val availableWidth = width - paddingRight - paddingLeft
        // With mSpace 48, width 400 and no padding, each slot is (400 - 48*3) / 4 = 64 px. A
        // negative mSpace instead makes the gaps as wide as the slots.
        mCharSize = if (mSpace < 0) {
            availableWidth / (mNumChars * 2 - 1)
        } else {
            (availableWidth - mSpace * (mNumChars - 1)) / mNumChars
        }

        var startX = paddingLeft
        val bottom = height - paddingBottom

        val text = text!!
        val textLength = text.length
        val textWidths = FloatArray(textLength)
        // Per-character widths let each glyph be centred within its own slot.
        paint.getTextWidths(getText(), 0, textLength, textWidths)

        for (i in 0 until mNumChars) {
            canvas.drawLine(
                startX.toFloat(),
                bottom.toFloat(),
                (startX + mCharSize).toFloat(),
                bottom.toFloat(),
                mLinesPaint!!
            )

            // Characters typed past mNumChars are never drawn, and super.onDraw is not called.
            if (getText()!!.length > i) {
                val middle = startX + mCharSize / 2
                canvas.drawText(
                    text,
                    i,
                    i + 1,
                    middle - textWidths[i] / 2,
                    (bottom - mLineSpacing).toFloat(),
                    paint
                )
            }

            startX += if (mSpace < 0) {
                mCharSize * 2
            } else {
                mCharSize + mSpace
            }
        }
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context) : super(context) {
        init(context)
    }
}
