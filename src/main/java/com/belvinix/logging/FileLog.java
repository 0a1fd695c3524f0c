/*
 * Each level method logs to logcat first, then builds one "level/tag: text" line in toFile for the
 * shared writer. setLogWriter can swap that writer at any time from any thread. The many Throwable
 * overloads all end in error(TAG, e), and the message overloads in debug, info or error.
 */
package com.belvinix.logging;

import android.util.Log;

/**
 * The app's one log. Every call goes to logcat and, while a writer is set, to the log file as
 * well; write goes to the file only. log.FileLog, util.FileLog and AppLog delegate here.
 */
public class FileLog {

    static final String TAG = "FileLog";

    /**
     * volatile so every thread sees the writer set last without locking. Readers copy it to a
     * local before use, so a concurrent swap to null between the check and the call cannot throw.
     */
    private static volatile FileLogWriter logWriter;

    /**
     * A new writer, or null, replaces the current one, which is closed.
     */
    public static void setLogWriter(FileLogWriter writer) {
        FileLogWriter old = logWriter;
        logWriter = writer;
        // A thread that read the old writer just before the swap may still call it; its write
        // after close is a no-op.
        if (old != null && old != writer) {
            old.close();
        }
    }

    public static void write(String message) {
        FileLogWriter writer = logWriter;
        if (writer != null) {
            writer.write(message);
        }
    }

    public static void log(String message) {
        debug(TAG, message);
    }

    public static void log(String tag, String message) {
        debug(tag, message);
    }

    public static void log(Throwable e) {
        error(TAG, e);
    }

    public static void debug(String message) {
        debug(TAG, message);
    }

    public static void debug(String tag, String message) {
        // String.valueOf prints a null message as "null" in logcat, while toFile writes nothing
        // after the tag.
        Log.d(tag, String.valueOf(message));
        toFile("D", tag, message, null);
    }

    public static void info(String message) {
        Log.i(TAG, String.valueOf(message));
        toFile("I", TAG, message, null);
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
        toFile("E", tag, message, null);
    }

    public static void error(String tag, Throwable e) {
        Log.e(tag, "", e);
        toFile("E", tag, null, e);
    }

    public static void error(Throwable e) {
        error(TAG, e);
    }

    public static void e(Throwable e) {
        error(TAG, e);
    }

    public static void exception(Throwable e) {
        error(TAG, e);
    }

    public static void logError(Throwable e) {
        error(TAG, e);
    }

    public static void logException(Throwable e) {
        error(TAG, e);
    }

    private static void toFile(String level, String tag, String message, Throwable e) {
        FileLogWriter writer = logWriter;
        if (writer == null) {
            return;
        }
        StringBuilder line = new StringBuilder();
        // Example: debug("Chat", "hi") gives "D/Chat: hi"; for a Throwable the stack trace follows
        // the colon directly.
        line.append(level).append('/').append(tag).append(": ");
        if (message != null) {
            line.append(message);
        }
        if (e != null) {
            line.append(Log.getStackTraceString(e));
        }
        writer.write(line.toString());
    }
}
