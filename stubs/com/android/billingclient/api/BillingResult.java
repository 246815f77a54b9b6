/*
 * Stand-in for Google Play Billing (its service is the Play Store, which cannot run here): the
 * called members only. There is no store on this device, so every call answers
 * BILLING_UNAVAILABLE and nothing is ever paid.
 */
package com.android.billingclient.api;

public final class BillingResult {
    private final int responseCode;
    private final String debugMessage;

    BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }
}
