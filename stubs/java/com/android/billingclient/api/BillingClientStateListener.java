/*
 * Stand-in for Google Play Billing's BillingClientStateListener (3.x API); see BillingClient.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingServiceDisconnected();
    void onBillingSetupFinished(BillingResult billingResult);
}
