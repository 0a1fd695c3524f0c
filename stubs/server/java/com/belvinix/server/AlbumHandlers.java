/*
 * Part of the backend stand-in (see Backend.java): albums, their photos and who may see them,
 * likes and comments on photos, reports, and the files of photos (upload.getFile). An album is
 * kept with its owner, title, photos and access rules; each user is answered with the album as
 * they see it (its owner may edit it). Photos get into an album through addPhoto, for tests: the
 * app sends no request that adds one. A photo's file is a placeholder PNG of one colour, made
 * here; a room photo's is the file uploaded for it (RoomHandlers.editPhoto).
 */
package com.belvinix.server;

import com.belvinix.schema.Acknowledgement;
import com.belvinix.schema.AdminRole;
import com.belvinix.schema.Album;
import com.belvinix.schema.AlbumPrivacyRules;
import com.belvinix.schema.Albums;
import com.belvinix.schema.ChatSettingsFull;
import com.belvinix.schema.Comment;
import com.belvinix.schema.CommentsWithUsers;
import com.belvinix.schema.ContactLinkFull;
import com.belvinix.schema.ContactsRule;
import com.belvinix.schema.EmptyAck2;
import com.belvinix.schema.EmptyMarker2;
import com.belvinix.schema.ExtendedBundle;
import com.belvinix.schema.FileLocationBase;
import com.belvinix.schema.IdListBox;
import com.belvinix.schema.IdValueMessage;
import com.belvinix.schema.InputPhoto;
import com.belvinix.schema.InputPhoto2;
import com.belvinix.schema.InputRoomBase;
import com.belvinix.schema.InputUser;
import com.belvinix.schema.IntVectorMessageA;
import com.belvinix.schema.ObjectVector;
import com.belvinix.schema.OkResult;
import com.belvinix.schema.PrivacyRule;
import com.belvinix.schema.SessionInfo;
import com.belvinix.schema.StatusRequest;
import com.belvinix.schema.SyncMessage;
import com.belvinix.schema.TlObject;
import com.belvinix.schema.TlStream;
import com.belvinix.schema.UploadFile;
import com.belvinix.schema.User;
import com.belvinix.schema.ValueRecord;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.TreeMap;

import javax.imageio.ImageIO;

public class AlbumHandlers {

    /** Who may see an album: everybody, contacts, nobody, or nobody but the listed users. */
    private static final int EVERYBODY = 0, CONTACTS = 1, NOBODY = 2;

    static class AlbumState {
        int id;
        int ownerId;
        String title;
        int access;
        final ArrayList<Integer> allowedUsers = new ArrayList<>();
        final ArrayList<PhotoState> photos = new ArrayList<>();
    }

    static class PhotoState {
        long id;
        long accessHash;
        int date;
        AlbumState album;
        final HashSet<Integer> likes = new HashSet<>();
        final ArrayList<Comment> comments = new ArrayList<>();
    }

    static final TreeMap<Integer, AlbumState> albums = new TreeMap<>();
    private static final HashMap<Long, PhotoState> photos = new HashMap<>();
    /** The files of photos (the placeholders, and the rooms' uploaded photos), by the location's volume id. */
    static final HashMap<Long, byte[]> files = new HashMap<>();
    private static final ArrayList<String> reports = new ArrayList<>();
    private static int lastAlbumId;
    private static long lastPhotoId;
    private static int lastCommentId;

    /** For tests: a photo of one colour added to the album; returns its id. */
    public static long addPhoto(int albumId, int color) {
        synchronized (Backend.running) {
            AlbumState album = albums.get(albumId);
            PhotoState photo = new PhotoState();
            photo.id = ++lastPhotoId;
            photo.accessHash = photo.id * 31;
            photo.date = (int) (System.currentTimeMillis() / 1000);
            photo.album = album;
            album.photos.add(photo);
            photos.put(photo.id, photo);
            FeedHandlers.photoAdded(photo);
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 64; x++) {
                for (int y = 0; y < 64; y++) {
                    image.setRGB(x, y, color);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, "png", png);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            files.put(photo.id, png.toByteArray());
            return photo.id;
        }
    }

    /** For tests: the reports received, as "kind:target:reason magic". */
    public static ArrayList<String> reports() {
        synchronized (Backend.running) {
            return new ArrayList<>(reports);
        }
    }

