/*
 * Receives a purchase's details, or null, with its billing response.
 */
package com.belvinix.billing;

public interface PurchaseCallback {

    void onResult(PurchaseDetails purchaseData, BillingResponse result);

}
