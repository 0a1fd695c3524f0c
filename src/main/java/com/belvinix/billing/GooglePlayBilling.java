/*
 * Drives Google Play in-app purchases for the coin packs. The constructor connects, and each
 * successful setup loads owned purchases and caches prices on a background thread. purchase()
 * stores the caller's callback weakly, looks up the product and opens the Play purchase screen;
 * results come back through the PurchasesUpdatedListener into processPurchases. There,
 * acknowledged purchases are consumed directly through ConsumeCallback, while others are checked
 * locally, verified by the server and consumed through VerifiedPurchaseHandler. Outcomes go to
 * whichever callback the latest purchase() stored, with codes 0 ok, 1 lookup failed, 2 verify
 * failed and 4 cancelled.
 */
package com.belvinix.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.belvinix.BuildFlags;
import com.belvinix.Session;
import com.belvinix.schema.NetworkManager;
import com.belvinix.schema.ProfileInfo;
import com.belvinix.schema.SetInAppBillingTransactionRequest;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class GooglePlayBilling implements BillingService {

    private final BillingClient billingClient;
    /**
     * Held weakly so this object does not keep the activity alive; purchase() silently does
     * nothing once it is gone.
     */
    private final WeakReference<Activity> activityRef;

    /**
     * Set by each purchase() call and read by every result path; it is null until the first
     * purchase, so results of the startup queries are dropped until then.
     */
    private WeakReference<PurchaseCallback> listenerRef;

    public GooglePlayBilling(final Activity activity) {
        activityRef = new WeakReference<>(activity);

        // Only OK, USER_CANCELED and SERVICE_DISCONNECTED are acted on; any other code reaches no
        // callback.
        PurchasesUpdatedListener listener = (billingResult, purchases) -> {
            switch (billingResult.getResponseCode()) {
                case BillingClient.BillingResponseCode.OK: {
                    if (purchases != null) {
                        // Copying into a HashSet drops duplicate entries before each purchase is
                        // handled.
                        processPurchases(new HashSet<>(purchases));
                    }
                    break;
                }
                case BillingClient.BillingResponseCode.USER_CANCELED: {
                    if (listenerRef != null) {
                        PurchaseCallback callback = listenerRef.get();
                        if (callback != null) {
                            callback.onResult(null, new BillingResponse(4, "Cancelled"));
                        }
                    }
                    break;
                }
                case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                    // Besides the constructor this is the only reconnect path, because
                    // onBillingServiceDisconnected below is empty.
                    connect();
                    break;
                default:
                    break;
            }
        };

        billingClient = BillingClient
                .newBuilder(activity.getApplicationContext())
                .setListener(listener)
                .enablePendingPurchases()
                .build();

        connect();
    }

    /**
     * These static accessors let the package's callback classes reach private state and the
     * conversion helper.
     */
    public static WeakReference<PurchaseCallback> getListenerRef(GooglePlayBilling billing) {
        return billing.listenerRef;
    }

    public static BillingClient getBillingClient(GooglePlayBilling billing) {
        return billing.billingClient;
    }

    public static PurchaseDetails buildPurchaseResult(GooglePlayBilling billing, Purchase purchase) {
        return billing.toPurchaseResult(purchase);
    }

    private void connect() {

        // Skipping when already ready avoids starting a second connection.
        if (billingClient.isReady()) {
            return;
        }

        billingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingServiceDisconnected() {
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // A failed setup is not retried here, so purchases and prices stay unloaded until
                // a later connect() succeeds.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    return;
                }

                // Owned purchases and prices are loaded on a background thread
                new Thread(() -> {
                    queryInAppPurchases();
                    querySkuPrices();
                }).start();
            }
        });
    }

    private void processPurchases(Set<? extends Purchase> purchases) {

        // Each purchase is handled independently, so one batch can produce several callback
        // results.
        for (Purchase purchase : purchases) {
            // An acknowledged purchase is consumed without server verification; unacknowledged
            // ones must pass isValidPurchase and then the server check.
            if (purchase.isAcknowledged()) {
                ConsumeParams consumeParams = ConsumeParams
                        .newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

                billingClient.consumeAsync(consumeParams, new ConsumeCallback(purchase, this));
            } else {
                if (isValidPurchase(purchase)) {
                    verifyPurchase(purchase, new VerifiedPurchaseHandler(purchase,
                            this));
                } else {
                    // For example, a purchase whose state is PENDING fails isValidPurchase and is
                    // reported here as code 2.
                    if (listenerRef != null) {
                        PurchaseCallback listener = listenerRef.get();
                        if (listener != null) {
                            listener.onResult(null, new BillingResponse(2, "Verify failed"));
                        }
                    }
                }
            }
        }
    }

    /**
     * PurchaseVerifyCallback invokes the callback on the UI thread with the server's verdict.
     */
    private void verifyPurchase(Purchase purchase, Function1<? super Boolean, Unit> callback) {

        SetInAppBillingTransactionRequest verifyRequest =
                new SetInAppBillingTransactionRequest();
        ProfileInfo transaction = new ProfileInfo();

        // ProfileInfo's six wire fields, in order, carry the order id, SKU, time, payload, token and signature.
        transaction.firstName = purchase.getOrderId();
        transaction.lastName = purchase.getSku();
        transaction.accessHash = purchase.getPurchaseTime();
        transaction.username = purchase.getDeveloperPayload();
        transaction.bio = purchase.getPurchaseToken();
        transaction.photoUrl = purchase.getSignature();
        verifyRequest.transaction = transaction;

        NetworkManager.getInstance().sendRequest(verifyRequest,
                new PurchaseVerifyCallback(callback, purchase));
    }

    private void queryInAppPurchases() {

        // queryPurchases is synchronous, which is why connect() runs this on a background thread;
        // it returns owned items of the in-app type.
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if (purchasesResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            return;
        }

        Set<Purchase> purchasesSet = new HashSet<>();
        List<Purchase> purchasesList = purchasesResult.getPurchasesList();
        // A null list becomes an empty set, so processPurchases then does nothing.
        if (purchasesList != null) {
            purchasesSet.addAll(purchasesList);
        }

        processPurchases(purchasesSet);
    }

    private void querySkuPrices() {

        // SkuPriceLoader writes the prices of these six products to preferences; this list does
        // not limit what purchase() may buy.
        String[] skus = new String[]{
                "coins_pack_1", "coins_pack_2", "coins_pack_3",
                "coins_pack_6", "coins_pack_4", "coins_pack_5"
        };

        SkuDetailsParams params =
                SkuDetailsParams
                        .newBuilder()
                        .setType(BillingClient.SkuType.INAPP)
                        .setSkusList(Arrays.asList(skus))
                        .build();

        billingClient.querySkuDetailsAsync(params, SkuPriceLoader.instance);
    }

    @Override
    public void purchase(PurchaseOrder order, PurchaseCallback listener) {
        // Replacing the reference means an earlier purchase's pending results now go to this
        // listener.
        this.listenerRef = new WeakReference<>(listener);

        String sku = order.sku;
        // Test builds substitute the Play test product, which isValidPurchase and
        // PurchaseVerifyCallback also accept.
        if (BuildFlags.TEST_BILLING) {
            sku = "android.test.purchased";
        }

        List<String> skuList = new ArrayList<>();
        skuList.add(sku);
        SkuDetailsParams.Builder querySkuDetailsParams = SkuDetailsParams.newBuilder();
        querySkuDetailsParams
                .setSkusList(skuList)
                .setType(BillingClient.SkuType.INAPP);

        billingClient.querySkuDetailsAsync(querySkuDetailsParams.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public final void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetails) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            if (skuDetails != null) {
                                // If the lookup succeeds but returns no product, or the activity
                                // is gone, the listener receives no result.
                                SkuDetails skuDetail = skuDetails.isEmpty() ? null : skuDetails.get(0);
                                if (skuDetail != null) {
                                    // The account id passed to Play is the current session user id
                                    // as a decimal string.
                                    BillingFlowParams flowParams = BillingFlowParams
                                            .newBuilder()
                                            .setObfuscatedAccountId(String.valueOf(Session.getUserId()))
                                            .setSkuDetails(skuDetail)
                                            .build();

                                    Activity activity = activityRef.get();
                                    if (activity != null) {
                                        // The outcome of the purchase screen arrives later through
                                        // the PurchasesUpdatedListener, not through this call's
                                        // return value.
                                        billingClient.launchBillingFlow(activity, flowParams);
                                    }
                                }
                            }
                        } else {
                            if (listenerRef != null) {
                                PurchaseCallback listener = listenerRef.get();
                                if (listener != null) {
                                    // A failed lookup is reported as code 1 with Play's debug
                                    // message.
                                    listener.onResult(null, new BillingResponse(
                                            1, billingResult.getDebugMessage()));
                                }
                            }
                        }
                    }
                });
    }

    @Override
    public boolean isVrSupported() {
        BillingResult response =
                billingClient.isFeatureSupported(BillingClient.FeatureType.IN_APP_ITEMS_ON_VR);
        // Any response other than OK, including a disconnected client, counts as unsupported.
        return response.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    public void disconnect() {

        // Only a ready client is ended; one still connecting is left alone.
        if (!billingClient.isReady()) {
            return;
        }

        billingClient.endConnection();
    }

    private PurchaseDetails toPurchaseResult(Purchase purchase) {
        PurchaseDetails purchaseResult = new PurchaseDetails();
        purchaseResult.reset();

        purchaseResult.setOrderId(purchase.getOrderId());
        purchaseResult.setPackageName(purchase.getPackageName());
        purchaseResult.setSku(purchase.getSku());
        purchaseResult.setPurchaseTime(purchase.getPurchaseTime());
        purchaseResult.setPurchaseState(purchase.getPurchaseState());
        purchaseResult.setPurchaseToken(purchase.getPurchaseToken());
        purchaseResult.setOriginalJson(purchase.getOriginalJson());
        purchaseResult.setDeveloperPayload(purchase.getDeveloperPayload());
        purchaseResult.setSignature(purchase.getSignature());

        purchaseResult.setAutoRenewing(purchase.isAutoRenewing());

        return purchaseResult;
    }

    private boolean isValidPurchase(Purchase purchase) {
        // For example, a purchased coins_pack_3 passes; android.test.purchased passes only when
        // TEST_BILLING is set; any other SKU or a state other than PURCHASED fails.
        return purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED &&
                (purchase.getSku().startsWith("coins_pack_")
                        || (BuildFlags.TEST_BILLING && "android.test.purchased".equals(purchase.getSku())));
    }
}
