/*
 * Part of the backend stand-in (see Backend.java): the chat's requests. Text and media messages
 * to a user or to a room, and the file parts media is uploaded in. A message counts in the state
 * of the sender (its reply) and of each recipient (pushed to their sessions), as Backend's
 * sendMessage does. A room message goes to the room's members (RoomHandlers). A dialog's history
 * is read from the caller's state.
 */
package com.belvinix.server;

import com.belvinix.schema.ChatReadMark;
import com.belvinix.schema.CounterRecord;
import com.belvinix.schema.DocumentFull;
import com.belvinix.schema.InputFile;
import com.belvinix.schema.InputMediaUploadedDocument;
import com.belvinix.schema.Message;
import com.belvinix.schema.MessageEntity;
import com.belvinix.schema.MessageMedia;
import com.belvinix.schema.MessageMediaVariant4;
import com.belvinix.schema.OkResult;
import com.belvinix.schema.Peer;
import com.belvinix.schema.PhotoSizeEmpty;
import com.belvinix.schema.ProfileSettings;
import com.belvinix.schema.TlStream;
import com.belvinix.schema.User;
import com.belvinix.schema.UserFullBundle;
import com.belvinix.schema.UserStatusUpdate;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

public class ChatHandlers {

    /** Uploaded file parts, by file id, then part number. */
    static final HashMap<Long, TreeMap<Integer, byte[]>> fileParts = new HashMap<>();
    private static long lastDocumentId;

    /** For tests: a room (RoomHandlers) with these members; returns its id. */
    public static int createRoom(int... members) {
        synchronized (Backend.running) {
            return Backend.running.rooms.add("Room", members).id;
        }
    }

    /** For tests: the messages in the user's state, oldest first. */
    public static ArrayList<Message> messages(int userId) {
        synchronized (Backend.running) {
            return new ArrayList<>(Backend.running.log(userId).messages);
        }
    }

