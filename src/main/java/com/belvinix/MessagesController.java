/*
 * Reads and writes the local SQLite cache through Storage. Nearly all work is posted to the single
 * storage queue, so reads and writes run one at a time in posting order. Loaders build their
 * results on that queue and hand them to the callback there, so a caller that updates UI must
 * switch threads itself; loadAlbum and loadRoom instead do their disk work on the caller's thread.
 * Rows keep objects as blobs: writers use Storage.toBytes, and readers wrap the blob, read a
 * leading int and pass it with the stream to the matching parse method. Apart from
 * loadDialogs(Dialogs, ...), storage errors are only logged.
 */
package com.belvinix;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belvinix.l7.error.CodedException;
import com.belvinix.logging.FileLog;
import com.belvinix.schema.Album;
import com.belvinix.schema.Albums;
import com.belvinix.schema.ChatListBase;
import com.belvinix.schema.ChatListResult;
import com.belvinix.schema.Dialogs;
import com.belvinix.schema.Message;
import com.belvinix.schema.Photo;
import com.belvinix.schema.Room;
import com.belvinix.schema.RoomFull;
import com.belvinix.schema.TlObject;
import com.belvinix.schema.TlStream;
import com.belvinix.schema.User;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * What the screens and controllers keep in the local cache: users and rooms, messages, albums
 * (the "dialogs" of a user) and their photos (the "messages" of an album), and full room info.
 * Work runs on the storage queue, which storageQueue and getStorageQueue() expose.
 */
public class MessagesController {

    private static volatile MessagesController instance;

    /**
     * Storage.getInstance() runs during this controller's construction.
     */
    public final DispatchQueue storageQueue = Storage.getInstance().getStorageQueue();

    public static MessagesController getInstance() {
        MessagesController local = instance;
        if (local == null) {
            synchronized (MessagesController.class) {
                local = instance;
                if (local == null) {
                    instance = local = new MessagesController();
                }
            }
        }
        return local;
    }

    public DispatchQueue getStorageQueue() {
        return storageQueue;
    }

    /**
     * Stores users and rooms, at once or on the storage queue. putUsers, storeUsers,
     * putUsersAndRooms and deleteDialogs(users, rooms, ...) are this same call.
     */
    @SuppressWarnings("unchecked")
    public void putUsersAndChats(List<? extends TlObject> users, List<? extends TlObject> rooms, boolean withTransaction, boolean useQueue) {
        if (useQueue) {
            // The method re-posts itself with useQueue false, so the second run stores directly,
            // now on the queue thread.
            storageQueue.postRunnable(() -> putUsersAndChats(users, rooms, withTransaction, false));
            return;
        }
        // Callers must pass User and Room lists. The casts are unchecked because of erasure, so a
        // wrong element type surfaces only when Storage reads that element.
        Storage.getInstance().putUsersAndRooms((List<User>) users, (List<Room>) rooms);
    }

    public void putUsers(List<? extends TlObject> users, List<? extends TlObject> rooms, boolean withTransaction, boolean useQueue) {
        putUsersAndChats(users, rooms, withTransaction, useQueue);
    }

    public void storeUsers(List<? extends TlObject> users, List<? extends TlObject> rooms, boolean withTransaction, boolean useQueue) {
        putUsersAndChats(users, rooms, withTransaction, useQueue);
    }

    public void putUsersAndRooms(List<? extends TlObject> users, List<? extends TlObject> rooms, boolean withTransaction, boolean useQueue) {
        putUsersAndChats(users, rooms, withTransaction, useQueue);
    }

    public void deleteDialogs(List<? extends TlObject> users, List<? extends TlObject> rooms, boolean withTransaction, boolean useQueue) {
        putUsersAndChats(users, rooms, withTransaction, useQueue);
    }

    public void putMessages(List<Message> messages, boolean withTransaction, boolean useQueue) {
        // Delegates directly on the caller's thread and leaves the queue choice to Storage through
        // useQueue.
        Storage.getInstance().putMessages(messages, withTransaction, useQueue, 0);
    }

