/*
 * Holds static caches of the catalog, owned items, wishlists and gifts, filled by backend
 * requests. Each reply is applied on the UI thread, which then posts notifications. loadStoreData
 * sends one request for the set list and then one per set. Only after the last set reply does
 * applyStoreData rebuild the sorted sets and give every catalog item a slot mask, which items
 * already held in other lists then take. Getters return the live lists, so callers see later loads
 * in place. Wishlist edits change the local list first and do not wait for the server's reply.
 */
package com.belvinix.wallet;

import com.belvinix.AndroidUtilities;
import com.belvinix.ChatActivityLauncher;
import com.belvinix.NotificationCenter;
import com.belvinix.Session;
import com.belvinix.UserRepository;
import com.belvinix.schema.BoughtClothesRequest;
import com.belvinix.schema.Clothes;
import com.belvinix.schema.ClothesSet;
import com.belvinix.schema.GetAllClothesRequest;
import com.belvinix.schema.GetClothesSetRequest;
import com.belvinix.schema.GetUserGiftsRequest;
import com.belvinix.schema.GetWishlistRequest;
import com.belvinix.schema.IntPairRecord2;
import com.belvinix.schema.NetworkManager;
import com.belvinix.schema.ReadClothesSetRequest;
import com.belvinix.schema.SetWishlistRequest;
import com.belvinix.schema.StoreAllClothes;
import com.belvinix.schema.StoreClothesList;
import com.belvinix.schema.StoreClothesSet;
import com.belvinix.schema.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * The store's catalogs and the account's items, wishlist and gifts, loaded from the backend and
 * kept for the wardrobe and wishlist panels. Replies are applied on the UI thread, which then
 * posts the matching notification: clothesChanged, setsChanged and wishlistUpdated for the catalog,
 * clothesChanged for the owned items, guestListChanged(userId) for a wishlist, giftsChanged and giftsLocked(userId) for a
 * user's gifts. SessionManager drops everything at a change of account.
 */
public class AppInitializer {

    /** The catalog's sets, in their position order. */
    private static final ArrayList<StoreClothesSet> clothesSets = new ArrayList<>();
    /** Ids of the sets the user has not looked at yet. */
    private static final ArrayList<Long> newSetIds = new ArrayList<>();
    /**
     * Raised by one at each applied catalog load, so a holder of an old value from getSetsVersion
     * can tell the catalog was rebuilt.
     */
    private static int setsVersion;
    /** The items the account owns, bought or given. */
    private static final ArrayList<Clothes> ownedClothes = new ArrayList<>();
    /** Each user's wishlist, by user id. */
    private static final HashMap<Integer, ArrayList<Clothes>> wishlists = new HashMap<>();
    /** The gifts each user has been given, by user id. */
    private static final HashMap<Integer, ArrayList<Clothes>> gifts = new HashMap<>();
    /** Ids of the gifts given to the account that no list has shown yet. */
    private static final ArrayList<Long> giftIds = new ArrayList<>();

    /**
     * Leaves setsVersion and Clothes.catalogSlots as they are.
     */
    public static void reset() {
        clothesSets.clear();
        newSetIds.clear();
        ownedClothes.clear();
        wishlists.clear();
        gifts.clear();
        giftIds.clear();
    }

    /**
     * Drops the lists of other users; the account's own stay.
     */
    public static void resetCache() {
        int self = Session.getUserId();
        // Keys are Integer and get unboxed for the compare, so ids are matched by value, not by
        // object.
        wishlists.keySet().removeIf(id -> id != self);
        gifts.keySet().removeIf(id -> id != self);
    }

