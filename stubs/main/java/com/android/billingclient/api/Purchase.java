// Stand-in for the Play billing library (not served here): a purchase, read from its original JSON.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Purchase {
	private final String mOriginalJson;
	private final String mSignature;
	private final JSONObject mJson;

	public Purchase(String originalJson, String signature) throws JSONException {
		mOriginalJson = originalJson;
		mSignature = signature;
		mJson = new JSONObject(originalJson);
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}

	public List<String> getSkus() {
		List<String> skus = new ArrayList<String>();
		JSONArray ids = mJson.optJSONArray("productIds");
		if (ids != null) {
			for (int i = 0; i < ids.length(); i++) {
				skus.add(ids.optString(i));
			}
		} else if (mJson.has("productId")) {
			skus.add(mJson.optString("productId"));
		}
		return skus;
	}

	public int getPurchaseState() {
		// Returns the JSON purchaseState as it stands, 0 when absent, unlike the Play billing
		// library, which gives PENDING for 4 and PURCHASED otherwise.
		return mJson.optInt("purchaseState", PurchaseState.UNSPECIFIED_STATE);
	}

	public String getPurchaseToken() {
		return mJson.optString("purchaseToken");
	}

	public int getQuantity() {
		return mJson.optInt("quantity", 1);
	}

	public long getPurchaseTime() {
		return mJson.optLong("purchaseTime");
	}

	public static final class PurchaseState {
		public static final int UNSPECIFIED_STATE = 0;
		public static final int PURCHASED = 1;
		public static final int PENDING = 2;
	}
}
