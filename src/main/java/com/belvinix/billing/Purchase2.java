/*
 * Holds a purchase's store fields as protected state with no accessors of its own, so they are set
 * through subclasses such as PurchaseDetails.
 */
package com.belvinix.billing;

/**
 * What a completed store purchase carried, as reported to the purchase's caller.
 */
public class Purchase2 {
    protected String orderId;
    protected String packageName;
    protected String sku;
    protected long purchaseTime;
    protected int purchaseState;
    protected String purchaseToken;
    protected String originalJson;
    protected String developerPayload;
    protected String signature;
    protected boolean autoRenewing;
}
