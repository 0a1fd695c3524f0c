/*
 * Gives callers of replaceEmoji their text back unchanged, whatever sizing arguments they pass.
 */
package com.belvinix;

import android.graphics.Paint;

/**
 * Emoji in text. No emoji images ship with the app, so emoji stay characters and the platform
 * font draws them.
 */
public class Emoji {

    /**
     * Returns the text as given; an Editable passed in is left as it is. fontMetrics, size and
     * createNew would size and place emoji images, of which there are none.
     */
    public static CharSequence replaceEmoji(CharSequence text, Paint.FontMetricsInt fontMetrics, int size, boolean createNew) {
        // A null text comes back as null.
        return text;
    }
}