    /**
     * Takes in a dialogs list from the server: its users, rooms and top messages are stored, then
     * the callback is told on the storage queue, or told why not.
     */
    public void loadDialogs(Dialogs dialogs, DialogsCallback callback) {
        // Both stores run inside one queued task, so the callback sees them finished.
        storageQueue.postRunnable(() -> {
            try {
                Storage.getInstance().putUsersAndRooms(dialogs.users, dialogs.messages);
                Storage.getInstance().putMessages(dialogs.chats, true, false, 0);
            } catch (Exception e) {
                // Any exception becomes a CodedException with code 0; String.valueOf turns a null
                // message into the text null. onResult is then skipped.
                callback.onError(new CodedException(String.valueOf(e.getMessage()), 0));
                return;
            }
            callback.onResult(dialogs);
        });
    }

    /**
     * Reads the stored albums of a user (dialogId), newest first, and hands them over on the
     * storage queue.
     */
    public void loadDialogs(int dialogId, int offset, int count, DialogResultCallback callback) {
        storageQueue.postRunnable(() -> {
            Albums res = new Albums();
            res.albums = new ArrayList<>();
            // With offset 20 and count 20, this returns the 21st to 40th rows by descending id.
            // try-with-resources closes the cursor even when parsing throws.
            try (Cursor cursor = Storage.getInstance().getDatabase(false).rawQuery(
                    "SELECT data FROM albums WHERE did = ? ORDER BY id DESC LIMIT ? OFFSET ?",
                    new String[]{String.valueOf(dialogId), String.valueOf(count), String.valueOf(offset)})) {
                while (cursor.moveToNext()) {
                    // The blob's leading int is read first and passed to parse separately from the
                    // rest of the stream; a null result from parse is skipped.
                    TlStream data = SerializerFactory.wrap(cursor.getBlob(0));
                    Album album = Album.parse(data, data.readInt(), false);
                    if (album != null) {
                        res.albums.add(album);
                    }
                }
            } catch (Exception e) {
                // The error is only logged; the callback below still runs with the albums read
                // before the failure.
                FileLog.error("Storage", e);
            }
            // Always reached, so callers always get a list, possibly empty, on the storage queue's
            // thread.
            callback.onResult(res);
        });
    }

    /**
     * Reads the stored photos of an album (chatId) and hands them over on the storage queue.
     */
    public void loadMessages(int chatId, int offset, int limit, ListResultCallback callback) {
        storageQueue.postRunnable(() -> {
            ChatListBase res = new ChatListResult();
            // Same paging as the albums loader, but over the photos table, whose uid holds the
            // album id that saveMessages stored.
            try (Cursor cursor = Storage.getInstance().getDatabase(false).rawQuery(
                    "SELECT data FROM photos WHERE uid = ? ORDER BY id DESC LIMIT ? OFFSET ?",
                    new String[]{String.valueOf(chatId), String.valueOf(limit), String.valueOf(offset)})) {
                while (cursor.moveToNext()) {
                    TlStream data = SerializerFactory.wrap(cursor.getBlob(0));
                    Photo photo = Photo.parse(data, data.readInt(), false);
                    if (photo != null) {
                        res.photos.add(photo);
                    }
                }
            } catch (Exception e) {
                FileLog.error("Storage", e);
            }
            // Called even after an error, with whatever photos were read.
            callback.onResult(res);
        });
    }

    /**
     * Reads the newest stored messages of a dialog (a room as its negative id, a user chat as the
     * other user) and hands them over on the storage queue.
     */
    public void loadMessages(long dialogId, int limit, ResultCallback<ArrayList<Message>> callback) {
        storageQueue.postRunnable(() -> {
            ArrayList<Message> res = new ArrayList<>();
            // Rows are ordered by mid, so the newest limit messages come back newest first; a
            // limit of 0 gives an empty list.
            try (Cursor cursor = Storage.getInstance().getDatabase(false).rawQuery(
                    "SELECT data FROM messages WHERE uid = ? ORDER BY mid DESC LIMIT ?",
                    new String[]{String.valueOf(dialogId), String.valueOf(limit)})) {
                while (cursor.moveToNext()) {
                    TlStream data = SerializerFactory.wrap(cursor.getBlob(0));
                    Message message = Message.parse(data, data.readInt(), false);
                    if (message != null) {
                        res.add(message);
                    }
                }
            } catch (Exception e) {
                FileLog.error("Storage", e);
            }
            // The result is handed over through run, on the storage queue's thread.
            callback.run(res);
        });
    }

