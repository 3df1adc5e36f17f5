// Stand-in for the Play billing library (not served here): a product's details, read from its JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
	private final JSONObject mJson;

	public SkuDetails(String json) throws JSONException {
		mJson = new JSONObject(json);
	}

	public String getSku() {
		return mJson.optString("productId");
	}

	public long getPriceAmountMicros() {
		return mJson.optLong("price_amount_micros");
	}

	public String getPriceCurrencyCode() {
		return mJson.optString("price_currency_code");
	}
}
