/*
 * Wraps one SharedPreferences file, buffering writes in a concurrent map and writing them together
 * on commit. Reads go straight to the file, so a value put but not yet committed is not seen by
 * the getters. Removals are buffered as a marker value, and commit turns them into editor
 * removals. clearAll writes to the file at once and leaves the buffer untouched.
 */
package com.belvinix.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class PrefsStore {

    // Marks a pending key for removal on commit
    private static final Object DELETED_MARKER = new Object();

    private final SharedPreferences prefs;
    /**
     * Holds at most one value per key, so the latest put or remove before a commit wins.
     */
    private final ConcurrentMap<String, Object> pendingEdits;

    public PrefsStore(Context context, String name) {
        // Initial capacity 50, load factor 1.0 and concurrency level 2.
        this.pendingEdits = new ConcurrentHashMap<>(50, 1.0f, 2);
        this.prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void clearAll() {
        // Buffered edits survive this and are written back by the next commit.
        this.prefs.edit().clear().apply();
    }

    public synchronized void commit() {
        // With nothing buffered, no editor is created.
        if (this.pendingEdits.isEmpty()) {
            return;
        }

        SharedPreferences.Editor editor = this.prefs.edit();

        for (Iterator<Map.Entry<String, Object>> iterator = pendingEdits.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<String, Object> entry = iterator.next();
            String key = entry.getKey();

            Object value = entry.getValue();
            // Two-argument remove deletes the entry only if it still holds this value; if another
            // thread put a newer value meanwhile, that value stays buffered for the next commit.
            pendingEdits.remove(key, value);
            // Compared by identity, so only the marker object means removal.
            if (value == DELETED_MARKER) {
                editor.remove(key);
            } else if (value instanceof String) {
                editor.putString(key, (String)value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (boolean)((Boolean)value));
            } else if (value instanceof Long) {
                editor.putLong(key, (long)((Long)value));
            } else if (value instanceof Integer) {
                editor.putInt(key, (int)((Integer)value));
            } else if (value instanceof Float) {
                // Values of any other type are removed from the buffer without being written.
                editor.putFloat(key, (float)((Float)value));
            }
        }

        // apply writes asynchronously and reports no failure to the caller.
        editor.apply();
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        pendingEdits.put(key, value);
    }

    public void putInt(String key, int value) {
        pendingEdits.put(key, value);
    }

    public void putLong(String key, long value) {
        pendingEdits.put(key, value);
    }

    public void putString(String key, String value) {
        pendingEdits.put(key, value);
    }

    public void remove(String key) {
        pendingEdits.put(key, DELETED_MARKER);
    }
}
