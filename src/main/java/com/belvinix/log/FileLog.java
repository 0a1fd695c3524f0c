/*
 * Forwards each call unchanged to com.belvinix.logging.FileLog: d and e(tag, message) map to debug
 * and error, and every Throwable overload ends up in that class's error with its default tag.
 */
package com.belvinix.log;

/**
 * Same log as com.belvinix.logging.FileLog, under the names the UI classes use.
 */
public class FileLog {

    public static void d(String tag, String message) {
        com.belvinix.logging.FileLog.debug(tag, message);
    }

    public static void e(String tag, String message) {
        com.belvinix.logging.FileLog.error(tag, message);
    }

    public static void e(Throwable e) {
        com.belvinix.logging.FileLog.e(e);
    }

    public static void error(Throwable e) {
        com.belvinix.logging.FileLog.error(e);
    }

    public static void logException(Throwable e) {
        com.belvinix.logging.FileLog.logException(e);
    }
}