    /** Read in SendMessageRequest's order: flags, peer, reply id (flag 1), entities (flag 2), text. */
    static byte[] sendMessage(Backend backend, String token, TlStream in) {
        User user = backend.sessions.get(token);
        if (user == null) {
            return Backend.error(401, "AUTH_KEY_UNREGISTERED");
        }
        int flags = in.readInt();
        Peer peer = Peer.parse(in, in.readInt(), true);
        if ((flags & 1) != 0) {
            in.readInt();
        }
        if ((flags & 2) != 0) {
            in.readInt();
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                MessageEntity.parse(in, in.readInt(), true);
            }
        }
        return deliver(backend, user, peer, in.readString(), null);
    }

    /**
     * Read in SendMediaRequest's order: flags, peer, reply id (flag 1), media. The uploaded
     * document's parts become a document (MessageMediaVariant4) of their joined size.
     */
    static byte[] sendMedia(Backend backend, String token, TlStream in) {
        User user = backend.sessions.get(token);
        if (user == null) {
            return Backend.error(401, "AUTH_KEY_UNREGISTERED");
        }
        int flags = in.readInt();
        Peer peer = Peer.parse(in, in.readInt(), true);
        if ((flags & 1) != 0) {
            in.readInt();
        }
        if (in.readInt() != InputMediaUploadedDocument.CONSTRUCTOR_ID) {
            return Backend.error(400, "MEDIA_INVALID");
        }
        InputMediaUploadedDocument input = new InputMediaUploadedDocument();
        input.deserialize(in, true);
        InputFile file = input.notifySettings;
        byte[] data = takeUpload(file);
        if (data == null) {
            return Backend.error(400, "FILE_PARTS_INVALID");
        }
        DocumentFull document = new DocumentFull();
        document.id = ++lastDocumentId;
        document.date = (int) (System.currentTimeMillis() / 1000);
        document.fileName = file.name;
        document.size = data.length;
        document.thumb = new PhotoSizeEmpty();
        document.dcId = 1;
        document.attributes.addAll(input.members);
        MessageMediaVariant4 media = new MessageMediaVariant4();
        media.flags = 1;
        media.document = document;
        return deliver(backend, user, peer, "", media);
    }

    /**
     * Read in GetHistoryRequest's order: peer, offset id, add offset, limit (the rest is not
     * needed). The newest limit messages of the dialog in the caller's state, newest first, with
     * their senders.
     */
    static byte[] getHistory(Backend backend, String token, TlStream in) {
        User user = backend.sessions.get(token);
        if (user == null) {
            return Backend.error(401, "AUTH_KEY_UNREGISTERED");
        }
        Peer peer = Peer.parse(in, in.readInt(), true);
        in.readInt();
        in.readInt();
        int limit = in.readInt();
        long dialogId = peer.accessHash != 0 ? -peer.accessHash : peer.peerId;
        ArrayList<Message> messages = backend.log(user.id).messages;
        UserFullBundle result = new UserFullBundle();
        for (int i = messages.size() - 1; i >= 0 && result.chats.size() < limit; i--) {
            Message message = messages.get(i);
            if (Backend.dialogId(message, user.id) == dialogId) {
                result.chats.add(message);
                User sender = backend.usersById.get(message.fromId);
                if (!result.messages.contains(sender)) {
                    result.messages.add(sender);
                }
            }
        }
        return Backend.bytes(result);
    }

    /** The file's uploaded parts joined, taken out of fileParts; null unless all of them came. */
    static byte[] takeUpload(InputFile file) {
        TreeMap<Integer, byte[]> parts = fileParts.remove(file.id);
        if (parts == null || parts.size() != file.parts) {
            return null;
        }
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (byte[] part : parts.values()) {
            data.write(part, 0, part.length);
        }
        return data.toByteArray();
    }

    /** Read in SaveFilePartRequest's order: file id, part number, bytes. */
    static byte[] saveFilePart(Backend backend, String token, TlStream in) {
        if (backend.sessions.get(token) == null) {
            return Backend.error(401, "AUTH_KEY_UNREGISTERED");
        }
        long fileId = in.readLong();
        int part = in.readInt();
        fileParts.computeIfAbsent(fileId, id -> new TreeMap<>()).put(part, in.readObject().toBytes());
        return Backend.bytes(new OkResult());
    }

    /**
     * The message goes to the peer user, or to each member of the peer room; the sender must be
     * one of them. The reply is the sender's own new-message update.
     */
    private static byte[] deliver(Backend backend, User user, Peer peer, String text, MessageMedia media) {
        ArrayList<Integer> recipients = new ArrayList<>();
        if (peer instanceof CounterRecord) {
            RoomHandlers.RoomState room = backend.rooms.rooms.get(peer.accessHash);
            if (room == null || !room.members.containsKey(user.id)) {
                return Backend.error(400, "CHAT_WRITE_FORBIDDEN");
            }
            recipients.addAll(room.members.keySet());
        } else if (peer instanceof ChatReadMark && backend.usersById.containsKey(peer.peerId)) {
            recipients.add(peer.peerId);
        } else {
            return Backend.error(400, "PEER_ID_INVALID");
        }
        int id = ++backend.lastMessageId;
        ArrayList<User> users = new ArrayList<>();
        users.add(user);
        for (int recipient : recipients) {
            if (recipient != user.id) {
                backend.publish(backend.log(recipient), add(backend, recipient, id, user.id, peer, text, media, false), users);
            }
        }
        return Backend.updatesBytes(add(backend, user.id, id, user.id, peer, text, media, true), users);
    }

    /** One user's copy of the message, counted in that user's state. */
    private static UserStatusUpdate add(Backend backend, int userId, int id, int fromId, Peer peer, String text, MessageMedia media, boolean out) {
        ProfileSettings message = new ProfileSettings();
        message.flags = id;
        message.fromId = fromId;
        message.media = peer;
        message.text = text;
        message.out = out;
        message.pinned = !out;
        if (media != null) {
            message.replyTo |= 1;
            message.entities = media;
        }
        Backend.UpdatesLog log = backend.log(userId);
        log.pts++;
        log.messages.add(message);
        log.messagePts.add(log.pts);
        UserStatusUpdate update = new UserStatusUpdate();
        update.message = message;
        update.pts = log.pts;
        update.ptsCount = 1;
        return update;
    }
}
