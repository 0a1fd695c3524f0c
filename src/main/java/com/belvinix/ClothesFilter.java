/*
 * Two independent tests on an item's document id through AppInitializer: whether the catalog lists
 * it, and whether a record of it is found for the session user.
 */
package com.belvinix;

import com.belvinix.schema.Clothes;
import com.belvinix.wallet.AppInitializer;

/**
 * Sorts the account's items into gifts and the rest for the wardrobe's gift lists.
 */
public class ClothesFilter {

    /**
     * An item the store does not sell (any more): it can only have been given.
     */
    public static boolean isLimited(Clothes clothes) {
        // Depends only on the catalog, not on who holds the item.
        return !AppInitializer.isInCatalog(clothes.document.id);
    }

    /**
     * An item someone gave the account.
     */
    public static boolean isEvent(Clothes clothes) {
        // Uses Session.getUserId, not getClientUserId as ChatRules does. Any record found counts.
        return AppInitializer.findClothes(Session.getUserId(), clothes.document.id) != null;
    }
}
