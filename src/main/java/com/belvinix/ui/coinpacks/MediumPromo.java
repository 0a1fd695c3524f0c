/*
 * Offer type that PromoBanner.setData labels as 5000 coins with a -70% badge.
 */
package com.belvinix.ui.coinpacks;

public final class MediumPromo extends PromoOffer {
    public MediumPromo(int coins, String price) {
        super(coins, price, null);
    }
}
