/*
 * Stand-in for Google Play Billing (its service is the Play Store, which cannot run here): the
 * called members only. There is no store on this device, so every call answers
 * BILLING_UNAVAILABLE and nothing is ever paid.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