    /**
     * Loads the catalog: the list of sets, then each set with its items.
     */
    public static void loadStoreData() {
        GetAllClothesRequest request = new GetAllClothesRequest();
        NetworkManager.getInstance().sendRequest(request, (response, error) -> {
            if (error != null || !(response instanceof StoreAllClothes)) {
                return;
            }
            StoreAllClothes all = (StoreAllClothes) response;
            ArrayList<ClothesSet> sets = new ArrayList<>(all.items);
            // Slot i holds the reply for the i-th set, so the order follows the set list and not
            // the order replies arrive in. A set that fails stays null and is skipped later.
            StoreClothesSet[] loaded = new StoreClothesSet[sets.size()];
            // Replies still awaited, kept in an array so the callbacks can change the count.
            int[] left = {sets.size()};
            // With no sets, no reply would ever bring the count to zero, so the empty catalog is
            // applied at once.
            if (sets.isEmpty()) {
                AndroidUtilities.runOnUIThread(() -> applyStoreData(loaded, all.itemIds));
                return;
            }
            for (int i = 0; i < sets.size(); i++) {
                final int index = i;
                GetClothesSetRequest setRequest = new GetClothesSetRequest();
                setRequest.setSelector = new IntPairRecord2();
                setRequest.setSelector.start = sets.get(i).id;
                setRequest.setSelector.end = sets.get(i).accessHash;
                NetworkManager.getInstance().sendRequest(setRequest, (setResponse, setError) -> {
                    // Replies may arrive on several threads. The lock keeps the store and the
                    // countdown together, so exactly one reply sees zero. With three sets the
                    // count goes 2, 1, 0, and only the third reply posts applyStoreData. A failed
                    // reply still counts down.
                    synchronized (loaded) {
                        if (setError == null && setResponse instanceof StoreClothesSet) {
                            loaded[index] = (StoreClothesSet) setResponse;
                        }
                        if (--left[0] > 0) {
                            return;
                        }
                    }
                    AndroidUtilities.runOnUIThread(() -> applyStoreData(loaded, all.itemIds));
                });
            }
        });
    }

    private static void applyStoreData(StoreClothesSet[] loaded, ArrayList<Long> unreadIds) {
        clothesSets.clear();
        for (StoreClothesSet set : loaded) {
            if (set != null) {
                clothesSets.add(set);
            }
        }
        // Sorts by info.position, so the slot index below follows catalog order and not reply
        // order.
        Collections.sort(clothesSets, (a, b) -> Integer.compare(a.info.position, b.info.position));
        // Each section is one slot: its items replace each other, items of two sections go together.
        for (int i = 0; i < clothesSets.size(); i++) {
            for (Clothes clothes : clothesSets.get(i).clothes) {
                // The set at index 2 gets mask 1 << 2 = 4. Java takes an int shift count mod 32,
                // so masks stay distinct only for the first 32 sets.
                clothes.slotMask = 1 << i;
                Clothes.catalogSlots.put(clothes.document.id, clothes.slotMask);
            }
        }
        // Items that came before the catalog take their slots now: the worn outfit and the lists.
        ArrayList<ArrayList<Clothes>> held = new ArrayList<>(wishlists.values());
        held.addAll(gifts.values());
        held.add(ownedClothes);
        User self = Session.getCurrentUser();
        if (self != null && self.photo != null) {
            held.add(self.photo.items);
        }
        for (ArrayList<Clothes> list : held) {
            // Runs only after every catalog item's mask is in Clothes.catalogSlots, so each held
            // item can find the mask from this load.
            list.forEach(Clothes::takeCatalogSlot);
        }
        newSetIds.clear();
        // unreadIds come from the set-list reply, so the new sets are replaced as a whole on every
        // catalog load.
        newSetIds.addAll(unreadIds);
        setsVersion++;
        // Posted only after sets, masks and new ids are all in place, so listeners read a complete
        // catalog.
        NotificationCenter.getInstance().postNotification(NotificationCenter.clothesChanged, Session.getUserId());
        NotificationCenter.getInstance().postNotification(NotificationCenter.setsChanged);
        NotificationCenter.getInstance().postNotification(NotificationCenter.wishlistUpdated);
    }

    /**
     * Loads what the account owns, its wishlist and its gifts.
     */
    public static void loadWardrobe() {
        BoughtClothesRequest request = new BoughtClothesRequest();
        request.userId = Session.getUserId();
        NetworkManager.getInstance().sendRequest(request, (response, error) -> {
            if (error != null || !(response instanceof StoreClothesList)) {
                return;
            }
            AndroidUtilities.runOnUIThread(() -> {
                ownedClothes.clear();
                // The owned list is replaced as a whole, keeping the same list object that
                // getOwnedClothes has handed out.
                ownedClothes.addAll(((StoreClothesList) response).items);
                NotificationCenter.getInstance().postNotification(NotificationCenter.clothesChanged, Session.getUserId());
            });
        });
        // The wishlist and gifts requests run alongside the owned-items request, and each posts
        // its own notification when it is applied.
        loadGuestList(Session.getUserId());
        loadGifts(Session.getUserId());
    }

    /**
     * The six emotions are drawn from the app's own resources, so there is nothing to load.
     */
    public static void loadEmotions() {
    }

