/*
 * Offer type that PromoBanner.setData labels as 1000 coins with a -50% badge.
 */
package com.belvinix.ui.coinpacks;

public final class SmallPromo extends PromoOffer {
    public SmallPromo(int coins, String price) {
        super(coins, price, null);
    }
}
