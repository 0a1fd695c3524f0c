/*
 * Stand-in for Google Play Billing's BillingClient (com.android.billingclient:billing, 3.x API),
 * which no registry here serves. Only the members the app calls are here. It talks to no store:
 * every purchase flow ends as cancelled by the user (nothing is paid), unless a test's own call
 * to setPays(true) makes the next flows end as paid. Listeners are called on the main thread, as
 * the library does.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    public static final class FeatureType {
        public static final String IN_APP_ITEMS_ON_VR = "inAppItemsOnVr";
    }

    private static volatile boolean pays;
    private static int lastOrder;

    /**
     * For tests only: true makes the following purchase flows end as paid, false (the default) as
     * cancelled.
     */
    public static void setPays(boolean value) {
        pays = value;
    }

    /**
     * The context is ignored here; the library keeps it to bind to the Play service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * This builds even with a null listener or without enablePendingPurchases, whereas the 3.x
         * library's build throws in either case.
         */
        public BillingClient build() {
            return new StandIn(listener);
        }
    }

    public abstract boolean isReady();

    public abstract void startConnection(BillingClientStateListener listener);

    public abstract void endConnection();

    public abstract void consumeAsync(ConsumeParams params, ConsumeResponseListener listener);

    public abstract Purchase.PurchasesResult queryPurchases(String skuType);

    public abstract void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener);

    public abstract BillingResult launchBillingFlow(Activity activity, BillingFlowParams params);

    public abstract BillingResult isFeatureSupported(String feature);

    private static final class StandIn extends BillingClient {
        private final Handler main = new Handler(Looper.getMainLooper());
        private final PurchasesUpdatedListener listener;
        /** Paid purchases not consumed yet. */
        private final List<Purchase> owned = new ArrayList<>();
        private boolean ready;

        StandIn(PurchasesUpdatedListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean isReady() {
            return ready;
        }

        @Override
        public void startConnection(BillingClientStateListener stateListener) {
            ready = true;
            main.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
        }

        @Override
        public void endConnection() {
            ready = false;
        }

        @Override
        public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
            synchronized (owned) {
                owned.removeIf(purchase -> purchase.getPurchaseToken().equals(params.getPurchaseToken()));
            }
            main.post(() -> consumeListener.onConsumeResponse(new BillingResult(BillingResponseCode.OK, ""), params.getPurchaseToken()));
        }

        @Override
        public Purchase.PurchasesResult queryPurchases(String skuType) {
            synchronized (owned) {
                return new Purchase.PurchasesResult(BillingResponseCode.OK, new ArrayList<>(owned));
            }
        }

        /** Knows every SKU asked for; it has no prices, so each is "n/a". */
        @Override
        public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
            List<SkuDetails> details = new ArrayList<>();
            for (String sku : params.getSkusList()) {
                details.add(new SkuDetails(sku, "n/a"));
            }
            main.post(() -> detailsListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details));
        }

        @Override
        public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
            // No purchase screen is shown and the activity is unused, whereas the library opens
            // Google Play's purchase dialog over it.
            if (!pays) {
                main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "User cancelled"), null));
                return new BillingResult(BillingResponseCode.OK, "");
            }
            int order;
            synchronized (BillingClient.class) {
                order = ++lastOrder;
            }
            Purchase purchase = new Purchase(params.getSkuDetails().getSku(), "standin-token-" + order + "-" + System.nanoTime(), "standin-order-" + order,
                    System.currentTimeMillis(), params.getObfuscatedAccountId());
            synchronized (owned) {
                owned.add(purchase);
            }
            main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), Collections.singletonList(purchase)));
            return new BillingResult(BillingResponseCode.OK, "");
        }

        /** In-app items are supported. */
        @Override
        public BillingResult isFeatureSupported(String feature) {
            return new BillingResult(BillingResponseCode.OK, "");
        }
    }
}
