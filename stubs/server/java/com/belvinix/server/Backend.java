/*
 * Stand-in for the app's backend server, which can't be had: a small program on the MQTT broker
 * that answers the client's requests from its own in-memory state. It takes each request the
 * client publishes on /api/checkpoint, un-armours it (Base64, then AES/GCM keyed by the file
 * named by TRANSPORT_KEY_FILE, as the client's Utilities and native transport do), reads the JSON
 * envelope {method, payload, headers, id}, answers by method and publishes the reply, armoured the
 * same way, on /api/response/standin/<id>: the reply's TL bytes, or {"errorCode":N,"errorText":...}.
 * Requests are read and replies written with the project's own TL classes. It grows with each
 * feature the client needs served. Test class path only; tests and the app's start (Start) call
 * start().
 */
package com.belvinix.server;

import com.belvinix.schema.AffectedMessages;
import com.belvinix.schema.AuthAuthorization;
import com.belvinix.schema.ChatReadMark;
import com.belvinix.schema.ChatMessage;
import com.belvinix.schema.Config;
import com.belvinix.schema.CounterRecord;
import com.belvinix.schema.DialogInfo;
import com.belvinix.schema.Dialogs;
import com.belvinix.schema.DialogsBox;
import com.belvinix.schema.EmptyRecord;
import com.belvinix.schema.InputUser;
import com.belvinix.schema.Marker;
import com.belvinix.schema.Message;
import com.belvinix.schema.MixedVector;
import com.belvinix.schema.ObjectVector;
import com.belvinix.schema.OkResult;
import com.belvinix.schema.Peer;
import com.belvinix.schema.ProfileSettings;
import com.belvinix.schema.Room;
import com.belvinix.schema.TlObject;
import com.belvinix.schema.TlStream;
import com.belvinix.schema.Update2;
import com.belvinix.schema.UpdateBox;
import com.belvinix.schema.UpdatesState;
import com.belvinix.schema.User;
import com.belvinix.schema.UserProfileBasic;
import com.belvinix.schema.UserStatusEmpty;
import com.belvinix.schema.UserStatusUpdate;

import com.belvinix.protocol.dto.UserWhitelistRights;
import com.belvinix.protocol.dto.WalletBalance;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Requests are served one at a time: messageArrived decrypts the envelope, then calls answer while
 * holding this instance's lock, and the static test helpers (code, isWhitelisted, sendMessage)
 * take that same lock through the running field. Those helpers therefore need start() to have run
 * in the same class loader first. Most handlers look up the caller by the session token that
 * authorization stored. An unknown or logged-out token gets error 401, and an unknown method gets
 * error 400. All accounts, codes, sessions and per-user pts logs are held only in this object's
 * maps, so they last only as long as the JVM.
 */
public class Backend implements MqttCallback {

    /** Set in the JVM's system properties once a stand-in runs, so each JVM has one. */
    private static final String RUNNING = "backend.standin.running";

    private final SecureRandom random = new SecureRandom();
    private final SecretKeySpec key;
    private MqttClient client;

    /** Emailed codes not used yet, by email. */
    private final HashMap<String, String> codes = new HashMap<>();
    /** Accounts made by an email login, by email. */
    private final HashMap<String, User> usersByEmail = new HashMap<>();
    /** Logged-in users, by session token. */
    final HashMap<String, User> sessions = new HashMap<>();
    private int lastUserId;

    /** The stand-in running in this class loader, for tests that make another user act. */
    static Backend running;
    /** Each user's updates state, by user id. */
    private final HashMap<Integer, UpdatesLog> logs = new HashMap<>();
    /** All users made, by id. */
    final HashMap<Integer, User> usersById = new HashMap<>();
    int lastMessageId;
    /** Each user's coins, by user id; a new user has none. */
    final HashMap<Integer, Integer> coins = new HashMap<>();
    /** The store: catalog, owned items, wishlists, gifts and purchases. */
    final StoreHandlers store = new StoreHandlers(this);
    /** The users each user has whitelisted, by user id. */
    private final HashMap<Integer, HashSet<Integer>> whitelists = new HashMap<>();
    /** The rooms and uploads (RoomHandlers). */
    final RoomHandlers rooms = new RoomHandlers(this);

