/*
 * Keeps, per event id, the observers registered for it, and calls them when an event is posted
 * under that id. The int constants are the event ids, grouped in blocks of ten by area.
 * addObserver and removeObserver change the lists under a lock on the observer map.
 * postNotification copies the list under that lock and then calls each delegate outside it. There
 * is one instance, made lazily by getInstance; getGlobalInstance, post and postNotificationName
 * just forward to it.
 */
package com.belvinix;

import android.util.SparseArray;

import java.util.ArrayList;

/**
 * Delivers events synchronously on the posting thread; posters hop to the UI thread themselves.
 * The app has one account, so getInstance() and getGlobalInstance() return the same center.
 * Names that mean one event (for example updateInterfaces, UPDATE_INTERFACES and
 * interfacesUpdated) share one value, so a post under one name reaches observers of the others.
 */
public class NotificationCenter {

    /**
     * Every constant is only an id compared by value, so two names with the same number are one
     * event. A new event needs a number no other name uses, unless it is meant to reach the same
     * observers.
     */
    public static final int connectionStateChanged = 1;
    public static final int updateInterfaces = 2;
    public static final int UPDATE_INTERFACES = updateInterfaces;
    public static final int interfacesUpdated = updateInterfaces;
    public static final int userUpdated = 3;
    public static final int USER_INFO_DID_CHANGE = userUpdated;
    public static final int profileUpdated = 4;
    public static final int userRefreshed = 5;
    public static final int userLoggedOut = 6;
    public static final int USER_LOGGED_IN = 7;
    public static final int didLogin = USER_LOGGED_IN;
    public static final int SESSION_CHANGED = 8;
    public static final int ACCOUNT_INFO_LOADED = 9;
    public static final int appConfigLoaded = 10;
    public static final int REFERRER_CHANGED = 11;
    public static final int closeActivity = 12;
    public static final int signupClosed = closeActivity;
    public static final int themeChanged = 13;
    public static final int reloadInterface = 14;

    public static final int dialogsNeedReload = 20;
    public static final int DIALOGS_NEED_RELOAD = dialogsNeedReload;
    public static final int dialogsLoaded = 21;
    public static final int DIALOGS_DID_LOAD = dialogsLoaded;
    public static final int dialogsChanged = 22;
    public static final int dialogsLoadReset = 23;
    public static final int CHATS_DID_LOAD = 24;
    public static final int CHAT_INFO_DID_CHANGE = 25;
    public static final int CHAT_ONLINE_CHANGED = 26;
    public static final int messagesRead = 27;
    public static final int messagesDeleted = 28;
    public static final int messageReceived = 29;

    public static final int roomsChanged = 30;
    public static final int ROOMS_CHANGED = roomsChanged;
    public static final int roomCreated = 31;
    public static final int ROOM_CREATED = roomCreated;
    public static final int roomCreateFailed = 32;
    public static final int ROOM_SAVE_FAILED = roomCreateFailed;
    public static final int roomInfoDidLoad = 33;
    public static final int ROOM_FULL_LOADED = roomInfoDidLoad;
    public static final int roomsDidLoad = 34;
    public static final int topPeersDidLoad = 35;
    public static final int closeRooms = 36;

    public static final int contactsLoaded = 40;
    public static final int contactsDidLoad = contactsLoaded;
    public static final int CONTACTS_DID_LOAD = contactsLoaded;
    public static final int contactsDidChange = 41;
    public static final int blockedUsersChanged = 42;
    /**
     * This shares 9 with ACCOUNT_INFO_LOADED, so observers of either one receive posts made under
     * both.
     */
    public static final int privacyRulesUpdated = ACCOUNT_INFO_LOADED;

    // ChatManager2, the albums controller, posts album events under CHAT_ names; the album
    // screens observe them under album names.
    public static final int DIALOG_LOADED = 50;
    public static final int MESSAGES_LOAD_RESULT = 51;
    public static final int CHAT_FLAGS_CHANGED = 52;
    public static final int PARTICIPANTS_CHANGED = 53;
    /**
     * CHAT_INFO_DID_LOAD and PARTICIPANTS_CHANGED are both 53, so they are one event.
     */
    public static final int CHAT_INFO_DID_LOAD = PARTICIPANTS_CHANGED;
    public static final int CHAT_CREATED = 54;
    public static final int albumCreated = CHAT_CREATED;
    public static final int CHAT_CREATE_RESULT = 55;
    public static final int albumCreateFailed = CHAT_CREATE_RESULT;
    public static final int USER_RESTRICTED = 56;
    public static final int MEDIA_UPDATE = 57;
    public static final int feedCellUpdate = 58;
    public static final int commentsDidLoad = 59;

