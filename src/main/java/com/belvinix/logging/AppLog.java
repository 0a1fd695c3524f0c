/*
 * Passes debug lines straight to FileLog.debug, so they reach logcat and the file.
 */
package com.belvinix.logging;

/**
 * Same log as FileLog, under the name the ad mediation classes use.
 */
public class AppLog {

    public static void d(String tag, String message) {
        FileLog.debug(tag, message);
    }
}
