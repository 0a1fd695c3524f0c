/*
 * Keeps users and full profiles in memory by id, plus a blocked-user map, in one process-wide
 * instance. Every way of adding users funnels into putUser, which replaces any cached user with
 * the same id. loadUsers and loadBlockedUsers fetch from storage or the server off the UI thread,
 * then write the cache and post a NotificationCenter event on the UI thread. Screens should
 * therefore refresh on updateInterfaces or blockedUsersChanged rather than read right after the
 * call. clear drops all of it, along with the logged-in flag.
 */
package com.belvinix;

import android.database.Cursor;
import android.util.SparseIntArray;

import com.belvinix.logging.FileLog;
import com.belvinix.schema.EmptyPeer;
import com.belvinix.schema.InputUser;
import com.belvinix.schema.NetworkManager;
import com.belvinix.schema.TlObject;
import com.belvinix.schema.TlStream;
import com.belvinix.schema.UnblockUserRequest;
import com.belvinix.schema.User;
import com.belvinix.schema.UserBlocked;
import com.belvinix.schema.UserFull;
import com.belvinix.schema.UsersBlocked;
import com.belvinix.schema.UsersGetBlockedRequest;
import com.belvinix.schema.ValueRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The in-memory user cache, keyed by user id. putUsers, saveUsers, updateUsers,
 * addUsers, cacheUsers and setUserDeleted all put users into it; clear and reset empty it.
 */
public class UserRepository {

    /**
     * volatile makes a fully built instance visible to threads that read the field without taking
     * the lock.
     */
    private static volatile UserRepository instance;

    /**
     * ConcurrentHashMap lets storage, network and UI threads read and write users without outside
     * locking. It rejects null values, and putUser returns early on a null user before any put.
     */
    private final ConcurrentHashMap<Integer, User> users = new ConcurrentHashMap<>(100, 1.0f, 2);
    private final ConcurrentHashMap<Integer, UserFull> fullUsers = new ConcurrentHashMap<>(10, 1.0f, 2);
    /**
     * Blocked user id to the date it was blocked, in the order the server lists them.
     */
    public SparseIntArray blockedUsers = new SparseIntArray();
    public boolean loggedIn;

    /**
     * Reads the volatile field once into a local and takes the lock only while it is null. It
     * checks again inside the lock, so two threads racing at startup still create a single
     * instance.
     */
    public static UserRepository getInstance() {
        UserRepository local = instance;
        if (local == null) {
            synchronized (UserRepository.class) {
                local = instance;
                if (local == null) {
                    instance = local = new UserRepository();
                }
            }
        }
        return local;
    }

    /**
     * The client user goes on the wire as the bodiless self peer, any other user by id.
     */
    public static InputUser getInputUser(int userId) {
        // The comparison uses the session's current id, so the same id yields a different kind of
        // InputUser after a change of account.
        if (userId == Session.getUserId()) {
            return new EmptyPeer();
        }
        ValueRecord inputUser = new ValueRecord();
        inputUser.userId = userId;
        return inputUser;
    }

    public static InputUser getInputPeer(long dialogId) {
        // The cast keeps the low 32 bits of dialogId, so an id within int range maps to the same
        // user id, for example 42L to 42.
        return getInputUser((int) dialogId);
    }

    public User getUser(int id) {
        return users.get(id);
    }

    /**
     * The user's full profile as last loaded, or null.
     */
    public UserFull getUserFull(int id) {
        return fullUsers.get(id);
    }

    public void putUser(User user, boolean fromCache) {
        if (user == null) {
            return;
        }
        // A later user with the same id replaces the earlier one whole; no fields are merged.
        users.put(user.id, user);
    }

    public void putUsers(List<User> list, boolean fromCache) {
        if (list == null) {
            return;
        }
        // A null list does nothing. A null entry is skipped inside putUser, so the rest of the
        // list is still cached.
        for (int i = 0; i < list.size(); i++) {
            putUser(list.get(i), fromCache);
        }
    }

    public void putUsers(List<User> list) {
        putUsers(list, false);
    }

    public void saveUsers(List<User> list, boolean fromCache) {
        putUsers(list, fromCache);
    }

    public void updateUsers(List<User> list, boolean fromCache) {
        putUsers(list, fromCache);
    }

    public void addUsers(List<User> list, boolean fromCache) {
        putUsers(list, fromCache);
    }

    public void cacheUsers(List<User> list, boolean fromCache) {
        putUsers(list, fromCache);
    }

