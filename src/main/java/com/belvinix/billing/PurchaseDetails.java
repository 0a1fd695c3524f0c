/*
 * Gives each purchase field of Purchase2 a plain setter, so the billing code can fill a record
 * field by field as it reads a store purchase, plus reset to wipe it. Nothing checks the values:
 * null strings, zero times and any state number pass through as given.
 */
package com.belvinix.billing;

/**
 * A Purchase2 filled from a Play Billing purchase by GooglePlayBilling.
 */
public class PurchaseDetails extends Purchase2 {

    /**
     * Sets every field back to its Java default (null, 0 or false), so a reused instance carries
     * nothing from the last purchase. A field added to Purchase2 must be added here too.
     */
    public void reset() {
        orderId = null;
        packageName = null;
        sku = null;
        purchaseTime = 0;
        purchaseState = 0;
        purchaseToken = null;
        originalJson = null;
        developerPayload = null;
        signature = null;
        autoRenewing = false;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setPurchaseTime(long purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public void setPurchaseState(int purchaseState) {
        this.purchaseState = purchaseState;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public void setOriginalJson(String originalJson) {
        this.originalJson = originalJson;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setAutoRenewing(boolean autoRenewing) {
        this.autoRenewing = autoRenewing;
    }
}
