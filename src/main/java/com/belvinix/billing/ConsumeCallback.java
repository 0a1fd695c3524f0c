/*
 * Completes a purchase that was already acknowledged: once Google Play confirms consumption, it
 * reports the purchase details with code 0 to the listener currently registered on the billing
 * object.
 */
package com.belvinix.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;

import java.lang.ref.WeakReference;

final class ConsumeCallback implements ConsumeResponseListener {

    final Purchase purchase;
    final GooglePlayBilling billing;

    ConsumeCallback(Purchase purchase, GooglePlayBilling billing) {
        this.purchase = purchase;
        this.billing = billing;
    }

    @Override
    public final void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        // A failed consume is not reported, so the listener gets no result for this purchase.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // The listener is read at completion time, so it is whichever one purchase()
            // registered last, or none.
            WeakReference<PurchaseCallback> listenerRef = GooglePlayBilling.getListenerRef(billing);
            if (listenerRef != null) {
                PurchaseCallback listener = listenerRef.get();
                if (listener != null) {
                    listener.onResult(GooglePlayBilling.buildPurchaseResult(billing, purchase),
                            new BillingResponse(0, "Ok"));
                }
            }
        }
    }
}
