/*
 * Wraps a BillingService for callers: it keeps the purchase callback reachable, clears the
 * purchase data on failure, and raises an unavailable notice for result code 3.
 */
package com.belvinix.billing;

public class PurchaseFlow {

    private final BillingService billing;
    private UnavailableListener unavailableListener;
    /** The purchase's result handler: the billing service holds it only weakly. */
    private PurchaseCallback pendingCallback;

    public PurchaseFlow(BillingService service) {
        this.billing = service;
    }

    public boolean isSupported() {
        return billing.isVrSupported();
    }

    public void startPurchase(PurchaseOrder order, PurchaseCallback callback) {

        // Each call replaces the stored callback; holding it in a field is what keeps the weakly
        // referenced wrapper alive until a result arrives.
        pendingCallback = (PurchaseDetails purchaseData, BillingResponse result) -> {
            if (!result.isSuccess()) {
                purchaseData = null;
                if (result.getCode() == 3) {
                    if (unavailableListener != null) {
                        unavailableListener.onUnavailable();
                    }
                }
            }
            callback.onResult(purchaseData, result);
        };
        billing.purchase(order, pendingCallback);
    }

    public void setUnavailableListener(UnavailableListener listener) {
        this.unavailableListener = listener;
    }

    public interface UnavailableListener {
        void onUnavailable();
    }
}
