/*
 * One shared list tracks the paths in flight. saveFile adds a path after reading the whole file
 * into memory, each step of the part chain checks that the path is still listed, and success,
 * failure or clear remove it. Every network reply moves to the UI thread before the next part is
 * sent or the result is handled, so parts go out strictly one at a time. The final send builds the
 * uploaded-document media from the random file id and the part count, and keepAsSent renames the
 * local file before the updates are applied. peerOf maps a signed dialog id to the peer type that
 * requests use.
 */
package com.belvinix;

import com.belvinix.logging.FileLog;
import com.belvinix.schema.AlbumCoverParser;
import com.belvinix.schema.ChatReadMark;
import com.belvinix.schema.CounterRecord;
import com.belvinix.schema.DocumentFull;
import com.belvinix.schema.InputFileBig;
import com.belvinix.schema.InputMediaUploadedDocument;
import com.belvinix.schema.Message;
import com.belvinix.schema.NetworkManager;
import com.belvinix.schema.Peer;
import com.belvinix.schema.SaveFilePartRequest;
import com.belvinix.schema.SendMediaRequest;
import com.belvinix.schema.TlStream;
import com.belvinix.schema.Update2;
import com.belvinix.schema.UserStatusUpdate;

import java.io.File;
import java.io.FileInputStream;
import java.security.SecureRandom;
import java.util.ArrayList;

/**
 * Sends files as media: saveFile uploads the file in parts (upload.saveFilePart), one after the
 * other, then sends it to the dialog (messages.sendMedia). The reply goes to ChatActivityLauncher
 * like pushed updates, and posts fileDidUpload with the path; a failure posts fileDidFailUpload.
 * SessionManager drops the uploads at a change of account.
 */
public class CacheController {

    /**
     * 32 KiB per part: a 100000-byte file needs (100000 + 32767) / 32768 = 4 parts, and the last
     * one is 1696 bytes long.
     */
    private static final int PART_SIZE = 32 * 1024;

    private static volatile CacheController instance;

    /**
     * The random 64-bit file id is shared by every part request of one upload and by the final
     * InputFileBig.
     */
    private final SecureRandom random = new SecureRandom();
    /**
     * The paths being uploaded; a path taken out of it by clear is not sent.
     */
    private final ArrayList<String> uploading = new ArrayList<>();

