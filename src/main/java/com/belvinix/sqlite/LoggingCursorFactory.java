/*
 * Builds ordinary SQLiteCursor objects for SQLiteDatabase queries. When logging was enabled at
 * construction, it first writes each query's text to the file log under the "sqlite" tag.
 */
package com.belvinix.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import com.belvinix.logging.FileLog;

public class LoggingCursorFactory implements SQLiteDatabase.CursorFactory {

    /**
     * Set only by the constructor; nothing in this class changes it afterwards.
     */
    private boolean logEnabled = false;

    public LoggingCursorFactory(boolean logEnabled) {
        this.logEnabled = logEnabled;
    }

    @Override
    public Cursor newCursor(SQLiteDatabase db,
                            SQLiteCursorDriver masterQuery, String editTable,
                            SQLiteQuery query) {
        if (logEnabled) {
            FileLog.log("sqlite", query.toString());
        }

        return new SQLiteCursor(masterQuery, editTable, query);
    }
}