    public static final int fileDidUpload = 60;
    public static final int fileDidFailUpload = 61;
    public static final int fileUploadProgressChanged = 62;

    public static final int RECORD_STARTED = 70;
    public static final int RECORD_START_FAILED = 71;
    public static final int RECORD_DURATION = 72;
    public static final int RECORD_STOPPED = 73;
    public static final int VOICE_MESSAGE_READY = 74;

    public static final int SEARCH_RESULTS_CHANGED = 80;
    public static final int SEARCH_CLEARED = 81;

    public static final int coinsChanged = 90;
    public static final int COINS_UPDATED = coinsChanged;
    public static final int clothesChanged = 91;
    public static final int setsChanged = 92;
    public static final int giftsChanged = 93;
    public static final int giftsLocked = 94;
    public static final int guestListChanged = 95;
    public static final int wishlistUpdated = 96;

    /**
     * Maps event id to its observers, in registration order and without duplicates; all access
     * goes through synchronized (observers). Lists emptied by removeObserver stay in the map, and
     * postNotification treats them like a missing id.
     */
    private final SparseArray<ArrayList<NotificationCenterDelegate>> observers = new SparseArray<>();

    /**
     * Only stored and returned here; postNotification does not read it.
     */
    private boolean animationInProgress;

    /**
     * Volatile, so the double-checked locking in getInstance never hands out a half-built center.
     */
    private static volatile NotificationCenter instance = null;

    /**
     * Implementors override whichever of the three names they use. The center calls
     * didReceivedNotification, which falls through to onNotification and then onEvent.
     */
    public interface NotificationCenterDelegate {
        default void didReceivedNotification(int id, Object... args) {
            onNotification(id, args);
        }

        default void onNotification(int id, Object... args) {
            onEvent(id, args);
        }

        default void onEvent(int id, Object... args) {
        }
    }

    /**
     * The first check skips the lock once the center exists; the second, inside the lock, keeps
     * two threads from each creating one.
     */
    public static NotificationCenter getInstance() {
        NotificationCenter localInstance = instance;
        if (localInstance == null) {
            synchronized (NotificationCenter.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new NotificationCenter();
                }
            }
        }
        return localInstance;
    }

    public static NotificationCenter getGlobalInstance() {
        return getInstance();
    }

    public boolean isAnimationInProgress() {
        return animationInProgress;
    }

    public void setAnimationInProgress(boolean value) {
        animationInProgress = value;
    }

    public void postNotificationName(int id, Object... args) {
        postNotification(id, args);
    }

    public void post(int id, Object... args) {
        postNotification(id, args);
    }

    /**
     * Calls the observers registered for id when the post starts, in order of registration. One
     * removed by an earlier observer during the same post is skipped.
     */
    public void postNotification(int id, Object... args) {
        // The copy fixes who is called: if observer A adds C during the post, C is not called
        // until the next post, and the lock is not held while delegates run.
        ArrayList<NotificationCenterDelegate> snapshot;
        synchronized (observers) {
            ArrayList<NotificationCenterDelegate> list = observers.get(id);
            if (list == null || list.isEmpty()) {
                return;
            }
            snapshot = new ArrayList<>(list);
        }
        for (int a = 0; a < snapshot.size(); a++) {
            NotificationCenterDelegate delegate = snapshot.get(a);
            // Checked again for each delegate: if A removes B while handling the event, B is
            // skipped even though it is in the copy.
            synchronized (observers) {
                ArrayList<NotificationCenterDelegate> list = observers.get(id);
                if (list == null || !list.contains(delegate)) {
                    continue;
                }
            }
            // Called outside the lock, so a delegate may add or remove observers or post another
            // event without blocking; it runs on the posting thread.
            delegate.didReceivedNotification(id, args);
        }
    }

    /**
     * Adding the same observer twice for one id has no further effect.
     */
    public void addObserver(NotificationCenterDelegate observer, int id) {
        synchronized (observers) {
            ArrayList<NotificationCenterDelegate> list = observers.get(id);
            if (list == null) {
                list = new ArrayList<>();
                observers.put(id, list);
            }
            // contains compares with equals, so an observer that equals one already in the list is
            // not added.
            if (list.contains(observer)) {
                return;
            }
            list.add(observer);
        }
    }

    public void removeObserver(NotificationCenterDelegate observer, int id) {
        synchronized (observers) {
            ArrayList<NotificationCenterDelegate> list = observers.get(id);
            if (list != null) {
                // Since addObserver keeps no duplicates, removing one occurrence unregisters the
                // observer fully; an id that was never registered is ignored.
                list.remove(observer);
            }
        }
    }
}
