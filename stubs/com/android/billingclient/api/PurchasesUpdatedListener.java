package com.android.billingclient.api;

import java.util.List;

/** Stand-in for Play Billing's listener that gets the end of each billing flow. */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
