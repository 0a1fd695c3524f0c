/*
 * The backend stand-in's store (see Backend): a fixed catalog of two sets, and each user's owned
 * and worn items, wishlist, gifts and coins (Backend.coins). Buying and giving cost the items'
 * prices and fail with USER_NO_MONEY when the coins don't cover them; a Play purchase is taken
 * once per purchase token and adds its coin pack. Every handler runs inside Backend's lock.
 */
package com.belvinix.server;

import com.belvinix.schema.Clothes;
import com.belvinix.schema.ClothesSet;
import com.belvinix.schema.IdsBundle;
import com.belvinix.schema.InputUser;
import com.belvinix.schema.ItemListMessage;
import com.belvinix.schema.LongValueRecord;
import com.belvinix.schema.ObjectVector;
import com.belvinix.schema.OkResult;
import com.belvinix.schema.ProfileInfo;
import com.belvinix.schema.StoreClothesSetFull;
import com.belvinix.schema.TlStream;
import com.belvinix.schema.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;

public class StoreHandlers {

    /** The coins each pack adds, by SKU; 4 to 6 are the promotional packs. */
    private static final HashMap<String, Integer> PACKS = new HashMap<>();

    static {
        PACKS.put("coins_pack_1", 1000);
        PACKS.put("coins_pack_2", 5000);
        PACKS.put("coins_pack_3", 10000);
        PACKS.put("coins_pack_4", 5000);
        PACKS.put("coins_pack_5", 10000);
        PACKS.put("coins_pack_6", 1000);
    }

    private final Backend backend;
    /** The catalog's sets, by set id, and their items. */
    private final LinkedHashMap<Long, StoreClothesSetFull> sets = new LinkedHashMap<>();
    /** Every item of the catalog, by item id. */
    private final HashMap<Long, Clothes> items = new HashMap<>();
    /** Item ids owned, wished and given, by user id. */
    private final HashMap<Integer, ArrayList<Long>> owned = new HashMap<>();
    private final HashMap<Integer, ArrayList<Long>> wishlists = new HashMap<>();
    private final HashMap<Integer, ArrayList<Long>> gifts = new HashMap<>();
    /** The purchase tokens already taken. */
    private final HashSet<String> purchaseTokens = new HashSet<>();

    StoreHandlers(Backend backend) {
        this.backend = backend;
        addSet(101, "Tops", 0, new long[]{1001, 1002}, new int[]{100, 300});
        addSet(102, "Hats", 1, new long[]{1003, 1004}, new int[]{50, 5000});
    }

    /** Items carry their price as count (flag 16) and their id in an id-only document. */
    private void addSet(long id, String name, int position, long[] itemIds, int[] prices) {
        StoreClothesSetFull set = new StoreClothesSetFull();
        set.info = new ClothesSet();
        set.info.id = id;
        set.info.accessHash = id * 7;
        set.info.name = name;
        set.info.description = "";
        set.info.position = position;
        set.info.isPublic = true;
        set.info.isActive = true;
        set.info.count = itemIds.length;
        for (int i = 0; i < itemIds.length; i++) {
            Clothes clothes = new Clothes();
            clothes.flags = 16;
            LongValueRecord document = new LongValueRecord();
            document.id = itemIds[i];
            clothes.document = document;
            clothes.count = prices[i];
            set.clothes.add(clothes);
            items.put(itemIds[i], clothes);
        }
        sets.put(id, set);
    }