    /** For tests: an album's title, or null once it is deleted. */
    public static String title(int albumId) {
        synchronized (Backend.running) {
            AlbumState album = albums.get(albumId);
            return album == null ? null : album.title;
        }
    }

    /** For tests: whether the user may see the album's photos. */
    public static boolean canSee(int albumId, int userId) {
        synchronized (Backend.running) {
            return canSee(albums.get(albumId), userId);
        }
    }

    /** For tests: the user userId comments on the photo, as that user's client would. */
    public static void addComment(long photoId, int userId, String text) {
        synchronized (Backend.running) {
            addComment(photos.get(photoId), userId, 0, text);
        }
    }

    /** For tests: the comments on a photo, deleted ones included. */
    public static ArrayList<Comment> comments(long photoId) {
        synchronized (Backend.running) {
            return new ArrayList<>(photos.get(photoId).comments);
        }
    }

    /** For tests: the users who like a photo. */
    public static HashSet<Integer> likes(long photoId) {
        synchronized (Backend.running) {
            return new HashSet<>(photos.get(photoId).likes);
        }
    }

    private static int userId(Backend backend, String token) {
        User user = backend.sessions.get(token);
        return user == null ? 0 : user.id;
    }

    /** Read in CreateAlbumRequest's order: flags, title, the access rules. */
    static byte[] createAlbum(Backend backend, String token, TlStream in) {
        int userId = userId(backend, token);
        if (userId == 0) {
            return Backend.error(401, "AUTH_KEY_UNREGISTERED");
        }
        in.readInt();
        AlbumState album = new AlbumState();
        album.id = ++lastAlbumId;
        album.ownerId = userId;
        album.title = in.readString();
        setAccess(album, readRules(in));
        albums.put(album.id, album);
        FeedHandlers.add(FeedHandlers.ALBUM, userId).album = album;
        return albumsBytes(album(album, userId));
    }

    /**
     * Read in AlbumsGetAlbumsRequest's order: the owner (EmptyPeer for oneself), offset, limit.
     * Albums the user may not see are left out.
     */
    static byte[] getAlbums(Backend backend, String token, TlStream in) {
        int userId = userId(backend, token);
        InputUser peer = InputUser.parse(in, in.readInt(), true);
        int ownerId = peer instanceof ValueRecord ? ((ValueRecord) peer).userId : userId;
        int offset = in.readInt();
        int limit = in.readInt();
        ArrayList<AlbumState> list = new ArrayList<>();
        for (AlbumState album : albums.values()) {
            if (album.ownerId == ownerId && (canSee(album, userId) || album.access != NOBODY)) {
                list.add(album);
            }
        }
        Albums result = new Albums();
        result.totalCount = list.size();
        result.offset = offset;
        for (int i = offset; i < list.size() && i < offset + limit; i++) {
            result.albums.add(album(list.get(i), userId));
        }
        return Backend.bytes(result);
    }

    /** Read in AlbumEditNameRequest's order: album id, name. Only the owner may rename. */
    static byte[] editName(Backend backend, String token, TlStream in) {
        int userId = userId(backend, token);
        AlbumState album = albums.get(in.readInt());
        String name = in.readString();
        if (album == null || album.ownerId != userId) {
            return Backend.error(400, "ALBUM_ID_INVALID");
        }
        album.title = name;
        return albumsBytes(album(album, userId));
    }

    /** Read in DeleteChatRequest's order: album id. Only the owner may delete. */
    static byte[] deleteAlbum(Backend backend, String token, TlStream in) {
        int userId = userId(backend, token);
        AlbumState album = albums.get(in.readInt());
        if (album == null || album.ownerId != userId) {
            return Backend.error(400, "ALBUM_ID_INVALID");
        }
        albums.remove(album.id);
        return albumsBytes();
    }

    /** Read in GetPhotosRequest's order: owner id, album id, limit. */
    static byte[] getPhotos(Backend backend, String token, TlStream in) {
        int userId = userId(backend, token);
        in.readInt();
        AlbumState album = albums.get(in.readInt());
        int limit = in.readInt();
        if (album == null) {
            return Backend.error(400, "ALBUM_ID_INVALID");
        }
        if (!canSee(album, userId)) {
            return Backend.error(400, "USER_PRIVACY_RESTRICTED");
        }
        ArrayList<TlObject> list = new ArrayList<>();
        for (int i = 0; i < album.photos.size() && i < limit; i++) {
            list.add(photo(album.photos.get(i), userId));
        }
        return vector(list);
    }

