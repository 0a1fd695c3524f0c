/*
 * Holds account-wide settings for the signed-in user: an account time-to-live kept as userLimit,
 * and two PrivacyRule lists, one for type 1 and one for all other types. Each piece is tracked by
 * a load state of 0 (not loaded or failed), 1 (requested) or 2 (loaded). load sends one request
 * for each piece whose state is 0 and applies the replies on the UI thread, posting
 * ACCOUNT_INFO_LOADED after each one, success or failure. reset wipes this state and resets many
 * other singletons, and applyUser calls reset before installing a new session, so an account
 * switch starts from empty caches.
 */
package com.belvinix;

import android.content.Context;
import android.media.AudioManager;

import com.belvinix.avatar.chat.R;
import com.belvinix.controllers.AppController;
import com.belvinix.audio.VoicePlayer;
import com.belvinix.prefs.PrefsLocator;
import com.belvinix.schema.AccountPrivacyRules;
import com.belvinix.schema.AccountTtl;
import com.belvinix.schema.AuthAuthorization;
import com.belvinix.schema.EmptyTypeResult;
import com.belvinix.schema.EmptyUpdates;
import com.belvinix.schema.GetAccountTtlRequest;
import com.belvinix.schema.GetPrivacyRequest;
import com.belvinix.schema.NetworkManager;
import com.belvinix.schema.PrivacyRule;
import com.belvinix.schema.ResultCallback;
import com.belvinix.schema.Room;
import com.belvinix.schema.StatusNotice;
import com.belvinix.schema.TlObject;
import com.belvinix.schema.User;
import com.belvinix.ui.theme.ThemeManager;
import com.belvinix.wallet.AppInitializer;
import com.belvinix.wallet.Keyboard;
import com.belvinix.wallet.VideoCache;

import java.util.ArrayList;

public class SessionManager {

    /**
     * Account TTL in days as returned by load, or Integer.MAX_VALUE when the server returns 0.
     */
    private int userLimit;
    private int userState;

    private int adminsState;
    private int membersState;

    private ArrayList<PrivacyRule> adminList;
    private ArrayList<PrivacyRule> memberList;

    private static volatile SessionManager instance = null;

    /**
     * Fetched once when the class initializes, so ApplicationLoader.applicationContext must be set
     * before this class is first used.
     */
    private static final AudioManager audioManager = (AudioManager) ApplicationLoader.applicationContext.getSystemService(Context.AUDIO_SERVICE);

    public static AudioManager getAudioManager() {
        return audioManager;
    }

    public static SessionManager getInstance() {
        SessionManager localInstance = instance;
        if (localInstance == null) {
            synchronized (SessionManager.class) {
                localInstance = instance;
                if (localInstance == null) {
                    localInstance = instance = new SessionManager();
                }
            }
        }
        return localInstance;
    }

    /**
     * Clears local state and promotion prefs, then resets theme, session and the controllers and
     * caches below; the voice player is stopped only when VoicePlayer.isActive() returns true.
     */
    public void reset() {
        userLimit = 0;
        userState = 0;

        adminsState = 0;
        membersState = 0;
        adminList = null;
        memberList = null;

        PrefsLocator.promotionPrefs().clearAll();
        ThemeManager.resetTheme();
        Session.reset();
        MessagesController.getInstance().reset();
        ContactsController.getInstance().reset();
        LocationController.getInstance().stop();
        if (VoicePlayer.isActive()) {
            VoicePlayer.getInstance().stop();
        }
        ImageLoader.getInstance().clearCache();
        ChatManager.getInstance().reset();
        CacheController.getInstance().clear();
        UserRepository.getInstance().reset();
        ChatController.getInstance().clear();
        ChatManager2.getInstance().clear();
        Keyboard.reset();
        AppInitializer.reset();
        VideoCache.clear();
        ChatActivityLauncher.getInstance().clear();
    }

    public int getUserLimit() {
        return userLimit;
    }

    /**
     * Formats the localized invite text with a Room's title or a User's first name; any other
     * object, including null, yields null.
     */
    public String getInviteText(TlObject object) {
        if (object instanceof Room) {
            return LocaleController.formatString("InviteTextForRoom", R.string.InviteTextForRoom, ((Room) object).title);
        } else if (object instanceof User) {
            return LocaleController.formatString("InviteTextForUser", R.string.InviteTextForUser, ((User) object).firstName);
        }
        return null;
    }

    /**
     * Type 1 selects the admin list and any other value the member list; either may be null until
     * it is loaded.
     */
    public ArrayList<PrivacyRule> getList(int type) {
        return type == 1 ? adminList : memberList;
    }

    public boolean isUserLoaded() {
        return userState != 2;
    }

    public boolean isAdminsLoaded() {
        return adminsState != 2;
    }

    public boolean isMembersLoaded() {
        return membersState != 2;
    }

