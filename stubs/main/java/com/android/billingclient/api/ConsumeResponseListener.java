package com.android.billingclient.api;

/** Stand-in for the Play billing library (not served here). */
public interface ConsumeResponseListener {
	void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