    /**
     * Stores albums under their owner, keyed by createdDate. putAlbums is the same call.
     */
    public void saveChats(List<Album> albums) {
        storageQueue.postRunnable(() -> {
            // The writable database is fetched inside the task, on the queue's thread.
            SQLiteDatabase db = Storage.getInstance().getDatabase(true);
            try {
                for (Album album : albums) {
                    ContentValues values = new ContentValues();
                    values.put("did", album.ownerId);
                    values.put("id", album.createdDate);
                    values.put("data", Storage.toBytes(album));
                    // replace inserts a row, or replaces one that clashes on a unique key. No
                    // transaction is used, so an exception midway keeps the albums already written
                    // and skips the rest.
                    db.replace("albums", null, values);
                }
            } catch (Exception e) {
                FileLog.error("Storage", e);
            }
        });
    }

    public void putAlbums(List<Album> albums) {
        saveChats(albums);
    }

    /**
     * Drops the stored albums of a user that are not among ids, the albums the server still lists.
     */
    public void deleteDialogs(int dialogId, ArrayList<Integer> ids) {
        storageQueue.postRunnable(() -> {
            // Builds one placeholder per kept id: ids [5, 9] give NOT IN(?, ?) with args
            // [dialogId, 5, 9]. The values go in as bind arguments, never into the SQL text.
            StringBuilder marks = new StringBuilder();
            String[] args = new String[ids.size() + 1];
            args[0] = String.valueOf(dialogId);
            for (int i = 0; i < ids.size(); i++) {
                marks.append(i == 0 ? "?" : ", ?");
                args[i + 1] = String.valueOf(ids.get(i));
            }
            try {
                Storage.getInstance().getDatabase(true).execSQL(
                        "DELETE FROM albums WHERE did = ? AND id NOT IN(" + marks + ")", args);
            } catch (Exception e) {
                FileLog.error("Storage", e);
            }
        });
    }

    /**
     * Stores the photos of an album, keyed by photoId.
     */
    public void saveMessages(int chatId, List<Photo> photos) {
        storageQueue.postRunnable(() -> {
            SQLiteDatabase db = Storage.getInstance().getDatabase(true);
            try {
                for (Photo photo : photos) {
                    ContentValues values = new ContentValues();
                    values.put("uid", chatId);
                    values.put("id", photo.photoId);
                    values.put("data", Storage.toBytes(photo));
                    // Rows are written one at a time with no transaction, so a failure keeps the
                    // photos already written.
                    db.replace("photos", null, values);
                }
            } catch (Exception e) {
                FileLog.error("Storage", e);
            }
        });
    }

    /**
     * Rewrites a stored photo in whichever album holds it.
     */
    public void updatePhoto(Photo photo) {
        storageQueue.postRunnable(() -> {
            try {
                // Matches by photo id across all albums; a photo that is not stored yet is not
                // inserted, and the statement then changes nothing.
                Storage.getInstance().getDatabase(true).execSQL("UPDATE photos SET data = ? WHERE id = ?",
                        new Object[]{Storage.toBytes(photo), photo.photoId});
            } catch (Exception e) {
                FileLog.error("Storage", e);
            }
        });
    }

    /**
     * Reads one stored album; runs on the caller's thread.
     */
    public Album loadAlbum(int albumId) {
        // Runs on the calling thread, so a UI caller does the disk read and parsing there. Only
        // the first matching row is read; no row gives null.
        try (Cursor cursor = Storage.getInstance().getDatabase(false).rawQuery(
                "SELECT data FROM albums WHERE id = ?", new String[]{String.valueOf(albumId)})) {
            if (cursor.moveToNext()) {
                TlStream data = SerializerFactory.wrap(cursor.getBlob(0));
                return Album.parse(data, data.readInt(), false);
            }
        } catch (Exception e) {
            FileLog.error("Storage", e);
        }
        return null;
    }

