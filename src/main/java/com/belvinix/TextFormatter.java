/*
 * Lets views run the emoji pass under whichever of three names they call. None of them adds logic,
 * so every argument, createNew included, reaches Emoji.replaceEmoji as given, and any change in
 * output belongs there.
 */
package com.belvinix;

import android.graphics.Paint;

/**
 * The emoji pass over display text, under the names the views call it by. All three are
 * Emoji.replaceEmoji.
 */
public class TextFormatter {

    public static CharSequence replaceEmoji(CharSequence text, Paint.FontMetricsInt fontMetrics, int size, boolean createNew) {
        return Emoji.replaceEmoji(text, fontMetrics, size, createNew);
    }

    public static CharSequence formatText(CharSequence text, Paint.FontMetricsInt fontMetrics, int size, boolean createNew) {
        return Emoji.replaceEmoji(text, fontMetrics, size, createNew);
    }

    public static CharSequence format(CharSequence text, Paint.FontMetricsInt fontMetrics, int size, boolean createNew) {
        return Emoji.replaceEmoji(text, fontMetrics, size, createNew);
    }
}
