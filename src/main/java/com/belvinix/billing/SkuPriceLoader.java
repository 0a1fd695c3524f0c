/*
 * Caches the price string of each returned product in the billing preferences under price_ plus
 * the SKU, shared as one instance.
 */
package com.belvinix.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.belvinix.prefs.PrefsLocator;
import com.belvinix.prefs.PrefsStore;

import java.util.List;

final class SkuPriceLoader implements SkuDetailsResponseListener {

    public static final SkuPriceLoader instance = new SkuPriceLoader();

    @Override
    public final void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetails) {
        // On a failed response nothing is written, so previously cached prices stay.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            PrefsStore prefs = PrefsLocator.billingPrefs();
            if (skuDetails != null) {
                for (SkuDetails skuDetail : skuDetails) {
                    // For example, details for coins_pack_2 are stored under the key
                    // price_coins_pack_2, overwriting any earlier price.
                    prefs.putString("price_" + skuDetail.getSku(),
                            skuDetail.getPrice());
                }
            }
            prefs.commit();
        }
    }
}
