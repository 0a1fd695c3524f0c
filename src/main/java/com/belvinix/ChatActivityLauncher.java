/*
 * The dialogs are held as an ordered list plus a map by peer id and two maps of read marks;
 * setDialogs fills them and processDialogUpdates changes them on the UI thread. Database work is
 * posted to the Storage queue, list changes and notifications to the UI thread, and room resyncs
 * run on the worker queue. A load goes from loadDialogs to storage or the server, then to
 * onDialogsLoaded, which sets the list, posts dialogsLoaded and tells a waiting room listener. The
 * constructor ties NetworkManager's tick to SyncController's wait checks, and clear resets the
 * sync state, the list, the flags and the listener.
 */
package com.belvinix;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;

import com.belvinix.controllers.SyncController;
import com.belvinix.controllers.SyncPostRunnable;
import com.belvinix.data.gateways.ChatCacheGateway;
import com.belvinix.logging.FileLog;
import com.belvinix.schema.Album;
import com.belvinix.schema.AlbumCoverParser;
import com.belvinix.schema.ChatReadMark;
import com.belvinix.schema.CounterRecord;
import com.belvinix.schema.DeleteHistoryRequest;
import com.belvinix.schema.DialogInfo;
import com.belvinix.schema.Dialogs;
import com.belvinix.schema.GetDialogsRequest;
import com.belvinix.schema.Message;
import com.belvinix.schema.NetworkManager;
import com.belvinix.schema.PersonalStatusSetup;
import com.belvinix.schema.Peer;
import com.belvinix.schema.Room;
import com.belvinix.schema.RoomFull;
import com.belvinix.schema.RoomsDeleteUserRequest;
import com.belvinix.schema.TlStream;
import com.belvinix.schema.Update2;
import com.belvinix.schema.UpdateStringValue;
import com.belvinix.schema.UpdatesDifference;
import com.belvinix.schema.User;
import com.belvinix.schema.UserSetting;
import com.belvinix.schema.UserStatusUpdate;
import com.belvinix.schema.UserStatusUpdateSimple;
import com.belvinix.ui.frame.BaseFragment;

import org.koin.java.KoinJavaComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

/**
 * The sink of pushed and returned updates, and the dialogs list the screens show.
 * processUpdates (aliases applyUpdates, sendUpdates) applies loose updates to the local data;
 * processUpdate (aliases applyChatList, showResponse, processUpdates(AlbumCoverParser, boolean))
 * hands an updates container to SyncController, which checks its pts and comes back through
 * applyUpdates with the updates that are in order.
 */
public class ChatActivityLauncher {

    private static volatile ChatActivityLauncher instance;

    /**
     * The dialogs list, touched on the UI thread only.
     */
    public final ArrayList<DialogInfo> dialogs = new ArrayList<>();
    /**
     * Lookup by peer id for the same DialogInfo objects held in dialogs; every add and remove in
     * this class changes both.
     */
    private final ConcurrentHashMap<Long, DialogInfo> dialogsDict = new ConcurrentHashMap<>(100, 1.0f, 2);
    /**
     * Read marks per dialog, copied from each DialogInfo in setDialogs and dropped only by clear.
     */
    public final ConcurrentHashMap<Long, Integer> dialogs_read_inbox_max = new ConcurrentHashMap<>(100, 1.0f, 2);
    public final ConcurrentHashMap<Long, Integer> dialogs_read_outbox_max = new ConcurrentHashMap<>(100, 1.0f, 2);
    /**
     * Stays set for the whole of a load, so further loadDialogs calls are ignored until
     * onDialogsLoaded or a server error clears it.
     */
    public boolean loadingDialogs;
    /**
     * True from the first finished load until clear; it turns later cache loads into no-ops and
     * lets setOpenRoomListener answer at once.
     */
    public boolean dialogsLoaded;

    /**
     * Told the id of the room to open once the dialogs list from the server is in: its first
     * room. RoomOpenActivity waits on it after a sign-in.
     */
    public interface OpenRoomListener {
        void onOpenRoom(Integer roomId);
    }

    /**
     * Cleared as soon as the listener has been told, so each listener hears at most once.
     */
    private OpenRoomListener openRoomListener;

    /**
     * Created with this singleton; updates, room resyncs, wait checks, start and cleanup all go
     * through it.
     */
    private final SyncController syncController = new SyncController();