    /** Read in GetAlbumPrivacyRequest's order: album id. */
    static byte[] getPrivacy(Backend backend, String token, TlStream in) {
        AlbumState album = albums.get(in.readInt());
        if (album == null) {
            return Backend.error(400, "ALBUM_ID_INVALID");
        }
        return Backend.bytes(privacy(backend, album));
    }

    /** Read in SetPrivacyRequest2's order: album id, the rules. Only the owner may set them. */
    static byte[] setPrivacy(Backend backend, String token, TlStream in) {
        int userId = userId(backend, token);
        AlbumState album = albums.get(in.readInt());
        ArrayList<InputPhoto2> rules = readRules(in);
        if (album == null || album.ownerId != userId) {
            return Backend.error(400, "ALBUM_ID_INVALID");
        }
        setAccess(album, rules);
        return Backend.bytes(privacy(backend, album));
    }

    /** Read in GetCommentsRequest's order: photo, the comment replied to (0: none), offset, limit. */
    static byte[] getComments(Backend backend, String token, TlStream in) {
        int userId = userId(backend, token);
        PhotoState photo = readPhoto(in);
        int replyTo = in.readInt();
        int offset = in.readInt();
        int limit = in.readInt();
        if (photo == null) {
            return Backend.error(400, "PHOTO_ID_INVALID");
        }
        // Top-level comments newest first, replies oldest first.
        ArrayList<Comment> thread = new ArrayList<>();
        for (Comment comment : photo.comments) {
            if (comment.replyId == replyTo) {
                thread.add(comment);
            }
        }
        if (replyTo == 0) {
            java.util.Collections.reverse(thread);
        }
        CommentsWithUsers result = new CommentsWithUsers();
        HashSet<Integer> userIds = new HashSet<>();
        for (int i = offset; i < thread.size() && i < offset + limit; i++) {
            result.comments.add(comment(photo, thread.get(i), userId));
            userIds.add(thread.get(i).toId);
        }
        for (int id : userIds) {
            result.users.add(backend.usersById.get(id));
        }
        return Backend.bytes(result);
    }

    /** Read in SendCommentRequest's order: flags, photo, reply id (flag 1), text. */
    static byte[] sendComment(Backend backend, String token, TlStream in) {
        int userId = userId(backend, token);
        int flags = in.readInt();
        PhotoState photo = readPhoto(in);
        int replyTo = (flags & 1) != 0 ? in.readInt() : 0;
        String text = in.readString();
        if (photo == null || !canSee(photo.album, userId)) {
            return Backend.error(400, "PHOTO_ID_INVALID");
        }
        Comment comment = addComment(photo, userId, replyTo, text);
        // The comment as the sender sees it, with the sender, as the new-comment update.
        IdValueMessage update = new IdValueMessage();
        update.id = (int) photo.id;
        update.payload = comment(photo, comment, userId);
        ArrayList<User> users = new ArrayList<>();
        users.add(backend.usersById.get(userId));
        return Backend.updatesBytes(update, users);
    }

    /** A comment of the user stored on the photo and logged for the feed. */
    private static Comment addComment(PhotoState photo, int userId, int replyTo, String text) {
        Comment comment = new Comment();
        comment.fromId = ++lastCommentId;
        comment.toId = userId;
        comment.replyId = replyTo;
        comment.ttl = (int) (System.currentTimeMillis() / 1000);
        comment.text = text;
        photo.comments.add(comment);
        FeedHandlers.Event event = FeedHandlers.add(FeedHandlers.COMMENT, userId);
        event.album = photo.album;
        event.photo = photo;
        event.comment = comment;
        return comment;
    }

