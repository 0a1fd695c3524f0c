/*
 * Guards file logging with a static initialized flag: initLog queues LogFileInitializer on the
 * background queue only while the flag is false, and stopLogging detaches the writer and clears
 * it.
 */
package com.belvinix.controllers;

import com.belvinix.Utilities;
import com.belvinix.logging.FileLog;

public final class Logger {
    private Logger() {
    }

    private static boolean initialized;

    public static final Logger INSTANCE = new Logger();

    /**
     * The logger argument is not read; only the static flag changes.
     */
    public static final void setInitialized(Logger logger, boolean initialized) {
        Logger.initialized = initialized;
    }

    public final void initLog() {
        if (!initialized) {
            Utilities.backgroundQueue.postRunnable(LogFileInitializer.INSTANCE);
        }
    }


    public final void stopLogging() {
        if (initialized) {
            FileLog.setLogWriter(null);
            initialized = false;
        }
    }
}
