// Stand-in for the Play billing library (not served here): a response code and a debug message.
package com.android.billingclient.api;

public class BillingResult {
	private final int mResponseCode;
	private final String mDebugMessage;

	public BillingResult(int responseCode, String debugMessage) {
		mResponseCode = responseCode;
		mDebugMessage = debugMessage;
	}

	public int getResponseCode() {
		return mResponseCode;
	}

	public String getDebugMessage() {
		return mDebugMessage;
	}
}