    /**
     * NetworkManager's one-second tick checks the queued updates whose pts gap outlived its wait.
     */
    private ChatActivityLauncher() {
        NetworkManager.getInstance().setListener(new NetworkManager.NetworkListener() {
            @Override
            public void onRequestsReset() {
                syncController.checkWaitTimeouts();
            }

            @Override
            public boolean onServerError(String errMessage) {
                return false;
            }

            @Override
            public void onConnected(boolean connected) {
            }
        });
    }

    public static ChatActivityLauncher getInstance() {
        ChatActivityLauncher local = instance;
        if (local == null) {
            synchronized (ChatActivityLauncher.class) {
                local = instance;
                // Double-checked locking on the volatile field, so the constructor, and with it
                // the listener registration, runs once.
                if (local == null) {
                    instance = local = new ChatActivityLauncher();
                }
            }
        }
        return local;
    }

    /**
     * Whether the chat the arguments name (user_id or room_id) may be opened: a room the server
     * marked restricted may not. checkOpen and checkCanOpenChat are the same check.
     */
    public static boolean canOpenChat(Bundle args, BaseFragment fragment) {
        // A room_id of 0 means the arguments name no room, and such a chat is always allowed.
        int roomId = args.getInt("room_id", 0);
        if (roomId != 0) {
            Room room = ChatController.getInstance().getRoom(roomId);
            // A room missing from ChatController's cache is allowed too; only a cached room with
            // isRestricted set is refused.
            return room == null || !room.isRestricted;
        }
        return true;
    }

    public static boolean checkOpen(Bundle args, BaseFragment fragment) {
        return canOpenChat(args, fragment);
    }

    public static boolean checkCanOpenChat(Bundle args, BaseFragment fragment) {
        return canOpenChat(args, fragment);
    }

    /**
     * Applies updates that are in order: users and rooms go into the caches and storage, the
     * messages the updates carry are stored and shown in their dialogs.
     */
    public void processUpdates(ArrayList<Update2> updates, ArrayList<User> users, ArrayList<Room> rooms, ArrayList<Album> albums, boolean fromDifference) {
        if (users != null || rooms != null) {
            // The same lists go to storage on its queue and to the in-memory caches on the UI
            // thread; the two posts run independently.
            Storage.getInstance().getStorageQueue().postRunnable(() -> Storage.getInstance().putUsersAndRooms(users, rooms));
            AndroidUtilities.runOnUIThread(() -> putUsersAndRooms(users, rooms));
        }
        if (albums != null && !albums.isEmpty()) {
            // Albums are saved through MessagesController at once, before the album updates below
            // are applied on the UI thread.
            MessagesController.getInstance().saveChats(albums);
        }
        ArrayList<Update2> albumUpdates = new ArrayList<>();
        ArrayList<Message> messages = new ArrayList<>();
        for (Update2 update : updates) {
            // The updates are sorted here: album renames and drops are set aside, and three update
            // types carry a message, UserSetting's in its privacy field. Every other type is
            // skipped.
            if (update instanceof UpdateStringValue || update instanceof PersonalStatusSetup) {
                albumUpdates.add(update);
            } else if (update instanceof UserStatusUpdate) {
                messages.add(((UserStatusUpdate) update).message);
            } else if (update instanceof UserStatusUpdateSimple) {
                messages.add(((UserStatusUpdateSimple) update).message);
            } else if (update instanceof UserSetting) {
                messages.add(((UserSetting) update).privacy);
            }
        }
        // Album work is posted even when no message follows, because the return below concerns
        // only messages.
        if ((albums != null && !albums.isEmpty()) || !albumUpdates.isEmpty()) {
            AndroidUtilities.runOnUIThread(() -> applyAlbums(albums, albumUpdates));
        }
        if (messages.isEmpty()) {
            return;
        }
        HashMap<Long, ArrayList<Object>> byDialog = new HashMap<>();
        int clientUserId = Session.getUserId();
        for (Message message : messages) {
            // A message's dialog id is its date field: a room is its negative id, a user chat the
            // other user.
            if (message.date == 0 && message.media != null) {
                // Example with own user id 7: media.accessHash 15 gives dialog -15. With
                // accessHash 0, a media.peerId of 7 gives the sender's fromId and a media.peerId
                // of 9 gives dialog 9. A message whose date is already set keeps it, and one with
                // date 0 and no media is grouped under 0.
                if (message.media.accessHash != 0) {
                    message.date = -message.media.accessHash;
                } else {
                    message.date = message.media.peerId == clientUserId ? message.fromId : message.media.peerId;
                }
            }
            ArrayList<Object> list = byDialog.get(message.date);
            if (list == null) {
                list = new ArrayList<>();
                byDialog.put(message.date, list);
            }
            list.add(new MessageObject(message));
        }
        // All the messages go to storage in one call, with the current auto-download mask, before
        // the dialogs are touched.
        Storage.getInstance().putMessages(messages, true, true, DownloadController.getInstance().getCurrentDownloadMask());
        // Each dialog's group is applied on the UI thread, where the dialogs list lives.
        AndroidUtilities.runOnUIThread(() -> {
            for (Long dialogId : byDialog.keySet()) {
                processDialogUpdates(dialogId, byDialog.get(dialogId));
            }
        });
    }

