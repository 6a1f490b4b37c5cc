package com.android.billingclient.api;

/**
 * Stand-in for Google Play Billing's BillingClientStateListener.
 */
public interface BillingClientStateListener {
    void onBillingServiceDisconnected();

    void onBillingSetupFinished(BillingResult billingResult);
}
