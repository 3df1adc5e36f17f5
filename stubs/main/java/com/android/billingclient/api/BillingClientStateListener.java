package com.android.billingclient.api;

/** Stand-in for the Play billing library (not served here). */
public interface BillingClientStateListener {
	void onBillingSetupFinished(BillingResult billingResult);
	void onBillingServiceDisconnected();
}
