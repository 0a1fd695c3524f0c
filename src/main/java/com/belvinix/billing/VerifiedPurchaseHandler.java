/*
 * Acts as the Kotlin one-argument function that receives the verification outcome for a purchase
 * not yet acknowledged. A verified purchase is consumed and, once consumption succeeds, its
 * details are sent with code 0 to the billing object's current listener; a rejected one is
 * reported as code 2. A consume failure produces no report.
 */
package com.belvinix.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import java.lang.ref.WeakReference;

final class VerifiedPurchaseHandler extends Lambda implements Function1 {

    final Purchase purchase;
    final GooglePlayBilling billing;

    VerifiedPurchaseHandler(Purchase purchase, GooglePlayBilling billing) {
        // Passing 1 declares the lambda's arity to the Kotlin runtime, matching Function1.
        super(1);
        this.purchase = purchase;
        this.billing = billing;
    }

    public final void onVerificationResult(boolean verified) {
        if (verified) {
            ConsumeParams params = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken()).build();
            GooglePlayBilling.getBillingClient(billing).consumeAsync(params,
                    new ConsumeResponseListener() {
                        @Override
                        public final void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                // The listener is looked up when the consume completes, not when
                                // verification started, so a newer purchase() call's listener
                                // receives this result.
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
                    });
        } else {
            // With no live listener, for example after the caller was collected, the rejection is
            // dropped.
            WeakReference<PurchaseCallback> listenerRef = GooglePlayBilling.getListenerRef(billing);
            if (listenerRef != null) {
                PurchaseCallback listener =
                        listenerRef.get();
                if (listener != null) {
                    listener.onResult(null, new BillingResponse(2, "Verify failed"));
                }
            }
        }
    }

    @Override
    public Object invoke(Object value) {
        // The value arrives boxed from PurchaseVerifyCallback and is unboxed here; the returned
        // value is the Kotlin Unit singleton.
        onVerificationResult((Boolean) value);
        return Unit.INSTANCE;
    }
}