    public void setUserDeleted(List<? extends TlObject> list, boolean fromCache) {
        // Unlike putUsers, this loop has no null-list check. Each element must be a User, or the
        // cast throws ClassCastException before later elements are cached.
        for (int i = 0; i < list.size(); i++) {
            putUser((User) list.get(i), fromCache);
        }
    }

    public void setSelf(User user) {
        putUser(user, false);
    }

    public void onLoggedIn(boolean value) {
        loggedIn = value;
    }

    /**
     * Reads the users that are not cached yet from storage, then caches them on the UI thread and
     * tells the screens.
     */
    public void loadUsers(ArrayList<Integer> ids) {
        // The missing ids are found on the calling thread against the map as it is at that moment;
        // an id listed twice is looked up twice.
        ArrayList<Integer> missing = new ArrayList<>();
        for (int i = 0; i < ids.size(); i++) {
            if (!users.containsKey(ids.get(i))) {
                missing.add(ids.get(i));
            }
        }
        // When every id is already cached, nothing is posted, so no updateInterfaces notification
        // follows.
        if (missing.isEmpty()) {
            return;
        }
        // Database reads run on the storage queue, so the caller is never blocked by them.
        Storage.getInstance().getStorageQueue().postRunnable(() -> {
            ArrayList<User> loaded = new ArrayList<>();
            for (int i = 0; i < missing.size(); i++) {
                // Runs one query per id. try-with-resources closes each cursor even when parsing
                // throws, and an id with no row is simply left out.
                try (Cursor cursor = Storage.getInstance().getDatabase(false)
                        .rawQuery("SELECT data FROM users WHERE uid = ?", new String[]{String.valueOf(missing.get(i))})) {
                    if (cursor.moveToNext()) {
                        // The stored blob's leading int is read first and handed to User.parse
                        // together with the stream positioned after it.
                        TlStream data = SerializerFactory.wrap(cursor.getBlob(0));
                        User user = User.parse(data, data.readInt(), false);
                        if (user != null) {
                            loaded.add(user);
                        }
                    }
                } catch (Exception e) {
                    // A failure is logged and the loop moves on to the next id, so one bad row
                    // doesn't stop the rest from loading.
                    FileLog.error("Storage", e);
                }
            }
            // The cache write and the notification happen together on the UI thread, so screens
            // that redraw on updateInterfaces find the loaded users. An empty result still posts
            // the notification.
            AndroidUtilities.runOnUIThread(() -> {
                putUsers(loaded, true);
                NotificationCenter.getInstance().postNotification(NotificationCenter.updateInterfaces, 0);
            });
        });
    }

    public void loadBlockedUsers(boolean fromCache) {
        UsersGetBlockedRequest request = new UsersGetBlockedRequest();
        request.offset = 0;
        // Requests only the first 200 blocked entries, from offset 0, in a single call.
        request.limit = 200;
        NetworkManager.getInstance().sendRequest(request, (response, error) -> {
            // On an error the callback returns before touching anything, so the previous blocked
            // map stays as it was and no event is posted.
            if (error != null) {
                return;
            }
            UsersBlocked res = (UsersBlocked) response;
            AndroidUtilities.runOnUIThread(() -> {
                // Users go into the cache before the map is rebuilt, so listeners of
                // blockedUsersChanged can resolve each blocked id to a User.
                putUsers(res.blockedUsers, false);
                // The map is cleared and refilled rather than merged, so ids the server no longer
                // lists drop out; a repeated id keeps the last date put.
                blockedUsers.clear();
                for (UserBlocked blocked : res.blockedPeers) {
                    blockedUsers.put(blocked.userId, blocked.blockDate);
                }
                NotificationCenter.getInstance().postNotification(NotificationCenter.blockedUsersChanged);
            });
        });
    }

    public void unblockUser(int id) {
        // The local entry is removed and listeners hear of it before the request is sent. The
        // response and any error are ignored, so the map only reflects a refusal after
        // loadBlockedUsers runs again.
        blockedUsers.delete(id);
        NotificationCenter.getInstance().postNotification(NotificationCenter.blockedUsersChanged);
        UnblockUserRequest request = new UnblockUserRequest();
        request.user = getInputUser(id);
        NetworkManager.getInstance().sendRequest(request, (response, error) -> {
        });
    }

    /**
     * Leaves the singleton itself in place, so callers keep using the same instance after a clear.
     */
    public void clear() {
        users.clear();
        fullUsers.clear();
        blockedUsers.clear();
        loggedIn = false;
    }

    public void reset() {
        clear();
    }
}
