/*
 * Forwards both calls to com.belvinix.logging.FileLog; a warning goes through its plain log
 * method.
 */
package com.belvinix.util;

/**
 * Same log as com.belvinix.logging.FileLog, under the names JsonSerializer uses.
 */
public class FileLog {

    public static void logError(Throwable e) {
        com.belvinix.logging.FileLog.logError(e);
    }

    public static void logWarning(String message) {
        com.belvinix.logging.FileLog.log(message);
    }
}