    public static CacheController getInstance() {
        CacheController localInstance = instance;
        if (localInstance == null) {
            synchronized (CacheController.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new CacheController();
                }
            }
        }
        return localInstance;
    }

    /**
     * Uploads the file at path and sends it as the document to the dialog (a user, or a room as its
     * negative id), as a reply to replyMessage when there is one. The only caller, the voice
     * recorder, passes no photo and no extra parameters, which are not used.
     */
    public void saveFile(DocumentFull document, Object photo, String path, long dialogId, MessageObject replyMessage, Object params) {
        byte[] data;
        try (FileInputStream in = new FileInputStream(path)) {
            // The whole file is held in one array sized from its length at open time. read may
            // return fewer bytes than asked for, hence the loop, and a negative count ends it
            // early.
            data = new byte[(int) new File(path).length()];
            int read = 0;
            while (read < data.length) {
                int count = in.read(data, read, data.length - read);
                if (count < 0) {
                    break;
                }
                read += count;
            }
        } catch (Exception e) {
            // An unreadable file never enters the upload list; listeners get fileDidFailUpload
            // with the path, just as for a failed request.
            FileLog.logException(e);
            NotificationCenter.getInstance().postNotification(NotificationCenter.fileDidFailUpload, path);
            return;
        }
        // The path is listed before the first part so that uploadPart's check passes; a later
        // clear() takes it out again.
        uploading.add(path);
        long fileId = random.nextLong();
        // An empty file still counts as one part, sent with zero bytes, since part 0 then has
        // length min(32768, 0) = 0.
        int parts = Math.max(1, (data.length + PART_SIZE - 1) / PART_SIZE);
        uploadPart(document, data, fileId, 0, parts, path, dialogId, replyMessage);
    }

    private void uploadPart(DocumentFull document, byte[] data, long fileId, int part, int parts, String path, long dialogId, MessageObject replyMessage) {
        // A path removed by clear() ends the chain quietly: no failure notification is posted.
        if (!uploading.contains(path)) {
            return;
        }
        // Parts are numbered from 0, so part == parts means every part has been acknowledged.
        if (part == parts) {
            sendMedia(document, fileId, parts, path, dialogId, replyMessage);
            return;
        }
        // Example with the 100000-byte file: part 3 starts at 98304 and takes the remaining 1696
        // bytes.
        int offset = part * PART_SIZE;
        int length = Math.min(PART_SIZE, data.length - offset);
        SaveFilePartRequest request = new SaveFilePartRequest();
        request.fileId = fileId;
        request.part = part;
        request.bytes = new TlStream(length);
        request.bytes.writeRaw(data, offset, length);
        // The next part is requested only from the UI-thread callback of the previous one; any
        // error ends the upload through failed().
        NetworkManager.getInstance().sendRequest(request, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error != null) {
                failed(path);
            } else {
                uploadPart(document, data, fileId, part + 1, parts, path, dialogId, replyMessage);
            }
        }));
    }

    private void sendMedia(DocumentFull document, long fileId, int parts, String path, long dialogId, MessageObject replyMessage) {
        InputFileBig file = new InputFileBig();
        file.id = fileId;
        file.parts = parts;
        // Only the last path component is sent as the file name.
        file.name = new File(path).getName();
        InputMediaUploadedDocument media = new InputMediaUploadedDocument();
        // The schema names these fields oddly: the uploaded file goes into notifySettings, the
        // MIME type into wallpaper and the document attributes into members.
        media.notifySettings = file;
        media.wallpaper = document.mimeType;
        media.members.addAll(document.attributes);

        SendMediaRequest request = new SendMediaRequest();
        request.peer = peerOf(dialogId);
        request.media = media;
        if (replyMessage != null) {
            // Bit 1 of flags goes with replyToMsgId; both stay unset when there is no reply.
            request.flags |= 1;
            request.replyToMsgId = replyMessage.messageKey;
        }
        NetworkManager.getInstance().sendRequest(request, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            // Unlike a clear during the parts, a clear that lands while this request is in flight
            // is reported as fileDidFailUpload, even when the reply carries no error.
            if (error != null || !uploading.contains(path)) {
                failed(path);
                return;
            }
            // The path is removed before the updates are applied, so it no longer counts as in
            // flight.
            uploading.remove(path);
            AlbumCoverParser updates = (AlbumCoverParser) response;
            // The rename runs before processUpdate, so the file already sits at the document's
            // path when the updates are applied.
            keepAsSent(updates, path);
            ChatActivityLauncher.getInstance().processUpdate(updates, false);
            NotificationCenter.getInstance().postNotification(NotificationCenter.fileDidUpload, path);
        }));
    }

    /**
     * The sent message's document gets its id from the server: the local file takes the name of
     * that document, so the sender can play it without fetching it.
     */
    private static void keepAsSent(AlbumCoverParser updates, String path) {
        // Only the first UserStatusUpdate whose message carries a DocumentFull is used. renameTo's
        // result is ignored, so a failed rename leaves the file at its old path.
        for (Update2 update : updates.updates) {
            if (update instanceof UserStatusUpdate) {
                Message message = ((UserStatusUpdate) update).message;
                if (message != null && message.entities != null && message.entities.document instanceof DocumentFull) {
                    new File(path).renameTo(AssetFileManager.getFile(message.entities.document, true));
                    return;
                }
            }
        }
    }

    /**
     * A room is its negative id, a user chat the other user.
     */
    public static Peer peerOf(long dialogId) {
        if (dialogId < 0) {
            // Example: dialog -42 becomes a CounterRecord with accessHash 42, and dialog 7 a
            // ChatReadMark with peerId 7.
            CounterRecord room = new CounterRecord();
            room.accessHash = (int) -dialogId;
            return room;
        }
        ChatReadMark user = new ChatReadMark();
        user.peerId = (int) dialogId;
        return user;
    }

    private void failed(String path) {
        // Both network callbacks call this on the UI thread, after the failed request.
        uploading.remove(path);
        NotificationCenter.getInstance().postNotification(NotificationCenter.fileDidFailUpload, path);
    }

    /**
     * Drops the uploads under way: their remaining parts are not sent.
     */
    public void clear() {
        uploading.clear();
    }

    /**
     * A file picked in MediaPickerSheet.
     */
    public static class MediaInfo {
        public String path;

        public MediaInfo(String path) {
            this.path = path;
        }
    }
}