    /**
     * The three blocks are independent. Each runs only when its state is 0 and moves it to 1 at
     * once, so repeated calls while a request is outstanding send nothing new. A failed reply
     * resets the state to 0 so the next load retries.
     */
    public void load() {
        if (userState == 0) {
            userState = 1;
            GetAccountTtlRequest req = new GetAccountTtlRequest();
            NetworkManager.getInstance().sendRequest(req, new ResultCallback() {
                @Override
                public void onResult(TlObject res, StatusNotice error) {
                    AndroidUtilities.runOnUIThread(() -> {
                        if (error == null) {
                            int ttl = ((AccountTtl) res).ttlDays;
                            // A TTL of 0 means no limit and maps to Integer.MAX_VALUE; for
                            // example, 180 is kept as 180.
                            if (ttl == 0) {
                                userLimit = Integer.MAX_VALUE;
                            } else {
                                userLimit = ttl;
                            }
                            userState = 2;
                        } else {
                            userState = 0;
                        }
                        NotificationCenter.getInstance().postNotification(NotificationCenter.ACCOUNT_INFO_LOADED);
                    });
                }
            });
        }
        if (adminsState == 0) {
            adminsState = 1;
            GetPrivacyRequest req = new GetPrivacyRequest();
            // The request body type selects the rule list: EmptyUpdates fills adminList, and
            // EmptyTypeResult (below) fills memberList.
            req.body = new EmptyUpdates();
            NetworkManager.getInstance().sendRequest(req, new ResultCallback() {
                @Override
                public void onResult(TlObject res, StatusNotice error) {
                    AndroidUtilities.runOnUIThread(() -> {
                        if (error == null) {
                            AccountPrivacyRules rules = (AccountPrivacyRules) res;
                            adminList = rules.rules;
                            adminsState = 2;
                        } else {
                            adminsState = 0;
                        }
                        NotificationCenter.getInstance().postNotification(NotificationCenter.ACCOUNT_INFO_LOADED);
                    });
                }
            });
        }
        if (membersState == 0) {
            membersState = 1;
            GetPrivacyRequest req = new GetPrivacyRequest();
            req.body = new EmptyTypeResult();
            NetworkManager.getInstance().sendRequest(req, new ResultCallback() {
                @Override
                public void onResult(TlObject res, StatusNotice error) {
                    AndroidUtilities.runOnUIThread(() -> {
                        if (error == null) {
                            AccountPrivacyRules rules = (AccountPrivacyRules) res;
                            memberList = rules.rules;
                            membersState = 2;
                        } else {
                            membersState = 0;
                        }
                        NotificationCenter.getInstance().postNotification(NotificationCenter.ACCOUNT_INFO_LOADED);
                    });
                }
            });
        }
    }

    /**
     * Null sessions are ignored. reset runs first so nothing from the previous account survives.
     * The token is stored on Session before setClientId reads it, and the login notifications go
     * out only after the user, contacts and repository are updated.
     */
    public void applyUser(com.belvinix.model.Session session) {
        if (session == null) {
            return;
        }
        reset();
        Session.token = session.getToken();
        Session.sessionId = session.getSessionId();
        Session.setUser(session.getUser());
        Session.setLoggedIn(true);
        ArrayList<User> users = new ArrayList<>();
        users.add(session.getUser());
        MessagesController.getInstance().putUsers(users, null, true, true);
        NetworkManager.getInstance().setClientId(Session.token);
        NetworkManager.getInstance().subscribeUserTopics(Session.sessionId);
        AppController.INSTANCE.loadAppConfig();
        ContactsController.getInstance().reload();
        UserRepository.getInstance().setSelf(session.getUser());
        UserRepository.getInstance().onLoggedIn(true);
        NotificationCenter.getInstance().postNotification(NotificationCenter.USER_LOGGED_IN);
        NotificationCenter.getInstance().postNotification(NotificationCenter.SESSION_CHANGED);
        ChatActivityLauncher.getInstance().refreshChats();
    }

    public void setUser(AuthAuthorization authorization) {
        // The session is built from the authorization's description, title and info, in the
        // constructor's parameter order.
        com.belvinix.model.Session session = new com.belvinix.model.Session(authorization.description, authorization.title, authorization.info);
        applyUser(session);
    }

    public void setUserLimit(int limit) {
        userLimit = limit;
    }

    /**
     * Replaces one list directly (type 1 for admin, anything else for member) and posts
     * ACCOUNT_INFO_LOADED. The matching load state is not changed, so a later load that finds it
     * still at 0 overwrites the list.
     */
    public void setParticipants(ArrayList<PrivacyRule> list, int type) {
        if (type == 1) {
            adminList = list;
        } else {
            memberList = list;
        }
        NotificationCenter.getInstance().postNotification(NotificationCenter.ACCOUNT_INFO_LOADED);
    }

}
