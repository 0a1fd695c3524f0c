/*
 * Wraps an expiry time and a price as a PromoOffer, passing null as its third constructor
 * argument.
 */
package com.belvinix.ui.coinpacks;

public final class Coins10000Offer extends PromoOffer {
    public Coins10000Offer(int ttl, String price) {
        super(ttl, price, null);
    }
}
