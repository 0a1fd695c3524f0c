/*
 * Draws a fixed-height button as a rounded rectangle with centred, upper-cased text. setEnabled
 * picks the background and text colours. The pressed state redraws the rectangle slightly inset.
 */
package com.belvinix.ui.components

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.TextPaint
import android.view.View
import com.belvinix.AndroidUtilities
import java.util.Locale

class TextButton(context: Context) : View(context) {

    private val enabledColor: Int
        get() = Color.parseColor("#6AAF4C")

    private val disabledColor: Int
        get() = Color.parseColor("#EDEFF1")

    var text: String? = null
        set(value) {
            if (field != value) {
                field = value
                if (value != null) {
                    textPaint.measureText(value)
                }
                invalidate()
            }
        }

    private val enabledTextColor = Color.WHITE
    private val disabledTextColor: Int
        get() = Color.parseColor("#8E9296")

    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = AndroidUtilities.dp(16f).toFloat()
        typeface = AndroidUtilities.getTypeface(1)
        textAlign = Paint.Align.CENTER
    }

    init {
        // Sets the initial enabled colours through the overridden setEnabled. The paints are
        // declared above this block, so they already exist when it runs.
        isEnabled = true
    }

    override fun dispatchSetPressed(pressed: Boolean) {
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // When pressed, the rectangle is inset by 1dp on every side, which makes the button look
        // pushed in.
        val padding = if (isPressed) AndroidUtilities.dp(1f).toFloat() else 0f
        canvas.drawRoundRect(
            padding, padding,
            measuredWidth.toFloat() - padding, measuredHeight.toFloat() - padding,
            AndroidUtilities.dp(8f).toFloat(),
            AndroidUtilities.dp(8f).toFloat(),
            backgroundPaint
        )
        text?.let {
            val caps = it.uppercase(Locale.getDefault())
            val x = measuredWidth / 2f
            // Moves the baseline so the glyphs centre vertically. For example, a height of 100
            // with ascent -15 and descent 4 gives a y of 50 + 5.5 = 55.5.
            val y = measuredHeight / 2f - (textPaint.descent() + textPaint.ascent()) / 2f
            canvas.drawText(caps, x, y, textPaint)
        }
    }

    /**
     * Returning false lets the view skip an offscreen layer when alpha is applied.
     */
    override fun hasOverlappingRendering(): Boolean {
        return false
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The width follows the parent's spec, but the height is always exactly 48dp.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(48f), MeasureSpec.EXACTLY))
    }

    override fun setEnabled(enabled: Boolean) {
        val color1: Int
        val color2: Int
        if (enabled) {
            color1 = enabledColor
            color2 = enabledTextColor
        } else {
            color1 = disabledColor
            color2 = disabledTextColor
        }
        backgroundPaint.color = color1
        textPaint.color = color2
        super.setEnabled(enabled)
    }
}
