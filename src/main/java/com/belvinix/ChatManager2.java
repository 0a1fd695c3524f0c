/*
 * Keeps an in-memory cache of Album objects keyed by createdDate, plus per-chat PrivacyRule lists,
 * and drives loading and editing of them through MessagesController (the local store),
 * NetworkManager (the server) and ChatActivityLauncher (update application). Loads follow a fixed
 * path: loadDialog or loadMessages fetch from the store or the server, the result is posted to
 * Utilities.queue for saving, and the UI thread then updates the caches and posts a
 * NotificationCenter event. An empty store result triggers a second load of the same page from the
 * server. The pendingLoads and loadStates maps block duplicate requests, and the network callbacks
 * change them only on the UI thread.
 */
package com.belvinix;

import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import com.belvinix.schema.AddUsersRequest;
import com.belvinix.schema.Album;
import com.belvinix.schema.AdminRole;
import com.belvinix.schema.Albums;
import com.belvinix.schema.AlbumCoverParser;
import com.belvinix.schema.AlbumEditNameRequest;
import com.belvinix.schema.AlbumPrivacyRules;
import com.belvinix.schema.AlbumsGetAlbumsRequest;
import com.belvinix.schema.ChatListBase;
import com.belvinix.schema.ChatListResult;
import com.belvinix.schema.CreateAlbumRequest;
import com.belvinix.schema.DeleteChatRequest;
import com.belvinix.schema.EmptyAck2;
import com.belvinix.schema.GetAlbumPrivacyRequest;
import com.belvinix.schema.GetPhotosRequest;
import com.belvinix.schema.InputPhoto;
import com.belvinix.schema.InputPhoto2;
import com.belvinix.schema.NetworkManager;
import com.belvinix.schema.ObjectVector;
import com.belvinix.schema.PersonalStatusSetup;
import com.belvinix.schema.Photo;
import com.belvinix.schema.PrivacyRule;
import com.belvinix.schema.ResultCallback;
import com.belvinix.schema.SetAlbumCoverRequest;
import com.belvinix.schema.StatusNotice;
import com.belvinix.schema.SyncMessage;
import com.belvinix.schema.TlObject;
import com.belvinix.schema.Update2;
import com.belvinix.schema.UpdateStringValue;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class ChatManager2 {

    /**
     * Per-chat rule lists, filled by setParticipants and by a successful loadChatInfo (with the
     * response's allowRules), and read by getParticipants.
     */
    private SparseArray<ArrayList<PrivacyRule>> participantsByChat;
    /**
     * Dialog ids with a loadDialog in flight; an entry rejects a second loadDialog for the same id
     * until the result is processed or the request fails.
     */
    private SparseBooleanArray pendingLoads;
    /**
     * Per-chat loadChatInfo state: 0 (or absent) means not loaded or failed, 1 means requested, 2
     * means loaded.
     */
    private SparseIntArray loadStates;

    /**
     * Albums keyed by createdDate, which also serves as the dialog id throughout this class; the
     * map starts with capacity 100, load factor 1.0 and concurrency level 2.
     */
    private ConcurrentHashMap<Integer, Album> dialogsById = new ConcurrentHashMap<Integer, Album>(100, 1.0f, 2);

    /**
     * Runs on the UI thread when the store returned no albums. It clears the pending flag first so
     * that the following loadDialog is not rejected by its own guard, posts the empty result
     * marked as from cache, then requests the same page from the server.
     */
    private void finishLoad(int dialogId, Albums res, int offset, int count) {
        pendingLoads.delete(dialogId);
        NotificationCenter.getInstance().postNotification(NotificationCenter.DIALOG_LOADED, dialogId, res.albums, true);
        loadDialog(dialogId, offset, count, false);
    }

    /**
     * Runs on Utilities.queue. For a server page it passes the fetched ids to deleteDialogs and
     * then saves the albums before the UI thread fills dialogsById and posts DIALOG_LOADED.
     */
    private void processDialogs(boolean fromCache, Albums res, int dialogId, int offset, int count) {
        // An empty store result skips caching and falls back to the server through finishLoad.
        if (fromCache && res.albums.size() == 0) {
            AndroidUtilities.runOnUIThread(() -> finishLoad(dialogId, res, offset, count));
            return;
        }
        if (!fromCache) {
            ArrayList<Integer> dids = new ArrayList<>();
            if (res.albums.size() > 0) {
                for (int i = 0; i < res.albums.size(); i++) {
                    // Each album's createdDate is collected, the same key dialogsById uses.
                    dids.add(res.albums.get(i).createdDate);
                }
            }
            MessagesController.getInstance().deleteDialogs(dialogId, dids);
            MessagesController.getInstance().saveChats(res.albums);
        }
        AndroidUtilities.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // The flag is cleared only here, after the store work, so a repeat loadDialog
                // stays blocked until this page is cached.
                pendingLoads.delete(dialogId);
                cacheDialogs(res.albums, fromCache);
                NotificationCenter.getInstance().postNotification(NotificationCenter.DIALOG_LOADED, dialogId, res.albums, fromCache);
            }
        });
    }

    /**
     * Background half of loadMessages: it runs on Utilities.queue, saves server pages, then hands
     * either a retry or a notification to the UI thread.
     */
    class LoadTask implements Runnable {

        final ChatManager2 owner;
        final boolean fromCache;
        final ChatListBase list;
        final int chatId, offset;
        final int limit;
        final int requestTag;

        LoadTask(ChatManager2 owner, boolean fromCache, ChatListBase list, int chatId, int offset, int limit, int requestTag) {
            this.owner = owner;
            this.fromCache = fromCache;
            this.list = list;
            this.chatId = chatId;
            this.offset = offset;
            this.limit = limit;
            this.requestTag = requestTag;
        }

        @Override
        public void run() {
            Runnable task;
            // An empty cached page is retried from the server instead of being reported; for
            // example offset 0 and limit 50 with nothing stored becomes loadMessages(chatId, 0,
            // 50, false, requestTag).
            if (fromCache && list.photos.size() == 0) {
                task = new LoadTaskRetry(this);
            } else {
                if (!fromCache) {
                    // Only server pages are saved, because cached pages were read from the store
                    // by MessagesController.loadMessages.
                    MessagesController.getInstance().saveMessages(chatId, list.photos);
                }
                task = new LoadTaskNotify(this);
            }
            AndroidUtilities.runOnUIThread(task);
        }

        class LoadTaskRetry implements Runnable {

            final LoadTask task;

            LoadTaskRetry(LoadTask task) {
                this.task = task;
            }

            @Override
            public void run() {
                task.owner.loadMessages(task.chatId, task.offset, task.limit, false, task.requestTag);
            }
        }

        class LoadTaskNotify implements Runnable {

            final LoadTask task;

            LoadTaskNotify(LoadTask task) {
                this.task = task;
            }

            @Override
            public void run() {
                // requestTag is passed back unchanged, which lets listeners match this result to
                // their own request.
                NotificationCenter.getInstance().postNotification(NotificationCenter.MESSAGES_LOAD_RESULT, task.chatId, task.list.photos, task.fromCache, task.requestTag);
            }
        }

    }

    /**
     * Volatile so that the double-checked read in getInstance sees a fully built instance.
     */
    private static volatile ChatManager2 instance;

    {
        participantsByChat = new SparseArray<>();
        pendingLoads = new SparseBooleanArray();
        loadStates = new SparseIntArray();
    }

    private ChatManager2() {

    }

    /**
     * Double-checked lazy singleton: the field is read once into a local, and the lock is taken
     * only while no instance exists.
     */
    public static ChatManager2 getInstance() {
        ChatManager2 localInstance = instance;
        if (localInstance == null) {
            synchronized (ChatManager2.class) {
                localInstance = instance;
                if (localInstance == null) {
                    localInstance = instance = new ChatManager2();
                }
            }
        }
        return localInstance;
    }

    /**
     * Moves processing of a loaded page off the callback thread onto Utilities.queue.
     */
    private void queueProcess(Albums res, int dialogId, int offset, int count, boolean fromCache) {
        Utilities.queue.postRunnable(() -> processDialogs(fromCache, res, dialogId, offset, count));
    }

    private void queueLoad(ChatListBase list, int chatId, int offset, int limit, boolean fromCache, int requestTag) {
        Utilities.queue.postRunnable(new LoadTask(this, fromCache, list, chatId, offset, limit, requestTag));
    }

    /**
     * Stores rules for chatId, replacing a null list with an empty one, and posts
     * PARTICIPANTS_CHANGED. When the chat is cached, it counts as hidden if any rule is a
     * SyncMessage, and its allowComments flag is synced to that.
     */
    public void setParticipants(int chatId, ArrayList<PrivacyRule> rules) {
        if (rules == null) {
            rules = new ArrayList<>();
        }
        Album chat = getDialog(chatId);
        if (chat != null) {
            boolean hidden = false;
            for (int i = 0; i < rules.size(); i++) {
                if (rules.get(i) instanceof SyncMessage) {
                    hidden = true;
                    break;
                }
            }
            // The flag is written, saved and CHAT_FLAGS_CHANGED posted only when isRestricted
            // equals hidden. For example, a non-secret chat with allowComments true and a
            // SyncMessage rule gives true == true, so allowComments becomes false.
            if (ChatUtils.isRestricted(chat) == hidden) {
                chat.allowComments = !hidden;
                ArrayList<Album> chats = new ArrayList<>();
                chats.add(chat);
                MessagesController.getInstance().saveChats(chats);
                NotificationCenter.getInstance().postNotification(NotificationCenter.CHAT_FLAGS_CHANGED, 32768);
            }
        }
        participantsByChat.put(chatId, rules);
        NotificationCenter.getInstance().postNotification(NotificationCenter.PARTICIPANTS_CHANGED, chatId);
    }

    /**
     * Applies an UpdateStringValue with the new title locally first, stamped with server time,
     * then sends AlbumEditNameRequest. On success the reply's AlbumCoverParser is applied as well;
     * an error undoes nothing.
     */
    public void renameDialog(int did, String title) {
        Update2 up1 = new UpdateStringValue();
        up1.chatId = did;
        up1.text = title;
        up1.date = NetworkManager.getInstance().getServerTime();
        ArrayList<Update2> updates = new ArrayList<>();
        updates.add(up1);
        ChatActivityLauncher.getInstance().applyUpdates(updates, null, null, null, false);
        AlbumEditNameRequest req = new AlbumEditNameRequest();
        req.albumId = did;
        req.name = title;
        NetworkManager.getInstance().sendRequest(req, new ResultCallback() {
            @Override
            public void onResult(TlObject res, StatusNotice error) {
                if (error != null) {
                    return;
                }
                AlbumCoverParser update = (AlbumCoverParser) res;
                ChatActivityLauncher.getInstance().applyChatList(update, false);
            }
        });
    }

    /**
     * Empties all four caches, as SessionManager.reset does on account reset. Requests already in
     * flight are not cancelled, so their callbacks can still fill the caches afterwards.
     */
    public void clear() {
        dialogsById.clear();
        pendingLoads.clear();
        loadStates.clear();
        participantsByChat.clear();
    }

    /**
     * Creates an album whose photos list holds one InputPhoto2 entry: AdminRole when isExclusive
     * is true, otherwise EmptyAck2.
     */
    public void createGroup(String title, boolean isExclusive) {
        CreateAlbumRequest req = new CreateAlbumRequest();
        req.title = title;
        InputPhoto2 owner;
        if (isExclusive) {
            owner = new AdminRole();
        } else {
            owner = new EmptyAck2();
        }
        req.photos.add(owner);
        NetworkManager.getInstance().sendRequest(req, new ResultCallback() {
            @Override
            public void onResult(TlObject res, StatusNotice error) {
                // A failure posts CHAT_CREATE_RESULT with no arguments.
                if (error != null) {
                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            NotificationCenter.getInstance().postNotification(NotificationCenter.CHAT_CREATE_RESULT);
                        }
                    });
                    return;
                }
                // The reply is applied and saved in the callback; caching and the notification
                // follow on the UI thread.
                AlbumCoverParser update = (AlbumCoverParser) res;
                ChatActivityLauncher.getInstance().applyChatList(update, false);
                MessagesController.getInstance().saveChats(update.albums);
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        cacheDialogs(update.albums, false);
                        // An empty album list is reported like a failure; otherwise the first
                        // album's createdDate identifies the new chat.
                        if (update.albums == null || update.albums.isEmpty()) {
                            NotificationCenter.getInstance().postNotification(NotificationCenter.CHAT_CREATE_RESULT);
                        } else {
                            NotificationCenter.getInstance().postNotification(NotificationCenter.CHAT_CREATED, update.albums.get(0).createdDate);
                        }
                    }
                });
            }
        });
    }

    /**
     * A PersonalStatusSetup update for chatId is applied on Utilities.queue right away, without
     * waiting for DeleteChatRequest, and an error reply leaves it in place.
     */
    public void deleteChat(int chatId) {
        Utilities.queue.postRunnable(() -> {
            Update2 up1 = new PersonalStatusSetup();
            up1.chatId = chatId;
            ArrayList<Update2> updates = new ArrayList<>();
            updates.add(up1);
            ChatActivityLauncher.getInstance().applyUpdates(updates, null, null, null, false);
        });
        DeleteChatRequest req = new DeleteChatRequest();
        req.albumId = chatId;
        NetworkManager.getInstance().sendRequest(req, new ResultCallback() {
            @Override
            public void onResult(TlObject res, StatusNotice error) {
                if (error != null) {
                    return;
                }
                AlbumCoverParser update = (AlbumCoverParser) res;
                ChatActivityLauncher.getInstance().applyChatList(update, false);
            }
        });
    }

    /**
     * Sends AddUsersRequest with a single user. Only a successful reply's AlbumCoverParser is
     * applied; errors are dropped.
     */
    public void addUser(int chatId, InputPhoto user) {
        AddUsersRequest req = new AddUsersRequest();
        req.chatId = chatId;
        req.users.add(user);
        NetworkManager.getInstance().sendRequest(req, new ResultCallback() {
            @Override
            public void onResult(TlObject res, StatusNotice error) {
                if (error != null) {
                    return;
                }
                AlbumCoverParser update = (AlbumCoverParser) res;
                ChatActivityLauncher.getInstance().applyChatList(update, false);
            }
        });
    }

    /**
     * Ids of zero or below return null without a map lookup.
     */
    public Album getDialog(Integer id) {
        return id > 0 ? dialogsById.get(id) : null;
    }

    public void removeDialog(int id) {
        dialogsById.remove(id);
    }

    public ArrayList<PrivacyRule> getParticipants(int chatId) {
        return participantsByChat.get(chatId);
    }

    /**
     * Loads one page of albums for dialogId, from the store when fromDB is true and otherwise from
     * the server with offset and count as the page. A call for an id already pending returns at
     * once; for example, two calls for dialog 7 before its result arrives send only one request.
     */
    public void loadDialog(final int dialogId, final int offset, final int count, boolean fromDB) {
        if (pendingLoads.get(dialogId)) {
            return;
        }
        pendingLoads.put(dialogId, true);
        if (fromDB) {
            MessagesController.getInstance().loadDialogs(dialogId, offset, count, new DialogResultCallback() {
                @Override
                public void onResult(Albums res) {
                    queueProcess(res, dialogId, offset, count, true);
                }
            });
        } else {
            AlbumsGetAlbumsRequest req = new AlbumsGetAlbumsRequest();
            req.peer = UserRepository.getInputPeer(dialogId);
            req.offset = offset;
            req.limit = count;
            NetworkManager.getInstance().sendRequest(req, new ResultCallback() {
                @Override
                public void onResult(TlObject res, StatusNotice error) {
                    if (error == null) {
                        Albums result = (Albums) res;
                        queueProcess(result, dialogId, offset, count, false);
                    } else {
                        // A failed request only clears the pending flag, so a later call can
                        // retry; no notification is posted.
                        AndroidUtilities.runOnUIThread(() -> pendingLoads.delete(dialogId));
                    }
                }
            });
        }
    }

    /**
     * Loads up to limit photos for chatId and ignores non-positive ids without any notification.
     * Unlike loadDialog there is no in-flight guard, and the server request carries offset in its
     * albumId field.
     */
    public void loadMessages(final int chatId, final int offset, final int limit, boolean fromCache, int requestTag) {
        if (chatId <= 0) {
            return;
        }
        if (fromCache) {
            MessagesController.getInstance().loadMessages(chatId, offset, limit, new ListResultCallback() {
                @Override
                public void onResult(ChatListBase result) {
                    queueLoad(result, chatId, offset, limit, true, requestTag);
                }
            });
        } else {
            GetPhotosRequest req = new GetPhotosRequest();
            req.ownerId = chatId;
            req.albumId = offset;
            req.limit = limit;
            NetworkManager.getInstance().sendRequest(req, new ResultCallback() {
                @Override
                public void onResult(TlObject res, StatusNotice error) {
                    if (error == null) {
                        // Each vector item is cast to Photo and copied into a new ChatListResult.
                        ChatListBase list = new ChatListResult();
                        ObjectVector vector = (ObjectVector) res;
                        for (int i = 0; i < vector.items.size(); i++) {
                            Photo message = (Photo) vector.items.get(i);
                            list.photos.add(message);
                        }
                        queueLoad(list, chatId, offset, limit, false, requestTag);
                    } else if (error.text.equals("USER_PRIVACY_RESTRICTED")) {
                        AndroidUtilities.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                NotificationCenter.getInstance().postNotification(NotificationCenter.USER_RESTRICTED, chatId);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Fetches privacy rules for chatId unless loadStates already holds 1 or 2; force overrides
     * that check. A success caches the denyRules users, stores allowRules as the participants and
     * sets state 2. A failure resets the state to 0 so the next call retries. PARTICIPANTS_CHANGED
     * is posted either way.
     */
    public void loadChatInfo(int chatId, boolean force) {
        if (loadStates.get(chatId) != 0 && !force) {
            return;
        }
        loadStates.put(chatId, 1);
        GetAlbumPrivacyRequest req = new GetAlbumPrivacyRequest();
        req.privacyKey = chatId;
        NetworkManager.getInstance().sendRequest(req, new ResultCallback() {
            @Override
            public void onResult(TlObject res, StatusNotice error) {
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (error == null) {
                            AlbumPrivacyRules part = (AlbumPrivacyRules) res;
                            UserRepository.getInstance().cacheUsers(part.denyRules, false);
                            participantsByChat.put(chatId, part.allowRules);
                            loadStates.put(chatId, 2);
                        } else {
                            loadStates.put(chatId, 0);
                        }
                        NotificationCenter.getInstance().postNotification(NotificationCenter.PARTICIPANTS_CHANGED, chatId);
                    }
                });
            }
        });
    }

    /**
     * Sends SetAlbumCoverRequest with user as the cover. A successful reply is applied like the
     * other edits; errors are ignored.
     */
    public void removeUser(int chatId, InputPhoto user) {
        SetAlbumCoverRequest req = new SetAlbumCoverRequest();
        req.albumId = chatId;
        req.cover = user;
        NetworkManager.getInstance().sendRequest(req, new ResultCallback() {
            @Override
            public void onResult(TlObject res, StatusNotice error) {
                if (error != null) {
                    return;
                }
                AlbumCoverParser update = (AlbumCoverParser) res;
                ChatActivityLauncher.getInstance().applyChatList(update, false);
            }
        });
    }

    /**
     * Null albums are skipped, and an album whose createdDate is already cached replaces the
     * earlier entry.
     */
    public void cacheDialog(Album dlg, boolean rebuild) {
        if (dlg == null) {
            return;
        }
        dialogsById.put(dlg.createdDate, dlg);
    }

    /**
     * Null or empty lists do nothing; each element goes through cacheDialog, so null entries are
     * skipped.
     */
    public void cacheDialogs(ArrayList<Album> dlgList, boolean rebuild) {
        if (dlgList == null || dlgList.isEmpty()) {
            return;
        }
        for (int i = 0, N = dlgList.size(); i < N; i++) {
            Album dialog = dlgList.get(i);
            cacheDialog(dialog, rebuild);
        }
    }

}