    /**
     * Albums go into ChatManager2's cache; an UpdateStringValue renames the album its chatId names
     * and a PersonalStatusSetup drops it. Posts updateInterfaces. Runs on the UI thread.
     */
    private void applyAlbums(ArrayList<Album> albums, ArrayList<Update2> albumUpdates) {
        ChatManager2.getInstance().cacheDialogs(albums, false);
        for (Update2 update : albumUpdates) {
            if (update instanceof UpdateStringValue) {
                // A rename of an album not in the cache has no effect.
                Album album = ChatManager2.getInstance().getDialog(update.chatId);
                if (album != null) {
                    album.title = update.text;
                }
            } else {
                // Anything else in this list is a PersonalStatusSetup, which removes the album
                // with that chatId.
                ChatManager2.getInstance().removeDialog(update.chatId);
            }
        }
        NotificationCenter.getInstance().postNotification(NotificationCenter.updateInterfaces, 0);
    }

    public void applyUpdates(ArrayList<Update2> updates, ArrayList<User> users, ArrayList<Room> rooms, ArrayList<Album> albums, boolean fromDifference) {
        processUpdates(updates, users, rooms, albums, fromDifference);
    }

    public void sendUpdates(List<? extends Update2> updates, ArrayList<User> users, ArrayList<Room> rooms, ArrayList<Album> albums, boolean fromDifference) {
        // Copying into a new ArrayList lets any List of Update2 subtypes be passed and leaves the
        // caller's list untouched.
        processUpdates(new ArrayList<>(updates), users, rooms, albums, fromDifference);
    }

    /**
     * Hands an updates container to SyncController's pts checks.
     */
    public void processUpdate(AlbumCoverParser updates, boolean skipUpdateQueues) {
        syncController.processUpdates(updates, skipUpdateQueues);
    }

    public void processUpdates(AlbumCoverParser updates, boolean skipUpdateQueues) {
        processUpdate(updates, skipUpdateQueues);
    }

    public void applyChatList(AlbumCoverParser updates, boolean skipUpdateQueues) {
        processUpdate(updates, skipUpdateQueues);
    }

    public void showResponse(AlbumCoverParser updates, boolean skipUpdateQueues) {
        processUpdate(updates, skipUpdateQueues);
    }

    public void putUsersAndRooms(ArrayList<User> users, ArrayList<Room> rooms) {
        UserRepository.getInstance().putUsers(users, false);
        ChatController.getInstance().putRooms(rooms, false);
    }

    public void putRoom(Room room) {
        ChatController.getInstance().putRoom(room, false);
    }

    /**
     * Removes the user from the room (rooms.deleteUser), applies the reply's updates, then loads
     * the room's full info again (roomInfoDidLoad). The server bars whom it removes from coming
     * back, so ban sends nothing more; info is the full info the caller shows.
     */
    public void deleteUserFromRoom(int roomId, User user, RoomFull info, boolean ban) {
        if (user == null) {
            // A null user sends nothing and reports nothing.
            return;
        }
        RoomsDeleteUserRequest request = new RoomsDeleteUserRequest();
        request.room = ChatController.getInputRoom(ChatController.getInstance().getRoom(roomId));
        request.user = UserRepository.getInputUser(user.id);
        // An error ends quietly; on success the reply goes through the pts checks before the
        // room's full info is loaded again.
        NetworkManager.getInstance().sendRequest(request, (response, error) -> {
            if (error != null) {
                return;
            }
            processUpdates((AlbumCoverParser) response, false);
            ChatController.getInstance().loadRoomInfo(roomId, true);
        });
    }

