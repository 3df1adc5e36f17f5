/*
 * Checks the billing manager against a BillingClient whose store sells only what
 * BillingClient.storeProducts lists. The game's key must be set before initStoreKit, and known
 * products are kept as details. Purchases reach the engine as recorded native calls once the GL
 * thread drains, and each paid purchase is posted to a LocalServer acting as receipt checker. The
 * static product table and key are filled before each test and reset after it, since static state
 * would otherwise carry into the next test.
 */
package com.bz.bige.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.bz.bige.BigeMain;
import com.bz.bige.LocalServer;
import com.bz.bige.Started;
import com.bz.engine.ShadowBigeJNI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BzStoreKitManagerAndroidTest {

	/**
	 * Prices are in millionths, so 120000000 micros is 120 JPY.
	 */
	private static final String GEM_JSON = "{\"productId\":\"gem\",\"price_amount_micros\":120000000,\"price_currency_code\":\"JPY\"}";

	private BigeMain main;
	private bzStoreKitManagerAndroid store;

	@Before
	public void start() throws Exception {
		BillingClient.storeProducts.put("gem", new SkuDetails(GEM_JSON));
		main = Started.main();
		store = (bzStoreKitManagerAndroid) main.getStoreKitManager();
	}

	@After
	public void forgetKeyAndProducts() {
		// Resets the static key to the text initStoreKit rejects, so the first check in the next
		// test still sees a throw.
		bzStoreKitManagerAndroid.setPublicyKey("CONSTRUCT_YOUR_KEY_AND_PLACE_IT_HERE");
		BillingClient.storeProducts.clear();
	}

	/** As the game does: gives its key, then the engine starts the store. */
	private void initStore() {
		bzStoreKitManagerAndroid.setPublicyKey("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA-game-key");
		store.initStoreKit();
	}

	@SuppressWarnings("unchecked")
	private Map<String, SkuDetails> keptDetails() throws Exception {
		// The kept details are private and read by reflection, so renaming _skuDetailMap breaks
		// these tests.
		Field field = bzStoreKitManagerAndroid.class.getDeclaredField("_skuDetailMap");
		field.setAccessible(true);
		return (Map<String, SkuDetails>) field.get(store);
	}

	private static Purchase purchase(String sku, int state) throws Exception {
		// Every purchase built here has quantity 2 and a token and signature derived from the sku,
		// which the expected engine calls below rely on.
		return new Purchase("{\"productId\":\"" + sku + "\",\"purchaseState\":" + state
				+ ",\"purchaseToken\":\"token-" + sku + "\",\"quantity\":2,\"purchaseTime\":1700000000000}", "signature/" + sku);
	}

	private void pay(Purchase purchase) {
		store.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK, ""), Collections.singletonList(purchase));
		// The engine calls are checked only after the GL thread has run everything queued on it.
		Started.drainGLThread(main);
	}

	@Test
	public void initNeedsTheGameKeyThenConnectsAndQueriesTheSkus() throws Exception {
		assertThrows(RuntimeException.class, store::initStoreKit);
		assertFalse(store.isCanUseStore());

		store.addAvaiableSku("gem");
		// not_sold is absent from the store table, so only gem ends up among the kept details.
		store.addAvaiableSku("not_sold");
		initStore();
		Started.drainGLThread(main);
		assertTrue(store.isCanUseStore());
		assertEquals(Collections.singleton("gem"), keptDetails().keySet());
		assertEquals(Collections.emptyList(), ShadowBigeJNI.calls);
	}

	@Test
	public void productDataKeepsTheStoreDetails() throws Exception {
		initStore();
		assertTrue(store.requestProductData("gem"));
		// An unknown product still returns true; it just never gets details.
		assertTrue(store.requestProductData("unknown"));
		Started.drainGLThread(main);
		assertEquals(120000000L, keptDetails().get("gem").getPriceAmountMicros());
		assertFalse(keptDetails().containsKey("unknown"));
	}

	@Test
	public void purchaseLaunchesTheFlowOnTheGLThreadAndTakesNoPayment() {
		initStore();
		store.requestProductData("gem");
		assertTrue(store.requestPurchase("gem"));
		Started.drainGLThread(main);
		assertNotEquals(-1, store.code_receipt);
		// The store answers the flow as canceled with no purchases, so there is no product to
		// report and the engine hears nothing.
		assertEquals(Collections.emptyList(), ShadowBigeJNI.calls);
	}

	@Test
	public void paidPurchaseIsCheckedByTheReceiptServer() throws Exception {
		initStore();
		store.requestPurchase("gem");
		Started.drainGLThread(main);
		try (LocalServer server = new LocalServer(200, "ret:1\n")) {
			// receiptCheckURL is a public field, so the test points it at the local server.
			store.receiptCheckURL = server.url("/receipt");
			Purchase paid = purchase("gem", Purchase.PurchaseState.PURCHASED);
			pay(paid);
			// An answer of ret:1 gives one state change for gem, with state 0 and quantity 2.
			assertEquals(Arrays.asList(Arrays.asList("nativeOnPurchaseStateChange", 0, "gem", 2)), ShadowBigeJNI.calls);
			assertEquals(1, server.received.size());
			// The post body holds the URL-encoded purchase JSON, the signature with its slash as
			// %2F, the product, the same code_receipt, an empty user id, the install UUID, lang=en
			// and sb=false.
			assertEquals("receipt=" + URLEncoder.encode(paid.getOriginalJson(), "UTF-8")
					+ "&sig=signature%2Fgem&pid=gem&c=" + store.code_receipt + "&user_id="
					+ "&uuid=" + main.getOesRoot().getUUID() + "&lang=en&sb=false", server.received.get(0));

			// A pending purchase posts nothing and tells the engine nothing.
			pay(purchase("gem", Purchase.PurchaseState.PENDING));
			assertEquals(1, server.received.size());
			assertEquals(1, ShadowBigeJNI.calls.size());
		}
	}

	@Test
	public void rejectedOrUncheckedReceiptIsAnErrorForTheEngine() throws Exception {
		initStore();
		String unreachable;
		try (LocalServer server = new LocalServer(200, "ret:0")) {
			store.receiptCheckURL = server.url("/receipt");
			pay(purchase("gem", Purchase.PurchaseState.PURCHASED));
			// Keeps the closed server's URL so the second payment meets no server at all.
			unreachable = store.receiptCheckURL;
		}
		store.receiptCheckURL = unreachable;
		pay(purchase("gem", Purchase.PurchaseState.PURCHASED));
		// A ret:0 answer and an unreachable server both become errors with codes -1818 and 0; the
		// server's answer follows codefail=, and it is empty when there is no server.
		assertEquals(Arrays.asList(
				Arrays.asList("nativeOnPurchaseError", "gem", 2, "fail receipt codefail=ret:0", "", -1818, 0),
				Arrays.asList("nativeOnPurchaseError", "gem", 2, "fail receipt codefail=", "", -1818, 0)),
				ShadowBigeJNI.calls);
	}

	@Test
	public void failedPurchaseReportsEachSku() throws Exception {
		initStore();
		List<Purchase> purchases = Arrays.asList(
				new Purchase("{\"productIds\":[\"gem\",\"coin\"],\"quantity\":3}", ""), purchase("gem", Purchase.PurchaseState.PENDING));
		// A failed result reports one error per product of each purchase, in order, with that
		// purchase's quantity, the debug message and the response code: gem and coin with 3, then
		// gem with 2.
		store.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.USER_CANCELED, "canceled"), purchases);
		Started.drainGLThread(main);
		assertEquals(Arrays.asList(
				Arrays.asList("nativeOnPurchaseError", "gem", 3, "canceled", "", 1, 0),
				Arrays.asList("nativeOnPurchaseError", "coin", 3, "canceled", "", 1, 0),
				Arrays.asList("nativeOnPurchaseError", "gem", 2, "canceled", "", 1, 0)),
				ShadowBigeJNI.calls);
	}

	@Test
	public void restoreFindsNothingOwned() {
		initStore();
		store.purchaseRestore();
		Started.drainGLThread(main);
		// The store owns nothing, so restore reports nothing.
		assertEquals(Collections.emptyList(), ShadowBigeJNI.calls);
	}

	@Test
	public void base64DecodeForPhpEncodesTheUtf8Bytes() {
		// Expects the Base64 text of the input's UTF-8 bytes, ending in a line break.
		assertEquals("5pel5pys\n", store.base64DecodeForPhp("日本"));
	}
}
