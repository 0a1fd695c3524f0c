/*
 * Holds the logged-in account in static fields that load fills from the user preferences when the
 * class initializes. Each setter (setLoggedIn, setUser, reset) updates its fields under the
 * Session class lock and then calls save, which writes them back in one commit. userId is never
 * stored; load and setLoggedIn rebuild it from sessionId and loggedIn. The getInstance singleton
 * only carries the config and settings objects; all account state is static.
 */
package com.belvinix;

import android.util.Base64;

import com.belvinix.logging.FileLog;
import com.belvinix.prefs.PrefsLocator;
import com.belvinix.prefs.PrefsStore;
import com.belvinix.schema.TlStream;
import com.belvinix.schema.User;

import java.util.ArrayList;

/**
 * The current account: who is logged in, with which token and session, plus the MQTT client id.
 * It is read from the user_config preferences when the class loads, so a logged-in start stays
 * logged in, and written back by save (saveConfig, saveSession and refreshSelf are the same call).
 * SessionManager.applyUser fills it at login; SessionManager.reset calls reset.
 */
public class Session {

    /** The MQTT client id of this install. reset keeps it. */
    public static String clientId;
    public static String token;
    public static String sessionId;
    /**
     * The id of the /users/ topic that pushes reach. applyUser subscribes it with sessionId, so it
     * holds the session id as well, and a reconnect subscribes the same topic.
     */
    public static String userId;
    /**
     * Saved and loaded along with the token, and cleared by reset.
     */
    public static int knownGiftCount;

    /** The current user's id, under the two names callers read. */
    public static int id;
    public static int currentUser;

    /**
     * Neither save nor load touches it, so it resets to 0 at every start.
     */
    public static int timeOffset;
    /**
     * In memory only: save does not write it; reset sets it back to false.
     */
    public static boolean dialogsLoaded;
    public static boolean initialLoadDone;

    private static boolean loggedIn;
    private static User user;

    private static volatile Session instance;

    /**
     * Instance fields, unlike the account fields, so they are reached through getInstance().
     */
    public final Config config = new Config();
    public final Settings settings = new Settings();

    /** Both hold the age groups of the help.getConfig reply, which ConfigRepository puts here. */
    public static class Config {
        public String ages = "";
    }

    public static class Settings {
        public ArrayList<String> languages = new ArrayList<>();
    }

    static {
        // Runs on whichever thread first touches Session, and reads the preferences there.
        load();
    }

    public static Session getInstance() {
        Session localInstance = instance;
        if (localInstance == null) {
            synchronized (Session.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new Session();
                }
            }
        }
        return localInstance;
    }

    public static boolean isLoggedIn() {
        return loggedIn;
    }

    public static boolean isAuthorized() {
        return isLoggedIn();
    }

    /**
     * Also points userId at the session id given at login, and saves.
     */
    public static void setLoggedIn(boolean value) {
        synchronized (Session.class) {
            loggedIn = value;
            // sessionId must already be set when passing true; otherwise userId stays null.
            userId = value ? sessionId : null;
        }
        // false keeps the stored user as it is; only the scalar fields are rewritten.
        save(false);
    }

    public static User getCurrentUser() {
        return user;
    }

    public static User currentUser() {
        return getCurrentUser();
    }

    public static int getUserId() {
        return id;
    }

    public static int getClientUserId() {
        return getUserId();
    }

    public static int getCurrentUserId() {
        return getUserId();
    }

    public static void setUser(User value) {
        synchronized (Session.class) {
            user = value;
            // A user with id 42 sets both id and currentUser to 42; null sets them to 0.
            id = currentUser = value != null ? value.id : 0;
        }
        save(true);
    }

    public static boolean isTablet() {
        return AndroidUtilities.isTablet();
    }

    /**
     * Forgets the account and saves that. clientId and timeOffset stay.
     */
    public static void reset() {
        synchronized (Session.class) {
            token = null;
            sessionId = null;
            userId = null;
            knownGiftCount = 0;
            loggedIn = false;
            user = null;
            id = currentUser = 0;
            dialogsLoaded = false;
            initialLoadDone = false;
        }
        save(true);
    }

    public static void saveConfig(boolean withUser) {
        save(withUser);
    }

    public static void saveSession(boolean withUser) {
        save(withUser);
    }

    public static void refreshSelf(boolean withUser) {
        save(withUser);
    }

    /**
     * Writes the fields; withUser also writes the current user, which callers pass after changing
     * it.
     */
    public static void save(boolean withUser) {
        synchronized (Session.class) {
            PrefsStore prefs = PrefsLocator.userPrefs();
            // putString removes the key when the value is null, so load reads it back as null
            // rather than an empty string.
            putString(prefs, "clientId", clientId);
            putString(prefs, "token", token);
            putString(prefs, "sessionId", sessionId);
            prefs.putBoolean("loggedIn", loggedIn);
            prefs.putInt("knownGiftCount", knownGiftCount);
            if (withUser) {
                String data = null;
                if (user != null) {
                    try {
                        // The stream is exactly computeSize bytes, so toBytes returns just the
                        // serialized user.
                        TlStream stream = new TlStream(user.computeSize());
                        user.serialize(stream);
                        data = Base64.encodeToString(stream.toBytes(), Base64.NO_WRAP);
                    } catch (Exception e) {
                        FileLog.logException(e);
                    }
                }
                putString(prefs, "user", data);
            }
            // All changes land in this one commit, made while still holding the class lock.
            prefs.commit();
        }
    }

    private static void putString(PrefsStore prefs, String key, String value) {
        if (value == null) {
            prefs.remove(key);
        } else {
            prefs.putString(key, value);
        }
    }

    private static void load() {
        PrefsStore prefs = PrefsLocator.userPrefs();
        clientId = prefs.getString("clientId", null);
        token = prefs.getString("token", null);
        sessionId = prefs.getString("sessionId", null);
        loggedIn = prefs.getBoolean("loggedIn", false);
        // Rebuilt the same way setLoggedIn sets it, since userId itself is never saved.
        userId = loggedIn ? sessionId : null;
        knownGiftCount = prefs.getInt("knownGiftCount", 0);
        String data = prefs.getString("user", null);
        if (data != null) {
            try {
                // Base64.DEFAULT decoding also accepts the NO_WRAP text that save writes.
                TlStream stream = TlStream.wrapPooled(Base64.decode(data, Base64.DEFAULT));
                // The first int of the stream goes to User.parse along with the stream; a blob
                // that fails to decode or parse is logged and leaves user null, so id reads 0.
                user = User.parse(stream, stream.readInt(), false);
            } catch (Exception e) {
                FileLog.logException(e);
            }
        }
        id = currentUser = user != null ? user.id : 0;
    }
}
