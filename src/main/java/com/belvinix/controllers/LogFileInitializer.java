/*
 * Starts file logging: makes a logs folder under the external files directory, names the file
 * after the current local time, hands FileLog a writer for it and marks Logger initialized.
 * Without that directory it does nothing, so a later initLog queues it again.
 */
package com.belvinix.controllers;

import com.belvinix.ApplicationLoader;
import com.belvinix.logging.FileLog;
import com.belvinix.logging.FileLogWriter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

final class LogFileInitializer implements Runnable {
    public static final LogFileInitializer INSTANCE = new LogFileInitializer();

    public final void run() {
        File filesDir = ApplicationLoader.applicationContext.getExternalFilesDir(null);
        if (filesDir != null) {
            File sdCard = filesDir;
            File logsDir = new File(sdCard.getAbsolutePath() + "/logs");
            // mkdir returns false when the folder already exists; the result is not checked.
            logsDir.mkdir();

            File logFile;
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US);

            long now = System.currentTimeMillis();

            String currentDateTimeString = dateFormat.format(now);
            // Names follow log_yyyy_MM_dd_HH_mm_ss.txt, one file per start, down to the second.
            logFile = new File(logsDir, "log_" + currentDateTimeString + ".txt");
            FileLog.setLogWriter(new FileLogWriter(logFile));

            Logger.setInitialized(Logger.INSTANCE, true);
        }

    }
}