    static ArrayList<Long> readLongs(TlStream in) {
        int magic = in.readInt();
        if (magic != ObjectVector.vectorMagic) {
            throw new IllegalArgumentException("not a vector");
        }
        int count = in.readInt();
        ArrayList<Long> ids = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            ids.add(in.readLong());
        }
        return ids;
    }

    static ProfileInfo readTransaction(TlStream in) {
        in.readInt();
        ProfileInfo transaction = new ProfileInfo();
        transaction.deserialize(in, true);
        return transaction;
    }

    byte[] getAllClothes(int hash) {
        IdsBundle bundle = new IdsBundle();
        for (StoreClothesSetFull set : sets.values()) {
            bundle.items.add(set.info);
        }
        return Backend.bytes(bundle);
    }

    byte[] getClothesSet(long id, long accessHash) {
        StoreClothesSetFull set = sets.get(id);
        if (set == null || set.info.accessHash != accessHash) {
            return Backend.error(400, "CLOTHES_SET_INVALID");
        }
        return Backend.bytes(set);
    }

    byte[] getBoughtClothes(int userId) {
        return list(owned.get(userId));
    }

    /**
     * Wears the items, buying first the ones not owned yet.
     */
    byte[] setUserClothes(String token, int type, ArrayList<Long> ids) {
        User user = backend.sessions.get(token);
        if (user == null) {
            return Backend.error(401, "AUTH_KEY_UNREGISTERED");
        }
        ArrayList<Long> mine = owned.computeIfAbsent(user.id, id -> new ArrayList<>());
        ArrayList<Long> toBuy = new ArrayList<>();
        for (long id : ids) {
            if (!items.containsKey(id) && !mine.contains(id)) {
                return Backend.error(400, "CLOTHES_INVALID");
            }
            if (!mine.contains(id)) {
                toBuy.add(id);
            }
        }
        if (!pay(user.id, toBuy)) {
            return Backend.error(400, "USER_NO_MONEY");
        }
        mine.addAll(toBuy);
        user.photo.items.clear();
        for (long id : ids) {
            user.photo.items.add(items.get(id));
        }
        return Backend.bytes(new OkResult());
    }

    byte[] changeEmotion(String token, int emotion) {
        User user = backend.sessions.get(token);
        if (user == null) {
            return Backend.error(401, "AUTH_KEY_UNREGISTERED");
        }
        user.photo.mode = emotion;
        return Backend.bytes(new OkResult());
    }

    byte[] getWishlist(InputUser peer) {
        return list(wishlists.get(peer.userId));
    }

    byte[] setWishlist(String token, int flags, ArrayList<Long> added, ArrayList<Long> removed) {
        User user = backend.sessions.get(token);
        if (user == null) {
            return Backend.error(401, "AUTH_KEY_UNREGISTERED");
        }
        ArrayList<Long> wishlist = wishlists.computeIfAbsent(user.id, id -> new ArrayList<>());
        for (long id : added) {
            if (items.containsKey(id) && !wishlist.contains(id)) {
                wishlist.add(id);
            }
        }
        wishlist.removeAll(removed);
        return Backend.bytes(new OkResult());
    }

    byte[] getUserGifts(InputUser user) {
        return list(gifts.get(user.userId));
    }

    /**
     * The caller pays for the items; the user gets them, and they leave the user's wishlist.
     */
    byte[] setUserGifts(String token, int flags, InputUser target, ArrayList<Long> ids) {
        User user = backend.sessions.get(token);
        if (user == null) {
            return Backend.error(401, "AUTH_KEY_UNREGISTERED");
        }
        for (long id : ids) {
            if (!items.containsKey(id)) {
                return Backend.error(400, "CLOTHES_INVALID");
            }
        }
        if (!pay(user.id, ids)) {
            return Backend.error(400, "USER_NO_MONEY");
        }
        ArrayList<Long> given = gifts.computeIfAbsent(target.userId, id -> new ArrayList<>());
        ArrayList<Long> theirs = owned.computeIfAbsent(target.userId, id -> new ArrayList<>());
        for (long id : ids) {
            given.add(id);
            if (!theirs.contains(id)) {
                theirs.add(id);
            }
        }
        ArrayList<Long> wishlist = wishlists.get(target.userId);
        if (wishlist != null) {
            wishlist.removeAll(ids);
        }
        return Backend.bytes(new OkResult());
    }

    /** Sets have no unread state here: every set counts as read. */
    byte[] readClothesSet(ArrayList<Long> ids) {
        return Backend.bytes(new OkResult());
    }

    /**
     * Takes a Play purchase of a coin pack (ProfileInfo's fields in order: order id, SKU, time,
     * payload, token, signature) once per purchase token and adds its coins to the caller's.
     */
    byte[] setInAppBillingTransaction(String token, ProfileInfo transaction) {
        User user = backend.sessions.get(token);
        if (user == null) {
            return Backend.error(401, "AUTH_KEY_UNREGISTERED");
        }
        Integer pack = PACKS.get(transaction.lastName);
        String purchaseToken = transaction.bio;
        if (pack == null || purchaseToken == null || purchaseToken.isEmpty() || transaction.firstName == null
                || transaction.firstName.isEmpty() || !purchaseTokens.add(purchaseToken)) {
            return Backend.error(400, "PURCHASE_INVALID");
        }
        backend.coins.put(user.id, backend.coins.getOrDefault(user.id, 0) + pack);
        return Backend.bytes(new OkResult());
    }

    /** Takes the price of the items from the user's coins, or nothing when they don't cover it. */
    private boolean pay(int userId, ArrayList<Long> ids) {
        int price = 0;
        for (long id : ids) {
            price += items.get(id).count;
        }
        int balance = backend.coins.getOrDefault(userId, 0);
        if (price > balance) {
            return false;
        }
        backend.coins.put(userId, balance - price);
        return true;
    }

    private byte[] list(ArrayList<Long> ids) {
        ItemListMessage list = new ItemListMessage();
        if (ids != null) {
            for (long id : ids) {
                list.items.add(items.get(id));
            }
        }
        return Backend.bytes(list);
    }

    /** For tests: sets the user's coins. */
    public static void setCoins(int userId, int value) {
        Backend backend = Backend.running;
        synchronized (backend) {
            backend.coins.put(userId, value);
        }
    }

    /** For tests: the user's coins. */
    public static int coins(int userId) {
        Backend backend = Backend.running;
        synchronized (backend) {
            return backend.coins.getOrDefault(userId, 0);
        }
    }

    /** For tests: the ids of the items the user owns. */
    public static ArrayList<Long> owned(int userId) {
        Backend backend = Backend.running;
        synchronized (backend) {
            return new ArrayList<>(backend.store.owned.getOrDefault(userId, new ArrayList<>()));
        }
    }

    /** For tests: the ids of the items the user wears. */
    public static ArrayList<Long> worn(int userId) {
        Backend backend = Backend.running;
        synchronized (backend) {
            ArrayList<Long> ids = new ArrayList<>();
            backend.usersById.get(userId).photo.items.forEach(clothes -> ids.add(clothes.document.id));
            return ids;
        }
    }

    /** For tests: the ids of the gifts the user has been given. */
    public static ArrayList<Long> gifts(int userId) {
        Backend backend = Backend.running;
        synchronized (backend) {
            return new ArrayList<>(backend.store.gifts.getOrDefault(userId, new ArrayList<>()));
        }
    }

    /** For tests: puts the items on the user's wishlist, as that user would. */
    public static void wish(int userId, long... ids) {
        Backend backend = Backend.running;
        synchronized (backend) {
            ArrayList<Long> wishlist = backend.store.wishlists.computeIfAbsent(userId, id -> new ArrayList<>());
            for (long id : ids) {
                wishlist.add(id);
            }
        }
    }
}