    /**
     * After clothes were bought and worn: reloads the catalog and/or what the account owns, and
     * the coins spent.
     */
    public static void applyPending(boolean catalog, boolean wardrobe) {
        if (catalog) {
            loadStoreData();
        }
        if (wardrobe) {
            loadWardrobe();
            // Runs only with wardrobe, so a catalog-only reload leaves the coins as they are.
            WalletLoader.load();
        }
    }

    public static ArrayList<StoreClothesSet> getClothesSets() {
        return clothesSets;
    }

    /**
     * The catalog's sets, from which anyone's gifts are picked; asked for before the catalog was
     * loaded, this loads it (wishlistUpdated tells when it is there).
     */
    public static ArrayList<StoreClothesSet> getCategories(int userId) {
        // userId is not used. Each call made while the catalog is still empty sends another full
        // load.
        if (clothesSets.isEmpty()) {
            loadStoreData();
        }
        return clothesSets;
    }

    public static int getSetsVersion() {
        return setsVersion;
    }

    public static ArrayList<Long> getSelectedIds() {
        return newSetIds;
    }

    /**
     * The user has seen the set: it is no longer new, here and on the backend.
     */
    public static void clearSelected(long setId) {
        // setId is a long, which cannot go to remove(int), so it is boxed and the id is removed by
        // value. The same holds for giftIds below.
        newSetIds.remove(setId);
        ReadClothesSetRequest request = new ReadClothesSetRequest();
        request.clothesIds.add(setId);
        // The reply is ignored; the local list has already changed.
        NetworkManager.getInstance().sendRequest(request, (response, error) -> {
        });
    }

    public static ArrayList<Long> getGiftIds() {
        return giftIds;
    }

    public static void removeSelected(long id) {
        giftIds.remove(id);
    }

    public static ArrayList<Clothes> getOwnedClothes() {
        return ownedClothes;
    }

    public static boolean isBought(long id) {
        return indexOf(ownedClothes, id) >= 0;
    }

    /**
     * Not owned and not free (an item's price is its count).
     */
    public static boolean isPurchasable(Clothes clothes) {
        // An item whose count is 0 is free, so it is never purchasable even when not owned.
        return !isBought(clothes.document.id) && clothes.count > 0;
    }

    public static ArrayList<Clothes> getWishlistItems() {
        return getGuestList(Session.getUserId());
    }

    public static boolean isInWishlist(long id) {
        return indexOf(getWishlistItems(), id) >= 0;
    }

    public static void addToWishlist(ArrayList<Clothes> items) {
        SetWishlistRequest request = new SetWishlistRequest();
        // The live cached list of the current user, so edits here show at once wherever that list
        // is held.
        ArrayList<Clothes> wishlist = getWishlistItems();
        for (Clothes clothes : items) {
            // Every id is sent even when it is already in the wishlist. Duplicates are kept out of
            // the local list only.
            request.added.add(clothes.document.id);
            if (indexOf(wishlist, clothes.document.id) < 0) {
                wishlist.add(clothes);
            }
        }
        sendWishlist(request);
    }

    public static void removeFromWishlist(ArrayList<Clothes> items) {
        SetWishlistRequest request = new SetWishlistRequest();
        ArrayList<Clothes> wishlist = getWishlistItems();
        for (Clothes clothes : items) {
            request.removed.add(clothes.document.id);
            // Found by document id, so a different Clothes object for the same item is still
            // removed.
            int index = indexOf(wishlist, clothes.document.id);
            if (index >= 0) {
                wishlist.remove(index);
            }
        }
        sendWishlist(request);
    }

    private static void sendWishlist(SetWishlistRequest request) {
        // The request is sent and its reply ignored. The notifications go out right away, so
        // panels redraw from the local list before the server answers.
        NetworkManager.getInstance().sendRequest(request, (response, error) -> {
        });
        NotificationCenter.getInstance().postNotification(NotificationCenter.guestListChanged, Session.getUserId());
        NotificationCenter.getInstance().postNotification(NotificationCenter.wishlistUpdated);
    }

    /**
     * The user's wishlist as last loaded; the list itself, empty until then.
     */
    public static ArrayList<Clothes> getGuestList(int userId) {
        ArrayList<Clothes> list = wishlists.get(userId);
        if (list == null) {
            list = new ArrayList<>();
            // The new empty list is stored, so later loads fill this same object and a list handed
            // out earlier stays current.
            wishlists.put(userId, list);
        }
        return list;
    }