    /**
     * One user's updates state: pts counts every change, each message is kept with the pts it
     * brought, and the read inbox max per dialog. Its changes are published on /users/<session
     * id> of each of the user's sessions.
     */
    static class UpdatesLog {
        int pts;
        final ArrayList<Message> messages = new ArrayList<>();
        final ArrayList<Integer> messagePts = new ArrayList<>();
        final HashMap<Long, Integer> readInboxMax = new HashMap<>();
        final ArrayList<String> sessionIds = new ArrayList<>();
    }

    private Backend(String keyString) throws Exception {
        key = new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(keyString.getBytes(StandardCharsets.UTF_8)), "AES");
    }

    /**
     * Connects a stand-in to the broker named by the system property broker.uri (default
     * tcp://127.0.0.1:1883), unless one already runs in this JVM. Robolectric loads classes once
     * per sandbox, so the guard is a system property, which all sandboxes share.
     */
    public static void start() throws Exception {
        synchronized (System.getProperties()) {
            if (System.getProperty(RUNNING) != null) {
                return;
            }
            String keyString = new String(Files.readAllBytes(Paths.get(System.getenv("TRANSPORT_KEY_FILE"))), StandardCharsets.UTF_8);
            Backend backend = new Backend(keyString.replaceAll("[\r\n]+$", ""));
            backend.client = new MqttClient(System.getProperty("broker.uri", "tcp://127.0.0.1:1883"), "backend-standin-" + UUID.randomUUID(), new MemoryPersistence());
            backend.client.setCallback(backend);
            MqttConnectOptions options = new MqttConnectOptions();
            options.setCleanSession(true);
            backend.client.connect(options);
            backend.client.subscribe("/api/checkpoint", 0);
            System.setProperty(RUNNING, "true");
            running = backend;
            System.out.println("Backend stand-in: listening on " + backend.client.getServerURI());
        }
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        try {
            JSONObject request = new JSONObject(new String(unarmour(message.getPayload()), StandardCharsets.UTF_8));
            byte[] payload = Base64.getMimeDecoder().decode(request.getString("payload"));
            byte[] headers = Base64.getMimeDecoder().decode(request.getString("headers"));
            byte[] reply;
            synchronized (this) {
                reply = answer(request.getString("method"), payload, headers);
            }
            publish("/api/response/standin/" + request.getString("id"), reply);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The body is read in the order of the request class's serialize(), after its method id.
     */
    private byte[] answer(String method, byte[] payload, byte[] headers) {
        // The token first: token() and the body share the thread's pooled stream.
        String token = token(headers);
        TlStream in = TlStream.wrapPooled(payload);
        in.readInt();
        switch (method) {
            case "help.getConfig":
                return getConfig();
            case "verification.requestCode":
                return requestCode(in.readString(), in.readString());
            case "auth.loginByEmail":
                return loginByEmail(in.readString(), in.readString());
            case "auth.signUp":
                return signUp(in.readString(), in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readString());
            case "auth.logout":
                return logout(token);
            case "updates.getState":
                return getState(token);
            case "updates.getDifference":
                return getDifference(token, in.readInt());
            case "messages.getDialogs":
                return getDialogs(token);
            case "messages.readHistory":
                return readHistory(token, Peer.parse(in, in.readInt(), true), in.readInt());
            case "account.changeEmailByCode":
                return changeEmailByCode(token, in.readString(), in.readString());
            case "store.getWallet":
                return getWallet(token);
            case "account.setInstallReferrer":
                return SignInHandlers.setInstallReferrer(sessions.get(token), in);
            case "store.getAllClothes":
                return store.getAllClothes(in.readInt());
            case "store.getClothesSet":
                in.readInt();
                return store.getClothesSet(in.readLong(), in.readLong());
            case "store.getBoughtClothes":
                return store.getBoughtClothes(in.readInt());
            case "store.setUserClothes":
                return store.setUserClothes(token, in.readInt(), StoreHandlers.readLongs(in));
            case "account.changeEmotion":
                return store.changeEmotion(token, in.readInt());
            case "store.getWishlist":
                return store.getWishlist(InputUser.parse(in, in.readInt(), true));
            case "store.setWishlist":
                return store.setWishlist(token, in.readInt(), StoreHandlers.readLongs(in), StoreHandlers.readLongs(in));
            case "store.getUserGifts":
                return store.getUserGifts(InputUser.parse(in, in.readInt(), true));
            case "store.setUserGifts":
                return store.setUserGifts(token, in.readInt(), InputUser.parse(in, in.readInt(), true), StoreHandlers.readLongs(in));
            case "store.readClothesSet":
                return store.readClothesSet(StoreHandlers.readLongs(in));
            case "store.setInAppBillingTransaction":
                return store.setInAppBillingTransaction(token, StoreHandlers.readTransaction(in));
            case "messages.sendMessage":
                return ChatHandlers.sendMessage(this, token, in);
            case "messages.getHistory":
                return ChatHandlers.getHistory(this, token, in);
            case "messages.sendMedia":
                return ChatHandlers.sendMedia(this, token, in);
            case "upload.saveFilePart":
                return ChatHandlers.saveFilePart(this, token, in);
            case "ad.getConfig":
                return AdHandlers.getAdConfig();
            case "store.rewardCoins":
                return AdHandlers.rewardCoins(this, token, in.readInt());
            case "users.editWhitelist":
                return editWhitelist(token, InputUser.parse(in, in.readInt(), true), UserWhitelistRights.parse(in, in.readInt(), true));
            case "account.getPrivacy":
                return ProfileHandlers.getPrivacy(sessions.get(token), in);
            case "account.setPrivacy":
                return ProfileHandlers.setPrivacy(sessions.get(token), in);
            case "account.getAccountTtl":
                return ProfileHandlers.getAccountTtl(sessions.get(token));
            case "account.updateProfile":
                return ProfileHandlers.updateProfile(sessions.get(token), in);
            case "account.setLanguages":
                return ProfileHandlers.setLanguages(sessions.get(token), in);
            case "users.getBlocked":
                return ProfileHandlers.getBlocked(sessions.get(token), usersById, in);
            case "users.unblock":
                return ProfileHandlers.unblock(sessions.get(token), in);
            case "rooms.setTags":
                return rooms.setTags(token, in);
            case "rooms.checkUniqueName":
                return rooms.checkUniqueName(token, in);
            case "rooms.createRoom":
                return rooms.createRoom(token, in);
            case "rooms.getAdminedPublicRooms":
                return rooms.getAdminedPublicRooms(token);
            case "rooms.getFull":
                return rooms.getFull(token, in.readInt());
            case "global.search":
                return rooms.search(token, in.readString(), in.readInt());
            case "contacts.getTopPeers":
                return rooms.getTopPeers(token, in);
            case "rooms.editTitle":
                return rooms.editTitle(token, in);
            case "rooms.editAbout":
                return rooms.editAbout(token, in);
            case "rooms.editPhoto":
                return rooms.editPhoto(token, in);
            case "rooms.editAdmin":
                return rooms.editAdmin(token, in);
            case "rooms.deleteUser":
                return rooms.deleteUser(token, in);
            case "messages.join":
                return rooms.joinRoom(token, in);
            case "contacts.getContacts":
                return ContactHandlers.getContacts(this, token, in.readInt(), in.readInt());
            case "contacts.deleteContacts":
                return ContactHandlers.deleteContacts(this, token, in);
            case "messages.deleteHistory":
                return ContactHandlers.deleteHistory(this, token, Peer.parse(in, in.readInt(), true), in.readInt(), in.readBoolean());
            case "users.getReferrals":
                return ContactHandlers.getReferrals(this, token, in.readInt(), in.readInt());
            case "feed.getFeed":
                return FeedHandlers.getFeed(this, token, in.readInt(), in.readInt(), in.readInt());
            case "contacts.addContacts":
                return FeedHandlers.addContacts(this, token, in);
            case "account.updateNotifySettings":
                return FeedHandlers.updateNotifySettings(this, token, in);
            case "albums.getAlbums":
                return AlbumHandlers.getAlbums(this, token, in);
            case "albums.createAlbum":
                return AlbumHandlers.createAlbum(this, token, in);
            case "albums.editName":
                return AlbumHandlers.editName(this, token, in);
            case "albums.deleteAlbum":
                return AlbumHandlers.deleteAlbum(this, token, in);
            case "albums.getPhotos":
                return AlbumHandlers.getPhotos(this, token, in);
            case "albums.getPrivacy":
                return AlbumHandlers.getPrivacy(this, token, in);
            case "albums.setPrivacy":
                return AlbumHandlers.setPrivacy(this, token, in);
            case "comments.getComments":
                return AlbumHandlers.getComments(this, token, in);
            case "comments.sendComment":
                return AlbumHandlers.sendComment(this, token, in);
            case "comments.deleteComments":
                return AlbumHandlers.deleteComments(this, token, in);
            case "like.getUsers":
                return AlbumHandlers.getLikeUsers(this, token, in);
            case "like.setStatus":
                return AlbumHandlers.setLikeStatus(this, token, in);
            case "feedback.report":
                return AlbumHandlers.reportFeedback(this, token, in);
            case "rooms.report":
                return AlbumHandlers.reportRoom(this, token, in);
            case "upload.getFile":
                return AlbumHandlers.getFile(this, token, in);
            default:
                return error(400, "UNKNOWN_METHOD");
        }
    }

    private byte[] getConfig() {
        Config config = new Config();
        config.primaryText = "localhost";
        config.limit = 100;
        config.flags = 256;
        config.ages = "13-17,18-24,25+";
        return bytes(config);
    }

    /** Makes and keeps a code for the email; it sends no mail, so it prints the code. */
    private byte[] requestCode(String email, String reason) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(email, code);
        System.out.println("Backend stand-in: code for " + email + " (" + reason + "): " + code);
        return bytes(new OkResult());
    }

    /** The first login with an email makes its account, named after the part before the @. */
    private byte[] loginByEmail(String email, String code) {
        if (!code.equals(codes.get(email))) {
            return error(400, "WrongCode");
        }
        codes.remove(email);
        User user = usersByEmail.get(email);
        if (user == null) {
            int at = email.indexOf('@');
            user = newUser(at < 0 ? email : email.substring(0, at));
            usersByEmail.put(email, user);
        }
        return authorization(user);
    }

    /** SignUp's four ints (named birth day, month, year and gender) are taken and not kept. */
    private byte[] signUp(String username, int first, int second, int third, int fourth, String language) {
        return authorization(newUser(username));
    }

    private byte[] logout(String token) {
        sessions.remove(token);
        return bytes(new OkResult());
    }

    /** Checks the code sent to the new email; the user then logs in with that email. */
    private byte[] changeEmailByCode(String token, String email, String code) {
        User user = sessions.get(token);
        if (user == null) {
            return error(401, "AUTH_KEY_UNREGISTERED");
        }
        if (!code.equals(codes.get(email))) {
            return error(400, "WrongCode");
        }
        codes.remove(email);
        usersByEmail.values().remove(user);
        usersByEmail.put(email, user);
        return bytes(new OkResult());
    }

    private byte[] getWallet(String token) {
        User user = sessions.get(token);
        if (user == null) {
            return error(401, "AUTH_KEY_UNREGISTERED");
        }
        WalletBalance wallet = new WalletBalance.WalletBalanceData();
        wallet.setBalance(coins.getOrDefault(user.id, 0));
        return bytes(wallet);
    }

    /** Adds the user to the caller's whitelist, or takes it off. */
    private byte[] editWhitelist(String token, InputUser target, UserWhitelistRights rights) {
        User user = sessions.get(token);
        if (user == null) {
            return error(401, "AUTH_KEY_UNREGISTERED");
        }
        HashSet<Integer> whitelist = whitelists.computeIfAbsent(user.id, id -> new HashSet<>());
        if (rights.isWhitelisted()) {
            whitelist.add(target.userId);
        } else {
            whitelist.remove(target.userId);
        }
        return bytes(new OkResult());
    }

    /** For tests: the code last sent to the email and not used yet, or null. */
    public static String code(String email) {
        Backend backend = running;
        synchronized (backend) {
            return backend.codes.get(email);
        }
    }

    /** For tests: whether the user ownerId has whitelisted the user userId. */
    public static boolean isWhitelisted(int ownerId, int userId) {
        Backend backend = running;
        synchronized (backend) {
            HashSet<Integer> whitelist = backend.whitelists.get(ownerId);
            return whitelist != null && whitelist.contains(userId);
        }
    }

    /**
     * The name is the new user's handle (username, firstName) and its shown name (lastName, where
     * EditNameFragment keeps it).
     */
    User newUser(String name) {
        ChatMessage user = new ChatMessage();
        user.id = ++lastUserId;
        user.flags = 14;
        user.username = name;
        user.firstName = name;
        user.lastName = name;
        user.self = true;
        user.status = new UserStatusEmpty();
        user.photo = new UserProfileBasic();
        rooms.enterStartRoom(user.id);
        FeedHandlers.add(FeedHandlers.JOINED, user.id);
        return user;
    }

    /** A new session: the user, its token (title) and its session id (description). */
    private byte[] authorization(User user) {
        AuthAuthorization authorization = new AuthAuthorization();
        authorization.info = user;
        authorization.title = UUID.randomUUID().toString();
        authorization.description = UUID.randomUUID().toString();
        sessions.put(authorization.title, user);
        usersById.put(user.id, user);
        log(user.id).sessionIds.add(authorization.description);
        return bytes(authorization);
    }

    UpdatesLog log(int userId) {
        UpdatesLog log = logs.get(userId);
        if (log == null) {
            log = new UpdatesLog();
            logs.put(userId, log);
        }
        return log;
    }

    private byte[] getState(String token) {
        User user = sessions.get(token);
        if (user == null) {
            return error(401, "AUTH_KEY_UNREGISTERED");
        }
        UpdatesState state = new UpdatesState();
        state.pts = log(user.id).pts;
        state.date = (int) (System.currentTimeMillis() / 1000);
        return bytes(state);
    }

    /**
     * All the user's messages after pts, with their senders, and the state they lead to: a
     * DialogsBox, the difference after which the client asks for no more.
     */
    private byte[] getDifference(String token, int pts) {
        User user = sessions.get(token);
        if (user == null) {
            return error(401, "AUTH_KEY_UNREGISTERED");
        }
        UpdatesLog log = log(user.id);
        DialogsBox difference = new DialogsBox();
        for (int i = 0; i < log.messages.size(); i++) {
            if (log.messagePts.get(i) > pts) {
                Message message = log.messages.get(i);
                difference.newMessages.add(message);
                User sender = usersById.get(message.fromId);
                if (sender != null && !difference.users.contains(sender)) {
                    difference.users.add(sender);
                }
            }
        }
        difference.intermediateState = new UpdatesState();
        difference.intermediateState.pts = log.pts;
        difference.intermediateState.date = (int) (System.currentTimeMillis() / 1000);
        return bytes(difference);
    }

    /** The dialog a message in the user's state is in: its room (-id), else the other user. */
    static long dialogId(Message message, int userId) {
        if (message.media.accessHash != 0) {
            return -message.media.accessHash;
        }
        return message.fromId == userId ? message.media.peerId : message.fromId;
    }

    /**
     * One dialog per room the user is a member of (the start room first), then one per user the
     * user has messages with: its top message, read inbox max and unread count, with the rooms,
     * the top messages and the users (the other users and the top messages' senders). Messages of
     * rooms the user has left are not listed.
     */
    private byte[] getDialogs(String token) {
        User user = sessions.get(token);
        if (user == null) {
            return error(401, "AUTH_KEY_UNREGISTERED");
        }
        UpdatesLog log = log(user.id);
        Dialogs dialogs = new Dialogs();
        HashMap<Long, DialogInfo> byPeer = new HashMap<>();
        for (Room room : rooms.roomsOf(user.id)) {
            CounterRecord peer = new CounterRecord();
            peer.accessHash = room.id;
            byPeer.put((long) -room.id, dialog(dialogs, log, -room.id, peer));
            dialogs.messages.add(room);
        }
        for (Message message : log.messages) {
            long peerId = dialogId(message, user.id);
            DialogInfo dialog = byPeer.get(peerId);
            if (dialog == null && peerId < 0) {
                continue;
            }
            if (dialog == null) {
                ChatReadMark peer = new ChatReadMark();
                peer.peerId = (int) peerId;
                dialog = dialog(dialogs, log, peerId, peer);
                byPeer.put(peerId, dialog);
                dialogs.users.add(usersById.get((int) peerId));
            }
            if (message.flags > dialog.topMessage) {
                dialog.topMessage = message.flags;
            }
            if (message.fromId != user.id && message.flags > dialog.readInboxMaxId) {
                dialog.unreadCount++;
            }
        }
        for (Message message : log.messages) {
            DialogInfo dialog = byPeer.get(dialogId(message, user.id));
            if (dialog != null && dialog.topMessage == message.flags) {
                dialogs.chats.add(message);
                User sender = usersById.get(message.fromId);
                if (!dialogs.users.contains(sender)) {
                    dialogs.users.add(sender);
                }
            }
        }
        return bytes(dialogs);
    }

    private static DialogInfo dialog(Dialogs dialogs, UpdatesLog log, long peerId, Peer peer) {
        DialogInfo dialog = new DialogInfo();
        dialog.peerId = peerId;
        dialog.peer = peer;
        dialog.notifySettings = new EmptyRecord();
        dialog.draft = new Marker();
        dialog.readInboxMaxId = log.readInboxMax.getOrDefault(peerId, 0);
        dialogs.dialogs.add(dialog);
        return dialog;
    }

    /**
     * Marks the dialog read up to maxId: a change of the user's state (pts + 1), published to the
     * user's sessions as an UpdateBox (peer, maxId as its date, pts, ptsCount). The reply is
     * AffectedMessages with the new pts as its messageId and the count as its pts, as the client
     * reads it.
     */
    private byte[] readHistory(String token, Peer peer, int maxId) {
        User user = sessions.get(token);
        if (user == null) {
            return error(401, "AUTH_KEY_UNREGISTERED");
        }
        UpdatesLog log = log(user.id);
        long dialogId = peer.accessHash != 0 ? -peer.accessHash : peer.peerId;
        log.readInboxMax.put(dialogId, Math.max(log.readInboxMax.getOrDefault(dialogId, 0), maxId));
        log.pts++;
        UpdateBox update = new UpdateBox();
        update.peer = peer;
        update.date = maxId;
        update.pts = log.pts;
        update.ptsCount = 1;
        publish(log, update, new ArrayList<>());
        AffectedMessages affected = new AffectedMessages();
        affected.messageId = log.pts;
        affected.pts = 1;
        return bytes(affected);
    }

    /**
     * Stands for another user's client: the user fromId sends text to the user toId. The message
     * counts in toId's state (pts + 1) and is published to toId's sessions as a UserStatusUpdate
     * (the new-message update) in a MixedVector, unless publish is false: a push lost on the way.
     */
    public static void sendMessage(int fromId, int toId, String text, boolean publish) {
        Backend backend = running;
        synchronized (backend) {
            ProfileSettings message = new ProfileSettings();
            message.flags = ++backend.lastMessageId;
            message.fromId = fromId;
            ChatReadMark peer = new ChatReadMark();
            peer.peerId = toId;
            message.media = peer;
            message.text = text;
            message.pinned = true;
            UpdatesLog log = backend.log(toId);
            log.pts++;
            log.messages.add(message);
            log.messagePts.add(log.pts);
            UserStatusUpdate update = new UserStatusUpdate();
            update.message = message;
            update.pts = log.pts;
            update.ptsCount = 1;
            if (publish) {
                ArrayList<User> users = new ArrayList<>();
                users.add(backend.usersById.get(fromId));
                backend.publish(log, update, users);
            }
        }
    }

    /**
     * Publishes one update, in a MixedVector with the users it names, on the user's topics.
     */
    void publish(UpdatesLog log, Update2 update, ArrayList<User> users) {
        byte[] data = updatesBytes(update, users);
        try {
            for (String sessionId : log.sessionIds) {
                publish("/users/" + sessionId, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** One update with the users it names, as a MixedVector. */
    static byte[] updatesBytes(Update2 update, ArrayList<User> users) {
        return mixedVector(Collections.singletonList(update), users, Collections.emptyList(), Collections.emptyList());
    }

    /**
     * A MixedVector, written field by field in the order MixedVector.deserialize reads: updates,
     * users, rooms, albums, date.
     */
    static byte[] mixedVector(List<? extends TlObject> updates, List<? extends TlObject> users, List<? extends TlObject> rooms, List<? extends TlObject> albums) {
        List<List<? extends TlObject>> lists = Arrays.asList(updates, users, rooms, albums);
        int size = 40;
        for (List<? extends TlObject> list : lists) {
            for (TlObject object : list) {
                size += object.computeSize();
            }
        }
        TlStream out = new TlStream(size);
        out.writeInt(MixedVector.MAGIC);
        for (List<? extends TlObject> list : lists) {
            out.writeInt(ObjectVector.vectorMagic);
            out.writeInt(list.size());
            for (TlObject object : list) {
                object.serialize(out);
            }
        }
        out.writeInt((int) (System.currentTimeMillis() / 1000));
        return out.toBytes();
    }

    /**
     * Publishes armoured data without waiting: a blocking MqttClient.publish from messageArrived
     * never completes (its completion is delivered on that same callback thread), and no later
     * request would be delivered.
     */
    private void publish(String topic, byte[] data) throws Exception {
        MqttMessage message = new MqttMessage(armour(data));
        message.setQos(0);
        client.getTopic(topic).publish(message);
    }

    /** The headers are AppConfigInfo: its magic, then eight strings, the second the token. */
    private static String token(byte[] headers) {
        TlStream in = TlStream.wrapPooled(headers);
        in.readInt();
        in.readString();
        return in.readString();
    }

    static byte[] bytes(TlObject object) {
        TlStream out = new TlStream(object.computeSize());
        object.serialize(out);
        return out.toBytes();
    }

    static byte[] error(int code, String text) {
        JSONObject error = new JSONObject();
        try {
            error.put("errorCode", code);
            error.put("errorText", text);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return error.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** AES/GCM with a random 12-byte IV in front, then Base64. */
    private byte[] armour(byte[] data) throws Exception {
        byte[] iv = new byte[12];
        random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
        byte[] sealed = cipher.doFinal(data);
        byte[] result = new byte[iv.length + sealed.length];
        System.arraycopy(iv, 0, result, 0, iv.length);
        System.arraycopy(sealed, 0, result, iv.length, sealed.length);
        return Base64.getEncoder().encode(result);
    }

    private byte[] unarmour(byte[] data) throws Exception {
        byte[] sealed = Base64.getDecoder().decode(data);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, sealed, 0, 12));
        return cipher.doFinal(sealed, 12, sealed.length - 12);
    }

    @Override
    public void connectionLost(Throwable cause) {
        System.out.println("Backend stand-in: connection lost: " + cause);
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }
}
