// Stand-in for the Play billing library (not served here): which skus to look up.
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {
	private List<String> mSkusList;

	public static Builder newBuilder() {
		return new Builder();
	}

	public List<String> getSkusList() {
		return mSkusList;
	}

	public static class Builder {
		private final SkuDetailsParams mParams = new SkuDetailsParams();

		public Builder setSkusList(List<String> skusList) {
			mParams.mSkusList = skusList;
			return this;
		}

		// one sku type is sold here (in-app), so the type is not kept
		public Builder setType(String type) {
			return this;
		}

		public SkuDetailsParams build() {
			return mParams;
		}
	}
}