    public static void loadGuestList(int userId) {
        GetWishlistRequest request = new GetWishlistRequest();
        request.peer = UserRepository.getInputUser(userId);
        NetworkManager.getInstance().sendRequest(request, (response, error) -> {
            if (error != null || !(response instanceof StoreClothesList)) {
                return;
            }
            AndroidUtilities.runOnUIThread(() -> {
                ArrayList<Clothes> list = getGuestList(userId);
                // Cleared and refilled in place rather than replaced, so lists already handed out
                // get the new items.
                list.clear();
                list.addAll(((StoreClothesList) response).items);
                NotificationCenter.getInstance().postNotification(NotificationCenter.guestListChanged, userId);
            });
        });
    }

    /**
     * Loads the gifts the user has been given. For the account itself, the ids not seen before
     * count as new.
     */
    public static void loadGifts(int userId) {
        GetUserGiftsRequest request = new GetUserGiftsRequest();
        request.user = UserRepository.getInputUser(userId);
        NetworkManager.getInstance().sendRequest(request, (response, error) -> {
            if (error != null || !(response instanceof StoreClothesList)) {
                return;
            }
            AndroidUtilities.runOnUIThread(() -> {
                ArrayList<Clothes> list = ((StoreClothesList) response).items;
                // New gifts are tracked for the current user only.
                if (userId == Session.getUserId()) {
                    ArrayList<Clothes> old = gifts.get(userId);
                    for (Clothes clothes : list) {
                        // old is null on the first load, so nothing counts as new then. Later,
                        // with old {1, 2} and a reply {1, 2, 3}, only 3 is added to giftIds.
                        if (old != null && indexOf(old, clothes.document.id) < 0) {
                            giftIds.add(clothes.document.id);
                        }
                    }
                }
                // Stores a copy of the reply's list, so the next load can compare against what was
                // shown.
                gifts.put(userId, new ArrayList<>(list));
                NotificationCenter.getInstance().postNotification(NotificationCenter.giftsChanged);
                NotificationCenter.getInstance().postNotification(NotificationCenter.giftsLocked, userId);
            });
        });
    }

    /**
     * Reloads the user's gifts after some were given.
     */
    public static void refreshGifts(int userId, boolean useCache, boolean notify) {
        // useCache and notify are not used; every call sends a fresh request, and its reply always
        // posts the gift notifications.
        loadGifts(userId);
    }

    /**
     * The gift with that item id the user has been given, or null.
     */
    public static Clothes findClothes(int userId, long id) {
        ArrayList<Clothes> list = gifts.get(userId);
        // Null also when the user's gifts were never loaded.
        if (list == null) {
            return null;
        }
        int index = indexOf(list, id);
        return index < 0 ? null : list.get(index);
    }

    /**
     * Whether the item is sold in some set of the catalog.
     */
    public static boolean isInCatalog(long id) {
        // Scans every set's items, so the cost grows with the size of the catalog.
        for (StoreClothesSet set : clothesSets) {
            if (indexOf(set.clothes, id) >= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Linear scan by document id; returns the first match, or -1 when the list is empty or has no
     * match.
     */
    private static int indexOf(ArrayList<Clothes> list, long id) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).document.id == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * RoomOpenActivity starts these once per process: the catalogs, the network, the settings. The
     * store keeps no catalog in storage and no settings: the catalog is loaded from the server here,
     * once per start with a login, so that the items the account holds have their slots before a
     * panel or the avatar shows them, and WardrobePanel reloads it when it opens. The network of a
     * stored login starts here as SessionManager.applyUser starts it at a login (which has done it
     * already): the user's topics and the first sync, which loads the dialogs whose first room
     * RoomOpenActivity opens.
     */
    public static void initCache() {
        if (Session.isLoggedIn()) {
            loadStoreData();
        }
    }

    public static void initNetwork() {
        ChatActivityLauncher launcher = ChatActivityLauncher.getInstance();
        // Runs only when dialogs are neither loaded nor loading, so topics and sync already
        // started at login are not started again.
        if (Session.isLoggedIn() && !launcher.dialogsLoaded && !launcher.loadingDialogs) {
            NetworkManager.getInstance().subscribeUserTopics(Session.sessionId);
            launcher.refreshChats();
        }
    }

    public static void initSettings() {
    }
}