    /** Read in DeleteCommentsRequest's order: an unused id, the comment ids. */
    static byte[] deleteComments(Backend backend, String token, TlStream in) {
        int userId = userId(backend, token);
        in.readInt();
        in.readInt();
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            int id = in.readInt();
            for (PhotoState photo : photos.values()) {
                for (Comment comment : photo.comments) {
                    if (comment.fromId == id && (comment.toId == userId || photo.album.ownerId == userId)) {
                        comment.out = true;
                    }
                }
            }
        }
        return albumsBytes();
    }

    /** Read in GetLikeUsersRequest's order: photo, offset, limit. */
    static byte[] getLikeUsers(Backend backend, String token, TlStream in) {
        PhotoState photo = readPhoto(in);
        int offset = in.readInt();
        int limit = in.readInt();
        if (photo == null) {
            return Backend.error(400, "PHOTO_ID_INVALID");
        }
        ArrayList<Integer> ids = new ArrayList<>(photo.likes);
        ArrayList<TlObject> users = new ArrayList<>();
        for (int i = offset; i < ids.size() && i < offset + limit; i++) {
            users.add(backend.usersById.get(ids.get(i)));
        }
        return vector(users);
    }

    /** Read in SetLikeStatusRequest's order: photo, liked. */
    static byte[] setLikeStatus(Backend backend, String token, TlStream in) {
        int userId = userId(backend, token);
        PhotoState photo = readPhoto(in);
        boolean liked = in.readBoolean();
        if (photo == null) {
            return Backend.error(400, "PHOTO_ID_INVALID");
        }
        if (liked) {
            if (photo.likes.add(userId)) {
                FeedHandlers.Event event = FeedHandlers.add(FeedHandlers.LIKE, userId);
                event.album = photo.album;
                event.photo = photo;
            }
        } else {
            photo.likes.remove(userId);
        }
        return Backend.bytes(new OkResult());
    }

    /**
     * Read in FeedbackReportRequest's order: flags, photo (flag 2), user or comment id (flag 8),
     * document (flag 0x10), then the reason, kept by its magic.
     */
    static byte[] reportFeedback(Backend backend, String token, TlStream in) {
        int flags = in.readInt();
        String report;
        if ((flags & 2) != 0) {
            InputPhoto photo = InputPhoto.fromReader(in, in.readInt(), true);
            report = "photo:" + photo.id + ":" + photo.accessHash;
        } else if ((flags & 8) != 0) {
            report = "comment:" + in.readInt();
        } else if ((flags & 0x10) != 0) {
            in.readInt();
            report = "document:" + in.readLong() + ":" + in.readLong();
        } else {
            return Backend.error(400, "REPORT_INVALID");
        }
        reports.add(report + ":" + in.readInt());
        return Backend.bytes(new OkResult());
    }

    /** Read in ReportRoomRequest's order: the room, the reason. */
    static byte[] reportRoom(Backend backend, String token, TlStream in) {
        InputRoomBase room = InputRoomBase.parse(in, in.readInt(), true);
        reports.add("room:" + room.flags + ":" + in.readInt());
        return Backend.bytes(new OkResult());
    }

    /** Read in UploadFileRequest's order: the location, offset, limit. The part is the bytes. */
    static byte[] getFile(Backend backend, String token, TlStream in) {
        FileLocationBase location = FileLocationBase.parse(in, in.readInt(), true);
        int offset = in.readInt();
        int limit = in.readInt();
        byte[] data = files.get(location.volumeId);
        if (data == null) {
            return Backend.error(400, "FILE_ID_INVALID");
        }
        byte[] part = Arrays.copyOfRange(data, Math.min(offset, data.length), Math.min(offset + limit, data.length));
        UploadFile file = new UploadFile();
        file.inputFile = new Acknowledgement();
        file.partNumber = (int) (System.currentTimeMillis() / 1000);
        file.fileName = new TlStream(part.length);
        file.fileName.writeRaw(part, 0, part.length);
        return Backend.bytes(file);
    }

    static boolean canSee(AlbumState album, int userId) {
        return album.ownerId == userId || album.access == EVERYBODY || album.allowedUsers.contains(userId);
    }

    private static ArrayList<InputPhoto2> readRules(TlStream in) {
        in.readInt();
        int count = in.readInt();
        ArrayList<InputPhoto2> rules = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            int magic = in.readInt();
            InputPhoto2 rule = magic == 1659001 ? new AdminRole() : magic == 1659002 ? new ContactsRule() : magic == 1659003 ? new EmptyAck2() : new IntVectorMessageA();
            rule.deserialize(in, true);
            rules.add(rule);
        }
        return rules;
    }

    /** With no level rule, users listed mean "nobody but them", and no rules at all everybody. */
    private static void setAccess(AlbumState album, ArrayList<InputPhoto2> rules) {
        album.allowedUsers.clear();
        album.access = -1;
        for (InputPhoto2 rule : rules) {
            if (rule instanceof AdminRole) {
                album.access = EVERYBODY;
            } else if (rule instanceof ContactsRule) {
                album.access = CONTACTS;
            } else if (rule instanceof EmptyAck2) {
                album.access = NOBODY;
            } else if (rule instanceof IntVectorMessageA) {
                album.allowedUsers.addAll(rule.tags);
            }
        }
        if (album.access == -1) {
            album.access = album.allowedUsers.isEmpty() ? EVERYBODY : NOBODY;
        }
    }

    private static AlbumPrivacyRules privacy(Backend backend, AlbumState album) {
        AlbumPrivacyRules rules = new AlbumPrivacyRules();
        if (!album.allowedUsers.isEmpty()) {
            IdListBox users = new IdListBox();
            users.userIds.addAll(album.allowedUsers);
            rules.allowRules.add(users);
            for (int id : album.allowedUsers) {
                rules.denyRules.add(backend.usersById.get(id));
            }
        }
        PrivacyRule level = album.access == EVERYBODY ? new SyncMessage() : album.access == CONTACTS ? new StatusRequest() : new EmptyMarker2();
        if (album.access == EVERYBODY || album.allowedUsers.isEmpty()) {
            rules.allowRules.add(level);
        }
        return rules;
    }

    /** The album as the user sees it: the owner may edit it; not everybody's is private. */
    static Album album(AlbumState state, int userId) {
        ChatSettingsFull album = new ChatSettingsFull();
        album.createdDate = state.id;
        album.photoCount = state.ownerId;
        album.flags = state.photos.size();
        album.title = state.title;
        album.allowShare = state.ownerId == userId;
        album.allowComments = state.access != EVERYBODY;
        if (!state.photos.isEmpty()) {
            album.isPrivate = true;
            album.cover = photo(state.photos.get(0), userId);
        }
        return album;
    }

    /** A photo with one size, its placeholder file; likes, comments and the user's like. */
    static ExtendedBundle photo(PhotoState state, int userId) {
        ExtendedBundle photo = new ExtendedBundle();
        photo.flags = 1;
        photo.photoId = state.id;
        photo.accessHash = state.accessHash;
        photo.date = state.date;
        ContactLinkFull size = new ContactLinkFull();
        size.type = "x";
        SessionInfo location = new SessionInfo();
        location.dcId = 1;
        location.volumeId = state.id;
        location.localId = 1;
        size.location = location;
        size.width = 64;
        size.height = 64;
        size.fileSize = files.get(state.id).length;
        photo.sizes.add(size);
        int count = 0;
        for (Comment comment : state.comments) {
            if (!comment.out) {
                count++;
            }
        }
        photo.commentCount = count;
        photo.likeCount = state.likes.size();
        photo.liked = state.likes.contains(userId);
        return photo;
    }

    /** A copy as the user sees it: the date field carries the reply count; pinned, may delete. */
    private static Comment comment(PhotoState photo, Comment stored, int userId) {
        Comment comment = new Comment();
        comment.fromId = stored.fromId;
        comment.toId = stored.toId;
        comment.replyId = stored.replyId;
        comment.flags = stored.replyId != 0 ? 1 : 0;
        comment.ttl = stored.ttl;
        comment.text = stored.text;
        comment.out = stored.out;
        comment.pinned = stored.toId == userId || photo.album.ownerId == userId;
        for (Comment reply : photo.comments) {
            if (reply.replyId == stored.fromId) {
                comment.date++;
            }
        }
        return comment;
    }

    private static PhotoState readPhoto(TlStream in) {
        in.readInt();
        InputPhoto input = InputPhoto.fromReader(in, in.readInt(), true);
        PhotoState photo = photos.get(input.id);
        return photo != null && photo.accessHash == input.accessHash && albums.containsKey(photo.album.id) ? photo : null;
    }

    private static byte[] vector(ArrayList<TlObject> items) {
        int size = 8;
        for (TlObject item : items) {
            size += item.computeSize();
        }
        TlStream out = new TlStream(size);
        out.writeInt(ObjectVector.vectorMagic);
        out.writeInt(items.size());
        for (TlObject item : items) {
            item.serialize(out);
        }
        return out.toBytes();
    }

    /** A MixedVector with no updates, users or rooms, and these albums. */
    private static byte[] albumsBytes(Album... list) {
        return Backend.mixedVector(Collections.emptyList(), Collections.emptyList(), Collections.emptyList(), Arrays.asList(list));
    }
}
