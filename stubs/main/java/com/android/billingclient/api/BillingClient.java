/*
 * Stand-in for the Play billing library, which the registries here do not serve.
 * A store that answers unpaid: it connects, owns nothing, takes no payment and sells only the
 * products listed in storeProducts, which stays empty unless a test fills it.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

	public static final Map<String, SkuDetails> storeProducts = new LinkedHashMap<String, SkuDetails>();

	private final PurchasesUpdatedListener mListener;

	private BillingClient(PurchasesUpdatedListener listener) {
		mListener = listener;
	}

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	public void startConnection(BillingClientStateListener listener) {
		// Calls back OK at once on the calling thread, whereas the Play library connects to its
		// service and answers later.
		listener.onBillingSetupFinished(ok());
	}

	public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
		List<SkuDetails> found = new ArrayList<SkuDetails>();
		for (String sku : params.getSkusList()) {
			if (storeProducts.containsKey(sku)) {
				found.add(storeProducts.get(sku));
			}
		}
		listener.onSkuDetailsResponse(ok(), found);
	}

	public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
		// Always an empty list, where Play returns the purchases the user owns.
		listener.onQueryPurchasesResponse(ok(), new ArrayList<Purchase>());
	}

	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		// Reports a user cancel with null purchases at once, where Play opens its purchase screen.
		BillingResult canceled = new BillingResult(BillingResponseCode.USER_CANCELED, "no payment taken");
		mListener.onPurchasesUpdated(canceled, null);
		return canceled;
	}

	public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
		listener.onConsumeResponse(ok(), params.getPurchaseToken());
	}

	private static BillingResult ok() {
		return new BillingResult(BillingResponseCode.OK, "");
	}

	public static final class SkuType {
		public static final String INAPP = "inapp";
	}

	public static final class BillingResponseCode {
		public static final int OK = 0;
		public static final int USER_CANCELED = 1;
	}

	public static class Builder {
		private PurchasesUpdatedListener mListener;

		public Builder setListener(PurchasesUpdatedListener listener) {
			mListener = listener;
			return this;
		}

		public Builder enablePendingPurchases() {
			return this;
		}

		public BillingClient build() {
			return new BillingClient(mListener);
		}
	}
}