    /**
     * New messages of a difference: each dialog is updated, then the unread incoming ones are
     * handed to ChatManager. Runs on the UI thread.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void processNewMessages(HashMap<Long, ArrayList<MessageObject>> messagesByDialog, ArrayList<MessageObject> pushMessages, UpdatesDifference difference) {
        // The raw casts match SyncPostRunnable's parameter types. run() is called directly, so the
        // work happens on the calling thread, which must be the UI thread.
        new SyncPostRunnable((HashMap) messagesByDialog, (ArrayList) pushMessages, difference).run();
    }

    /**
     * Puts new messages into their dialog (a dialog not listed yet is added): the top message
     * moves up and unread incoming ones count. Posts messageReceived with the dialog id and the
     * messages, then dialogsNeedReload. Runs on the UI thread.
     */
    public void processDialogUpdates(Long dialogId, ArrayList<Object> messages) {
        DialogInfo dialog = dialogsDict.get(dialogId);
        // A dialog first seen here holds only its peer id and goes to the top of the list; a known
        // dialog keeps its place.
        if (dialog == null) {
            dialog = new DialogInfo();
            dialog.peerId = dialogId;
            dialogsDict.put(dialogId, dialog);
            dialogs.add(0, dialog);
        }
        for (Object item : messages) {
            MessageObject message = (MessageObject) item;
            // topMessage only grows: with topMessage 50 and messages 48 and 52, it ends at 52.
            if (message.messageKey > dialog.topMessage) {
                dialog.topMessage = message.messageKey;
            }
            if (!message.isOut() && message.isUnread()) {
                dialog.unreadCount++;
            }
        }
        // The same list is passed on, typed as Object for the notification.
        NotificationCenter.getInstance().postNotification(NotificationCenter.messageReceived, dialogId, messages);
        NotificationCenter.getInstance().postNotification(NotificationCenter.dialogsNeedReload);
    }

