/*
 * Holds the app's SQLite cache behind a lazily made singleton. getDatabase opens cache.db on first
 * use and creates the tables. putMessages and putUsersAndRooms turn schema objects into rows with
 * toBytes and write them with replace, so a row with the same key is overwritten. putMessages can
 * move itself onto storageQueue, while putUsersAndRooms writes on the caller's thread.
 */
package com.belvinix;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.belvinix.logging.FileLog;
import com.belvinix.schema.Message;
import com.belvinix.schema.Room;
import com.belvinix.schema.TlObject;
import com.belvinix.schema.TlStream;
import com.belvinix.schema.User;

import java.io.File;
import java.util.List;

/**
 * The local SQLite cache. Every read and write runs on the one storage queue; getQueue,
 * getStorageQueue and storageQueue are that same queue.
 */
public class Storage {

    private static volatile Storage instance;

    public final DispatchQueue storageQueue = new DispatchQueue("storageQueue");
    private SQLiteDatabase database;

    /**
     * Double-checked locking on the volatile instance, as in NotificationCenter, so only one
     * Storage and one storage queue ever exist.
     */
    public static Storage getInstance() {
        Storage local = instance;
        if (local == null) {
            synchronized (Storage.class) {
                local = instance;
                if (local == null) {
                    instance = local = new Storage();
                }
            }
        }
        return local;
    }

    public DispatchQueue getQueue() {
        return storageQueue;
    }

    public DispatchQueue getStorageQueue() {
        return storageQueue;
    }

    /**
     * One connection serves reads and writes, so writable only tells what the caller means to do.
     */
    public synchronized SQLiteDatabase getDatabase(boolean writable) {
        // synchronized, so two threads calling this first open the file and run createTables only
        // once.
        if (database == null) {
            File file = new File(ApplicationLoader.getFilesDirectory(), "cache.db");
            database = SQLiteDatabase.openOrCreateDatabase(file, null);
            createTables(database);
        }
        return database;
    }

    private void createTables(SQLiteDatabase db) {
        // Every statement uses IF NOT EXISTS or INSERT OR IGNORE, so running them on each open
        // keeps existing data, and params always ends up with one row, id 1, starting at zeros.
        db.execSQL("CREATE TABLE IF NOT EXISTS params(id INTEGER PRIMARY KEY, seq INTEGER, pts INTEGER, date INTEGER, qts INTEGER)");
        db.execSQL("INSERT OR IGNORE INTO params VALUES(?, ?, ?, ?, ?)", new Object[]{1, 0, 0, 0, 0});
        db.execSQL("CREATE TABLE IF NOT EXISTS dialogs(did INTEGER PRIMARY KEY, pts INTEGER, inbox_max INTEGER, outbox_max INTEGER, unread_count INTEGER, unread_count_i INTEGER, data BLOB)");
        db.execSQL("CREATE TABLE IF NOT EXISTS messages(mid INTEGER, uid INTEGER, read_state INTEGER, out INTEGER, data BLOB, PRIMARY KEY(mid, uid))");
        db.execSQL("CREATE TABLE IF NOT EXISTS users(uid INTEGER PRIMARY KEY, name TEXT, status INTEGER, data BLOB)");
        db.execSQL("CREATE TABLE IF NOT EXISTS rooms(uid INTEGER PRIMARY KEY, name TEXT, data BLOB)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_settings(uid INTEGER PRIMARY KEY, info BLOB, pinned INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS albums(did INTEGER, id INTEGER, data BLOB, PRIMARY KEY(did, id))");
        db.execSQL("CREATE TABLE IF NOT EXISTS photos(uid INTEGER, id INTEGER, data BLOB, PRIMARY KEY(uid, id))");
    }

    static byte[] toBytes(TlObject object) {
        // The buffer is sized by computeSize, so the bytes are exactly the serialized object with
        // no trailing space.
        TlStream data = SerializerFactory.allocate(object.computeSize());
        object.serialize(data);
        return data.toBytes();
    }

    /**
     * Stores messages under their dialog. A message's dialog id is its date field (local only, not
     * on the wire); one still 0 takes it from its peer (a room as the negative room id, a user chat
     * as the other user: the peer, or the sender when the peer is the client user). Unread
     * messages (pinned, as SyncController reads it) get read_state 0, read ones 1. downloadMask
     * names the media kinds to fetch at once; nothing is fetched here.
     */
    public void putMessages(List<Message> messages, boolean withTransaction, boolean useQueue, int downloadMask) {
        if (useQueue) {
            // Posts itself again with useQueue false, so the queued call writes instead of posting
            // once more.
            storageQueue.postRunnable(() -> putMessages(messages, withTransaction, false, downloadMask));
            return;
        }
        SQLiteDatabase db = getDatabase(true);
        // Passing false leaves transaction handling to the caller, who may already hold one open
        // around this call.
        if (withTransaction) {
            db.beginTransaction();
        }
        try {
            for (Message message : messages) {
                long dialogId = message.date;
                if (dialogId == 0 && message.media != null) {
                    if (message.media.accessHash != 0) {
                        // A room message with accessHash 15 is stored under uid -15.
                        dialogId = -message.media.accessHash;
                    } else {
                        // In a user chat where peerId is the client user's id 7 and fromId is 9,
                        // the uid is 9; otherwise it is the peerId.
                        dialogId = message.media.peerId == Session.getUserId() ? message.fromId : message.media.peerId;
                    }
                }
                ContentValues values = new ContentValues();
                values.put("mid", message.flags);
                values.put("uid", dialogId);
                values.put("read_state", message.pinned ? 0 : 1);
                values.put("out", message.out ? 1 : 0);
                values.put("data", toBytes(message));
                // replace on the primary key (mid, uid) means a message stored again overwrites
                // its earlier row.
                db.replace("messages", null, values);
            }
            if (withTransaction) {
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            // With the successful mark skipped, endTransaction rolls back the whole batch; without
            // a transaction, rows written before the failure stay.
            FileLog.error("Storage", e);
        } finally {
            if (withTransaction) {
                db.endTransaction();
            }
        }
    }

    /**
     * Runs on the calling thread, unlike putMessages, which can post itself to the queue.
     */
    public void putUsersAndRooms(List<User> users, List<Room> rooms) {
        SQLiteDatabase db = getDatabase(true);
        // One transaction for both lists: if any row fails, the exception is logged and no user or
        // room row is kept.
        db.beginTransaction();
        try {
            if (users != null) {
                for (User user : users) {
                    ContentValues values = new ContentValues();
                    values.put("uid", user.id);
                    // The name column holds first, last and user name lowercased and joined with
                    // spaces.
                    values.put("name", (user.firstName + " " + user.lastName + " " + user.username).toLowerCase());
                    // A user with no status is stored with status 0.
                    values.put("status", user.status != null ? user.status.kind : 0);
                    values.put("data", toBytes(user));
                    db.replace("users", null, values);
                }
            }
            if (rooms != null) {
                for (Room room : rooms) {
                    ContentValues values = new ContentValues();
                    values.put("uid", room.id);
                    // A room with no title gets an empty name rather than null.
                    values.put("name", room.title == null ? "" : room.title.toLowerCase());
                    values.put("data", toBytes(room));
                    db.replace("rooms", null, values);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            FileLog.error("Storage", e);
        } finally {
            db.endTransaction();
        }
    }
}
