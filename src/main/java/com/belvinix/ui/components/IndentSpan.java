/*
 * Sets the typeface in both the measure and the draw pass, so the space laid out for the text
 * matches the glyphs drawn.
 */
package com.belvinix.ui.components;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Sets a part of a text in another typeface (the bold one, where the app uses it).
 */
public class IndentSpan extends MetricAffectingSpan {

    private final Typeface typeface;

    public IndentSpan(Typeface typeface) {
        this.typeface = typeface;
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(typeface);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setTypeface(typeface);
    }
}
