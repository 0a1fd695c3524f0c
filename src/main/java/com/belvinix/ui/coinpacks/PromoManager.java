/*
 * Runs a fixed chain of three timed coin promotions (the 1000, 5000 and 10000 coin packs) by
 * storing each one's expiry, in server-time seconds, in the promotion prefs. getOrStartOffer moves
 * along the chain and writes a new expiry only once the previous offer has run out, while
 * getActiveOffer only reads the stored expiries. clearOfferTimers erases all three so the chain
 * begins again from the first offer. Prices come from the billing prefs, with fixed fallback
 * strings. A separate flag records whether the panel was hidden, and clearing the timers leaves
 * that flag alone.
 */
package com.belvinix.ui.coinpacks;

import com.belvinix.prefs.PrefsLocator;
import com.belvinix.prefs.PrefsStore;
import com.belvinix.schema.NetworkManager;

public final class PromoManager {
    /**
     * Single shared instance; the offer methods also look up prices through it.
     */
    public static final PromoManager INSTANCE = new PromoManager();

    private PromoManager() {
    }

    // Starts the next offer in line (12 hours of server time each) when it has never run.
    public final PromoOffer getOrStartOffer() {
        // Expiries are compared with server time, so changing the device clock does not move them.
        int serverTime = NetworkManager.getInstance().getServerTime();
        PrefsStore promotionPrefs = PrefsLocator.promotionPrefs();
        int ttl1000 = promotionPrefs.getInt("PROMO_COINS_1000_TTL_v9", -1);
        // -1 is the read default, so it means this offer has never been started.
        if (ttl1000 == -1) {
            // 43200 s is 12 hours, so a server time of 1000000 stores an expiry of 1043200.
            int expiry = serverTime + 43200;
            promotionPrefs.putInt("PROMO_COINS_1000_TTL_v9", expiry);
            // The expiry is committed before returning, so the next call finds a running timer
            // instead of starting the offer again.
            promotionPrefs.commit();
            return new SmallPromo(expiry, INSTANCE.getPriceForSku("coins_pack_6"));
        } else if (ttl1000 > serverTime) {
            return new SmallPromo(ttl1000, INSTANCE.getPriceForSku("coins_pack_6"));
        } else {
            // Reached only after the first offer has expired, which keeps the three offers
            // strictly in sequence.
            int ttl5000 = promotionPrefs.getInt("PROMO_COINS_5000_TTL_v9", -1);
            if (ttl5000 == -1) {
                int expiry = serverTime + 43200;
                promotionPrefs.putInt("PROMO_COINS_5000_TTL_v9", expiry);
                promotionPrefs.commit();
                return new MediumPromo(expiry, INSTANCE.getPriceForSku("coins_pack_4"));
            } else if (ttl5000 > serverTime) {
                return new MediumPromo(ttl5000, INSTANCE.getPriceForSku("coins_pack_4"));
            } else {
                int ttl10000 = promotionPrefs.getInt("PROMO_COINS_10000_TTL_v9", -1);
                if (ttl10000 == -1) {
                    int expiry = serverTime + 43200;
                    promotionPrefs.putInt("PROMO_COINS_10000_TTL_v9", expiry);
                    promotionPrefs.commit();
                    return new Coins10000Offer(expiry, INSTANCE.getPriceForSku("coins_pack_5"));
                } else if (ttl10000 > serverTime) {
                    return new Coins10000Offer(ttl10000, INSTANCE.getPriceForSku("coins_pack_5"));
                } else {
                    // Once all three offers have expired, no offer is returned until
                    // clearOfferTimers removes the stored expiries.
                    return null;
                }
            }
        }
    }

    /**
     * Returns the price saved under "price_" plus the SKU, or a fixed fallback string if none is
     * saved; an unknown SKU falls back to "n/a".
     */
    public final String getPriceForSku(String sku) {
        String defaultPrice;
        switch (sku) {
            case "coins_pack_1":
                defaultPrice = "1,99";
                break;
            case "coins_pack_2":
                defaultPrice = "9,99";
                break;
            case "coins_pack_3":
                defaultPrice = "16,99";
                break;
            case "coins_pack_4":
                defaultPrice = "2,99";
                break;
            case "coins_pack_5":
                defaultPrice = "4,99";
                break;
            case "coins_pack_6":
                defaultPrice = "0,99";
                break;
            default:
                defaultPrice = "n/a";
                break;
        }
        String price = PrefsLocator.billingPrefs().getString("price_" + sku, defaultPrice);
        return price;
    }

    /**
     * Unlike getOrStartOffer, this never writes, so it returns null before the first offer has
     * been started. It returns the first offer in chain order whose expiry is still ahead of
     * server time.
     */
    public final PromoOffer getActiveOffer() {
        int serverTime = NetworkManager.getInstance().getServerTime();
        PrefsStore promotionPrefs = PrefsLocator.promotionPrefs();
        int ttl1000 = promotionPrefs.getInt("PROMO_COINS_1000_TTL_v9", -1);
        if (ttl1000 > serverTime) {
            return new SmallPromo(ttl1000, INSTANCE.getPriceForSku("coins_pack_6"));
        }
        int ttl5000 = promotionPrefs.getInt("PROMO_COINS_5000_TTL_v9", -1);
        if (ttl5000 > serverTime) {
            return new MediumPromo(ttl5000, INSTANCE.getPriceForSku("coins_pack_4"));
        }
        int ttl10000 = promotionPrefs.getInt("PROMO_COINS_10000_TTL_v9", -1);
        if (ttl10000 > serverTime) {
            return new Coins10000Offer(ttl10000, INSTANCE.getPriceForSku("coins_pack_5"));
        }
        return null;
    }

    public final void hidePanel() {
        PrefsStore promotionPrefs = PrefsLocator.promotionPrefs();
        promotionPrefs.putBoolean("PROMO_COINS_PANEL_HIDDEN_v9", true);
        promotionPrefs.commit();
    }

    public final boolean isPanelHidden() {
        return PrefsLocator.promotionPrefs().getBoolean("PROMO_COINS_PANEL_HIDDEN_v9", false);
    }

    /**
     * Afterwards, the next getOrStartOffer call starts the 1000-coin offer again with a fresh
     * 12-hour expiry.
     */
    public final void clearOfferTimers() {
        PrefsStore promotionPrefs = PrefsLocator.promotionPrefs();
        promotionPrefs.remove("PROMO_COINS_1000_TTL_v9");
        promotionPrefs.remove("PROMO_COINS_5000_TTL_v9");
        promotionPrefs.remove("PROMO_COINS_10000_TTL_v9");
        promotionPrefs.commit();
    }
}
