/*
 * Holds one appending UTF-8 writer for the log file. write and close are synchronized, so lines
 * from different threads never interleave and close cannot run in the middle of a write.
 */
package com.belvinix.logging;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends one timestamped line per call to a log file. A file that cannot be opened leaves the
 * writer silent. Lines are flushed as they are written, so the file is complete up to the last
 * line even if the process dies.
 */
public class FileLogWriter {

    /**
     * SimpleDateFormat keeps internal state, and only the synchronized write touches it. The
     * pattern is day_month_year_hour_minute_second.millis.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd_MM_yyyy_HH_mm_ss.SSS", Locale.US);
    private Writer writer;

    public FileLogWriter(File file) {
        try {
            // true opens the file in append mode, keeping the lines of earlier runs.
            writer = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e(FileLog.TAG, "Can't open log file " + file, e);
        }
    }

    public synchronized void write(String line) {
        if (writer == null) {
            return;
        }
        try {
            writer.write(dateFormat.format(new Date()) + " " + line + "\n");
            writer.flush();
        } catch (IOException e) {
            Log.e(FileLog.TAG, "Can't write log file", e);
        }
    }

    public synchronized void close() {
        if (writer == null) {
            return;
        }
        try {
            writer.close();
        } catch (IOException e) {
            Log.e(FileLog.TAG, "Can't close log file", e);
        }
        // Cleared even when close threw, so later writes and closes do nothing.
        writer = null;
    }
}
