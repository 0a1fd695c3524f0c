/*
 * Base offer holding a coin count and a price string, set once at construction and read by
 * PromoBanner.setData.
 */
package com.belvinix.ui.coinpacks;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class PromoOffer {
    private final String price;
    private final int coins;

    private PromoOffer(int coins, String price) {
        this.coins = coins;
        this.price = price;
    }

    /**
     * The third argument is ignored; both subclasses shown pass null.
     */
    public PromoOffer(int i, String str, DefaultConstructorMarker defaultConstructorMarker) {
        this(i, str);
    }

    public final String getPrice() {
        return this.price;
    }

    public final int getCoins() {
        return this.coins;
    }
}