    /**
     * A hole in a room's updates: the room's pts is taken from the server's dialogs list and set
     * through SyncController.resyncRoom, which unblocks the room.
     */
    public void syncRoom(int roomId) {
        // The room is marked blocked before the request; an error or a room missing from the reply
        // deletes the mark again.
        syncController.getRoomBlocked().put(roomId, true);
        NetworkManager.getInstance().sendRequest(new GetDialogsRequest(), (response, error) -> {
            if (error != null) {
                syncController.getRoomBlocked().delete(roomId);
                return;
            }
            for (DialogInfo dialog : ((Dialogs) response).dialogs) {
                // Room dialogs carry the negated room id, so room 12 is matched by peerId -12.
                if (dialog.peerId == -roomId) {
                    Utilities.workerQueue.postRunnable(() -> {
                        try {
                            // resyncRoom is a suspending call; runBlocking waits for it on the
                            // worker queue rather than in the network callback. The dialog's
                            // folderId is what is passed as the room's pts.
                            BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                                    (scope, continuation) -> syncController.resyncRoom(roomId, dialog.folderId, continuation));
                        } catch (InterruptedException e) {
                            FileLog.error("Sync", e);
                        }
                    });
                    // Only the first matching dialog is used.
                    return;
                }
            }
            syncController.getRoomBlocked().delete(roomId);
        });
    }

    /**
     * A room whose pts is not known yet: it is cached and its pts fetched as for a hole.
     */
    public void updateRoom(Room room, long pts) {
        ChatController.getInstance().putRoom(room, false);
        syncRoom(room.id);
    }

    /**
     * Rebuilds the dialogs list from the dialogs SyncController has just reset.
     */
    public void refreshDialogs() {
        // The pending chats are copied before the post, so later changes in the gateway do not
        // reach the list being set.
        ArrayList<DialogInfo> reset = new ArrayList<>(KoinJavaComponent.<ChatCacheGateway>get(ChatCacheGateway.class).getPendingChats());
        // Offset 0 and the full size make setDialogs replace the whole list.
        AndroidUtilities.runOnUIThread(() -> setDialogs(reset, 0, reset.size()));
    }

    /**
     * Loads count dialogs from offset: from storage when fromCache and some are stored, else from
     * the server (messages.getDialogs), whose answer is stored first. Posts dialogsLoaded. Once the
     * list is loaded, storage has nothing newer (the dialogs pushed since are only in the list),
     * so a load from storage is skipped.
     */
    public void loadDialogs(int offset, int count, boolean fromCache) {
        // This reads as loadingDialogs || (fromCache && dialogsLoaded): a server load is still
        // allowed once the list is loaded, but a cache load is not.
        if (loadingDialogs || fromCache && dialogsLoaded) {
            return;
        }
        // The flag is set before anything is posted, so a second call made before the result
        // arrives is dropped.
        loadingDialogs = true;
        if (fromCache) {
            Storage.getInstance().getStorageQueue().postRunnable(() -> {
                ArrayList<DialogInfo> stored = new ArrayList<>();
                // Rows are paged with LIMIT count OFFSET offset. Each blob begins with an int,
                // which is read and handed to DialogInfo.parse with the rest, and rows that parse
                // to null are left out.
                try (Cursor cursor = Storage.getInstance().getDatabase(false).rawQuery(
                        "SELECT data FROM dialogs WHERE data IS NOT NULL LIMIT ? OFFSET ?",
                        new String[]{String.valueOf(count), String.valueOf(offset)})) {
                    while (cursor.moveToNext()) {
                        TlStream data = SerializerFactory.wrap(cursor.getBlob(0));
                        DialogInfo dialog = DialogInfo.parse(data, data.readInt(), false);
                        if (dialog != null) {
                            stored.add(dialog);
                        }
                    }
                } catch (Exception e) {
                    // A failed query is logged and keeps whatever rows were read before it.
                    FileLog.error("Storage", e);
                }
                // Nothing stored, or nothing readable, falls through to the server with the same
                // offset and count.
                if (stored.isEmpty()) {
                    loadDialogsFromServer(offset, count);
                } else {
                    // The stored page is passed with offset 0, so setDialogs replaces the list
                    // with it whatever offset was asked for.
                    AndroidUtilities.runOnUIThread(() -> onDialogsLoaded(stored, 0, stored.size()));
                }
            });
        } else {
            loadDialogsFromServer(offset, count);
        }
    }

    private void loadDialogsFromServer(int offset, int count) {
        // GetDialogsRequest carries no paging; offset and count only pick a slice of the returned
        // list in setDialogs.
        NetworkManager.getInstance().sendRequest(new GetDialogsRequest(), (response, error) -> {
            if (error != null) {
                // On error the flag is cleared on the UI thread and no dialogsLoaded is posted, so
                // a waiting room listener stays waiting for a later load.
                AndroidUtilities.runOnUIThread(() -> loadingDialogs = false);
                return;
            }
            Dialogs res = (Dialogs) response;
            MessagesController.getInstance().loadDialogs(res, new DialogsCallback() {
                @Override
                public void onResult(Dialogs dialogs) {
                    // The dialogs are saved before the UI-thread post. The reply's users and
                    // rooms, with res.messages passed as the rooms, are cached before the list is
                    // set.
                    ChatManager.getInstance().saveDialogs(res.dialogs);
                    AndroidUtilities.runOnUIThread(() -> {
                        putUsersAndRooms(res.users, res.messages);
                        onDialogsLoaded(res.dialogs, offset, count);
                    });
                }
            });
        });
    }

    private void onDialogsLoaded(ArrayList<DialogInfo> list, int offset, int count) {
        // Cleared before dialogsNeedReload goes out: the lists read them to pick their empty view.
        dialogsLoaded = true;
        loadingDialogs = false;
        // The order matters: the list is set, dialogsLoaded is posted, then the room listener is
        // told, so it reads the new list.
        setDialogs(list, offset, count);
        NotificationCenter.getInstance().postNotification(NotificationCenter.dialogsLoaded);
        deliverOpenRoom();
    }

    /**
     * The listener is told once, at once if the dialogs are loaded already, else when they are.
     * Runs on the UI thread.
     */
    public void setOpenRoomListener(OpenRoomListener listener) {
        openRoomListener = listener;
        if (dialogsLoaded) {
            deliverOpenRoom();
        }
    }

    private void deliverOpenRoom() {
        OpenRoomListener listener = openRoomListener;
        if (listener == null) {
            return;
        }
        // The first dialog with a negative peer id is the room, so -12 gives room 12. With no room
        // in the list, the listener stays set and is tried again after the next load.
        for (DialogInfo dialog : dialogs) {
            if (dialog.peerId < 0) {
                // The listener is cleared before the call, so one that triggers another delivery
                // is not told twice.
                openRoomListener = null;
                listener.onOpenRoom((int) -dialog.peerId);
                return;
            }
        }
    }

    private void setDialogs(ArrayList<DialogInfo> list, int offset, int count) {
        // Offset 0 starts over; any other offset appends to the current list.
        if (offset == 0) {
            dialogs.clear();
            dialogsDict.clear();
        }
        // Copies indices from offset up to the smaller of offset + count and the list size: a list
        // of 30 with offset 20 and count 20 adds items 20 to 29.
        for (int i = offset; i < list.size() && i < offset + count; i++) {
            DialogInfo dialog = list.get(i);
            dialogs.add(dialog);
            dialogsDict.put(dialog.peerId, dialog);
            dialogs_read_inbox_max.put(dialog.peerId, dialog.readInboxMaxId);
            dialogs_read_outbox_max.put(dialog.peerId, dialog.readOutboxMaxId);
        }
        NotificationCenter.getInstance().postNotification(NotificationCenter.dialogsNeedReload);
    }

    /**
     * After sign-in: the updates state is synced with the server.
     */
    public void refreshChats() {
        syncController.startSync();
    }

    public boolean isDialogMuted(long dialogId) {
        DialogInfo dialog = dialogsDict.get(dialogId);
        // An unknown dialog counts as not muted; a known one is muted by its flag, or while
        // muteUntil is later than the server's current time.
        return dialog != null && dialog.notifySettings != null
                && (dialog.notifySettings.muted || dialog.notifySettings.muteUntil > NetworkManager.getInstance().getServerTime());
    }

    /**
     * mode 0 deletes the dialog; 1 (user chat) and 2 (room) clear its history and keep it, as
     * ChatDialogsActivity asks. The server is told through messages.deleteHistory.
     */
    public void deleteDialog(long dialogId, int mode) {
        if (mode == 0) {
            // Only mode 0 takes the dialog out of memory; modes 1 and 2 keep it in the list.
            DialogInfo dialog = dialogsDict.remove(dialogId);
            if (dialog != null) {
                dialogs.remove(dialog);
            }
        }
        Storage.getInstance().getStorageQueue().postRunnable(() -> {
            try {
                // The dialog's stored messages are deleted for every mode, and its dialog row only
                // for mode 0. Both deletes run on the storage queue after the in-memory list has
                // already changed.
                Storage.getInstance().getDatabase(true).execSQL("DELETE FROM messages WHERE uid = ?", new Object[]{dialogId});
                if (mode == 0) {
                    Storage.getInstance().getDatabase(true).execSQL("DELETE FROM dialogs WHERE did = ?", new Object[]{dialogId});
                }
            } catch (Exception e) {
                FileLog.error("Storage", e);
            }
        });
        NotificationCenter.getInstance().postNotification(NotificationCenter.dialogsNeedReload);
        Peer peer;
        // Same mapping as CacheController.peerOf.
        if (dialogId < 0) {
            CounterRecord room = new CounterRecord();
            room.accessHash = (int) -dialogId;
            peer = room;
        } else {
            ChatReadMark user = new ChatReadMark();
            user.peerId = (int) dialogId;
            peer = user;
        }
        DeleteHistoryRequest request = new DeleteHistoryRequest();
        request.peer = peer;
        request.justClear = mode != 0;
        // The server's answer and any error are ignored; the local data is already gone whatever
        // the server replies.
        NetworkManager.getInstance().sendRequest(request, (response, error) -> {
        });
    }

    /**
     * Sign-out: the sync state, the dialogs list and the read marks are dropped.
     */
    public void clear() {
        // SyncController is cleaned up first, before the list and the read marks are dropped.
        syncController.cleanup();
        dialogs.clear();
        dialogsDict.clear();
        dialogs_read_inbox_max.clear();
        dialogs_read_outbox_max.clear();
        loadingDialogs = false;
        dialogsLoaded = false;
        openRoomListener = null;
    }
}
