package com.android.billingclient.api;

import java.util.List;

/** Stand-in for the Play billing library (not served here). */
public interface PurchasesUpdatedListener {
	void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
