/*
 * Gives the Kotlin screens a ucfirst helper that hands its text unchanged to
 * SpanFormatter.capitalize and returns that result as is.
 */
package com.belvinix;

/**
 * String helpers under the names the Kotlin screens use.
 */
public class StringUtils {

    /**
     * Same as SpanFormatter.capitalize.
     */
    public static String ucfirst(String text) {
        return SpanFormatter.capitalize(text);
    }
}
