/*
 * Stand-in for Google Play Billing's Purchase (3.x API); see BillingClient. Its purchases are made
 * only by a flow a test has set to pay; they carry no signature.
 */
package com.android.billingclient.api;

import java.util.List;
import java.util.Objects;

public class Purchase {

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    public static class PurchasesResult {
        private final int responseCode;
        private final List<Purchase> purchasesList;

        PurchasesResult(int responseCode, List<Purchase> purchasesList) {
            this.responseCode = responseCode;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }

    private final String sku;
    private final String purchaseToken;
    private final String orderId;
    private final long purchaseTime;
    private final String developerPayload;

    Purchase(String sku, String purchaseToken, String orderId, long purchaseTime, String developerPayload) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
        this.orderId = orderId;
        this.purchaseTime = purchaseTime;
        this.developerPayload = developerPayload;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    /**
     * This is always empty, whereas the library gives the signature Google Play computed over the
     * original JSON.
     */
    public String getSignature() {
        return "";
    }

    public String getPackageName() {
        return "com.belvinix.avatar.chat";
    }

    /**
     * This is always PURCHASED, whereas the library can also report PENDING.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public String getOriginalJson() {
        return "{\"orderId\":\"" + orderId + "\",\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + purchaseToken + "\"}";
    }

    /**
     * This is always false, whereas the library reports true once the purchase has been
     * acknowledged.
     */
    public boolean isAcknowledged() {
        return false;
    }

    public boolean isAutoRenewing() {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Purchase && Objects.equals(purchaseToken, ((Purchase) o).purchaseToken);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(purchaseToken);
    }
}