    /**
     * Reads one stored room; runs on the caller's thread. getRoomFromStorage is the same call.
     */
    public Room loadRoom(int roomId) {
        // Rooms are parsed with Room.read; a missing row or an error gives null.
        try (Cursor cursor = Storage.getInstance().getDatabase(false).rawQuery(
                "SELECT data FROM rooms WHERE uid = ?", new String[]{String.valueOf(roomId)})) {
            if (cursor.moveToNext()) {
                TlStream data = SerializerFactory.wrap(cursor.getBlob(0));
                return Room.read(data, data.readInt(), false);
            }
        } catch (Exception e) {
            FileLog.error("Storage", e);
        }
        return null;
    }

    public Room getRoomFromStorage(int roomId) {
        return loadRoom(roomId);
    }

    /**
     * Stores a room's full info; the room id is its count.
     */
    public void updateRoomInfo(RoomFull info, boolean ifExist) {
        storageQueue.postRunnable(() -> {
            try {
                ContentValues values = new ContentValues();
                values.put("uid", info.id);
                values.put("info", Storage.toBytes(info));
                // replace writes the row whether or not the room already had one.
                Storage.getInstance().getDatabase(true).replace("room_settings", null, values);
            } catch (Exception e) {
                FileLog.error("Storage", e);
            }
        });
    }

    /**
     * Posts the stored full info of a room (roomInfoDidLoad) and counts the latch down; a room with
     * none stored, or force, is asked of the server. loadRoomFromServer is the same call.
     */
    public void loadFullRoom(int roomId, boolean force, CountDownLatch latch) {
        storageQueue.postRunnable(() -> {
            RoomFull info = null;
            try (Cursor cursor = Storage.getInstance().getDatabase(false).rawQuery(
                    "SELECT info FROM room_settings WHERE uid = ?", new String[]{String.valueOf(roomId)})) {
                if (cursor.moveToNext()) {
                    TlStream data = SerializerFactory.wrap(cursor.getBlob(0));
                    info = RoomFull.parse(data, data.readInt(), false);
                }
            } catch (Exception e) {
                FileLog.error("Storage", e);
            }
            if (info != null) {
                // loaded exists because the lambda cannot capture info, which is reassigned above.
                RoomFull loaded = info;
                AndroidUtilities.runOnUIThread(() -> NotificationCenter.getInstance()
                        .postNotification(NotificationCenter.roomInfoDidLoad, loaded));
            }
            // The latch is counted down whether or not anything was found. This happens after the
            // notification is posted to the UI thread, but possibly before that notification runs.
            if (latch != null) {
                latch.countDown();
            }
            // With stored info and force false, only the notification and the latch happen; with
            // no stored info, the server is asked as well.
            if (info == null || force) {
                ChatController.getInstance().loadRoomInfo(roomId, force);
            }
        });
    }

    public void loadRoomFromServer(int roomId, boolean force, CountDownLatch latch) {
        loadFullRoom(roomId, force, latch);
    }

    /**
     * Empties the stored tables that hold the signed-out user's data.
     */
    public void reset() {
        storageQueue.postRunnable(() -> {
            // The tables are emptied one by one with no transaction, so an exception stops the
            // later deletes and the params reset.
            SQLiteDatabase db = Storage.getInstance().getDatabase(true);
            try {
                db.execSQL("DELETE FROM messages");
                db.execSQL("DELETE FROM dialogs");
                db.execSQL("DELETE FROM users");
                db.execSQL("DELETE FROM rooms");
                db.execSQL("DELETE FROM room_settings");
                db.execSQL("DELETE FROM albums");
                db.execSQL("DELETE FROM photos");
                // The params row with id 1 stays in place; only its seq, pts, date and qts
                // counters return to 0.
                db.execSQL("UPDATE params SET seq = ?, pts = ?, date = ?, qts = ? WHERE id = ?", new Object[]{0, 0, 0, 0, 1});
            } catch (Exception e) {
                FileLog.error("Storage", e);
            }
        });
    }
}
