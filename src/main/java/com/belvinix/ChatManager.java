/*
 * Writes the dialogs' read state and counters to the dialogs table on the storage queue, and keeps
 * unread messages from sync steps until reset. It also flips a dialog's mute state both locally
 * and on the server. saveDialogs works on a snapshot of the list. processUpdates and reset share
 * pushMessages, which only grows until reset clears it. toggleMute takes the current state from
 * ChatActivityLauncher and inverts it.
 */
package com.belvinix;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.belvinix.logging.FileLog;
import com.belvinix.schema.ChatFolderSettings;
import com.belvinix.schema.ChatReadMark;
import com.belvinix.schema.CounterRecord;
import com.belvinix.schema.DialogInfo;
import com.belvinix.schema.NetworkManager;
import com.belvinix.schema.Peer;
import com.belvinix.schema.UpdateNotifySettingsRequest;
import com.belvinix.ui.frame.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the dialogs' read marks and counters in storage, and the incoming unread messages that
 * want the user's attention.
 */
public class ChatManager {

    private static volatile ChatManager instance;

    /**
     * Incoming unread messages handed over since the last reset.
     */
    private final ArrayList<Object> pushMessages = new ArrayList<>();

    public static ChatManager getInstance() {
        ChatManager local = instance;
        if (local == null) {
            synchronized (ChatManager.class) {
                local = instance;
                if (local == null) {
                    instance = local = new ChatManager();
                }
            }
        }
        return local;
    }

    /**
     * Writes each dialog's row, the whole dialog with it: a room's pts is its folderId, as
     * SyncController reads it.
     */
    public void saveDialogs(List<DialogInfo> dialogs) {
        // Only the list is copied; the DialogInfo objects are shared, so a change made to one
        // before the write runs is what gets saved.
        ArrayList<DialogInfo> copy = new ArrayList<>(dialogs);
        Storage.getInstance().getStorageQueue().postRunnable(() -> {
            SQLiteDatabase db = Storage.getInstance().getDatabase(true);
            // One transaction covers all rows: an exception on any row rolls back every row of
            // this call, and the exception is only logged.
            db.beginTransaction();
            try {
                for (DialogInfo dialog : copy) {
                    ContentValues values = new ContentValues();
                    values.put("did", dialog.peerId);
                    // A dialog with peerId 0 or above stores 0 here.
                    values.put("pts", dialog.peerId < 0 ? dialog.folderId : 0);
                    values.put("inbox_max", dialog.readInboxMaxId);
                    values.put("outbox_max", dialog.readOutboxMaxId);
                    values.put("unread_count", dialog.unreadCount);
                    values.put("unread_count_i", dialog.unreadMentions);
                    values.put("data", Storage.toBytes(dialog));
                    db.replace("dialogs", null, values);
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                FileLog.error("Storage", e);
            } finally {
                db.endTransaction();
            }
        });
    }

    /**
     * Takes the incoming unread messages of a sync step (the dialogs have already been told of
     * them); isLast is false while more of the same difference is to come.
     */
    public void processUpdates(ArrayList<Object> messages, boolean isLast) {
        // ArrayList is not thread-safe, so processUpdates and reset must be called from one
        // thread. isLast does not change what is kept.
        pushMessages.addAll(messages);
    }

    public void reset() {
        pushMessages.clear();
    }

    /**
     * Mutes the dialog for good, or unmutes a muted one: its settings change here at once and the
     * server is told (account.updateNotifySettings, the settings' version carrying the mute-until
     * date). With notify the dialog lists are redrawn.
     */
    public void toggleMute(BaseFragment fragment, long dialogId, boolean notify) {
        // Integer.MAX_VALUE as the until-date means muted with no end; 0 means unmuted.
        boolean mute = !ChatActivityLauncher.getInstance().isDialogMuted(dialogId);
        int muteUntil = mute ? Integer.MAX_VALUE : 0;
        // Only dialogs that have notifySettings change locally; the server is told either way.
        for (DialogInfo dialog : ChatActivityLauncher.getInstance().dialogs) {
            if (dialog.peerId == dialogId && dialog.notifySettings != null) {
                dialog.notifySettings.muted = mute;
                dialog.notifySettings.muteUntil = muteUntil;
            }
        }
        Peer peer;
        // Positive ids go out as a ChatReadMark carrying peerId. Others go out as a CounterRecord
        // with accessHash set to the negated id, so -42 becomes 42.
        if (dialogId > 0) {
            peer = new ChatReadMark();
            peer.peerId = (int) dialogId;
        } else {
            peer = new CounterRecord();
            peer.accessHash = (int) -dialogId;
        }
        UpdateNotifySettingsRequest request = new UpdateNotifySettingsRequest();
        request.peer = peer;
        request.settings = new ChatFolderSettings();
        request.settings.version = muteUntil;
        request.settings.name = "";
        // The reply and any error are ignored, so a failed request leaves the local change in
        // place.
        NetworkManager.getInstance().sendRequest(request, (response, error) -> { });
        // Posted right away, not after the server replies.
        if (notify) {
            NotificationCenter.getInstance().postNotification(NotificationCenter.dialogsNeedReload);
        }
    }
}
