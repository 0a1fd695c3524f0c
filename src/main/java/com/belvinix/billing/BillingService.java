/*
 * Abstracts buying a product and checking VR in-app item support.
 */
package com.belvinix.billing;

public interface BillingService {

    void purchase(PurchaseOrder order, PurchaseCallback listener);

    boolean isVrSupported();

}
