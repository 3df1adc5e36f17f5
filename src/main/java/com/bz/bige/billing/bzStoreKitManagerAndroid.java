/*
 * Connects Google Play Billing to the native engine: it starts a BillingClient, caches product
 * details, launches purchase flows, consumes each completed purchase, posts its receipt to a
 * server, and reports the result to native code through bigeJNI. Purchases arrive through
 * onPurchasesUpdated or purchaseRestore and go to handlePurchase, which consumes them and then
 * calls checkValidateReceiptAndPurchase. Work that reaches native code or the server is queued on
 * the GL view's thread with mGLview.queueEvent. initStoreKit must run before the other billing
 * calls, since mBillingClient is null until then. Fields such as sb_receipt, currentPurchase and
 * code_receipt are written by one step and read later by the queued runnables.
 */
package com.bz.bige.billing;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.util.Base64;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.bz.bige.BigeMain;
import com.bz.bige.bigeJNI;
import com.bz.bige.bzStoreKitManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.StringTokenizer;

public class bzStoreKitManagerAndroid extends bzStoreKitManager implements PurchasesUpdatedListener {

	static final String TAG = "bzStoreKit";
	private Activity mActivity = null;
	private boolean mIsCanUseStorekit = false ;
	private BillingClient mBillingClient = null;
	/**
	 * SKU ids registered through addAvaiableSku; they are queried in the connection setup
	 * callback, so ids should be added before initStoreKit.
	 */
	private List<String> avaiableSku = new ArrayList<String>();
	/**
	 * Receives each SkuDetails from a query and is emptied again by runnables on the GL thread;
	 * lookups go through _skuDetailMap instead.
	 */
	private ArrayList<SkuDetails> _skuDetailList = new ArrayList<SkuDetails>();
	/**
	 * SKU id to details; entries are added or overwritten by queries and never removed, and
	 * getSkuDetails reads them.
	 */
	private Map<String,SkuDetails> _skuDetailMap = new HashMap<String,SkuDetails>();
	
	/**
	 * Seeded with 0 to 99 when setup finishes, incremented on each purchase request, and wrapped
	 * back to 0 once it passes 9999999.
	 */
	private int request_order = 0;
	/**
	 * POST body for the receipt check, rebuilt for each purchase and read later on the GL thread.
	 */
	StringBuffer sb_receipt = null;
	/**
	 * Random 0 to 9998 picked on each requestPurchase and sent as the "c" field of the receipt
	 * body.
	 */
	int code_receipt = -1;
	private String mUserId;
	/**
	 * The purchase whose receipt is being checked; the queued validation runnable reads this
	 * field, not its own parameter.
	 */
	private Purchase currentPurchase = null;
	/**
	 * Query strings built by addLog; the shown code only appends to it.
	 */
	private List<String> receipt_msg = new ArrayList<String>();

	public bzStoreKitManagerAndroid(BigeMain appMain,GLSurfaceView gl){
		super(appMain,gl);
		mActivity = appMain;
	}

	/**
	 * Must be called before initStoreKit, which throws while the default key is still set.
	 */
	public static void setPublicyKey(String key){
		base64EncodedPublicKey = key;
	}
	
	static String base64EncodedPublicKey =  "CONSTRUCT_YOUR_KEY_AND_PLACE_IT_HERE";
	
	@Override
	public void onStart() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onStop() {
	}
	
	@Override
	public void initStoreKit(){
		// The default key contains this text, so setPublicyKey must have replaced it.
		if (base64EncodedPublicKey.contains("CONSTRUCT_YOUR")) {
            throw new RuntimeException("Please put your app's public key in MainActivity.java. See README.");
        }
		
		// This object is the purchase listener, so the library delivers each purchase result to
		// onPurchasesUpdated.
		mBillingClient = BillingClient.newBuilder(mActivity).setListener(this).enablePendingPurchases().build();
		mBillingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) { 
				showDebugLog("onBillingSetupFinished");
				
				// From here isCanUseStore returns true; the result code is not checked, and
				// nothing resets the flag on disconnect.
				mIsCanUseStorekit = true;
				
				Random r = new Random();
				request_order = r.nextInt(100);
				
				// Owned purchases are restored and consumed first, then details are fetched for
				// the registered SKU ids.
				purchaseRestore();
				requestSkuDetails(avaiableSku);
			}
			@Override
			public void onBillingServiceDisconnected() {
				showDebugLog("onBillingServiceDisconnected");
			}
		});
	}
	
	/**
	 * Starts an async details query for in-app products and always returns true at once; the
	 * results are cached by their own SKU id.
	 */
	private boolean requestSkuDetails(List<String> skuItemList){
		SkuDetailsParams.Builder skuDetailsParamsBuilder = SkuDetailsParams.newBuilder();
		skuDetailsParamsBuilder.setSkusList(skuItemList).setType(BillingClient.SkuType.INAPP);
		mBillingClient.querySkuDetailsAsync(skuDetailsParamsBuilder.build(),new SkuDetailsResponseListener() {
			@Override
			public void onSkuDetailsResponse(BillingResult billingResult,List<SkuDetails> skuDetailsList) {
				for(SkuDetails sd:skuDetailsList){
					_skuDetailList.add(sd);
					_skuDetailMap.put(sd.getSku(), sd);
					// One runnable is queued per detail, and each one clears the whole list.
					mGLview.queueEvent(new Runnable(){
						public void run(){
							while(_skuDetailList.size()>=1){
								_skuDetailList.remove(0);
							}
						}
					});
				}
			}
		});
		return true;
	}
	
	@Override
	public void purchaseRestore() {
		 // Each owned in-app purchase goes to handlePurchase when the response is OK; any other
		 // response or a null list is ignored.
		 mBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP,new PurchasesResponseListener() {
			@Override
			public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchasesList) {
				showDebugLog("onQueryPurchasesResponse "+billingResult.getDebugMessage());
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					if (purchasesList != null) {
						showDebugLog("onQueryPurchasesResponse size="+purchasesList.size());
						for(Purchase purchase : purchasesList){
							handlePurchase(purchase);
						}
					}
				}
			}
		});
	}
	
	@Override
	public void onPurchasesUpdated(BillingResult billingResult,List<Purchase> purchases) {
		showDebugLog("onPurchasesUpdated "+billingResult.getDebugMessage());
		if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
			showDebugLog("onPurchasesUpdated size="+purchases.size());
			for (Purchase purchase : purchases) {
				this.handlePurchase(purchase);
			}
		} else {
			// Failures with no purchase list, such as a plain error result, report nothing to
			// native code.
			if (purchases == null){
				return;
			}
			for (Purchase purchase : purchases) {
				for (String sku : purchase.getSkus()) {
					// Each SKU of each failed purchase gets a native error with the billing
					// response code, queued on the GL thread.
					nativeOnPurchaseError(sku, purchase.getQuantity(), billingResult.getDebugMessage(), "", billingResult.getResponseCode(),0);
					addLog(sku, billingResult.getDebugMessage(), billingResult.getResponseCode(),false, ""+purchase.getPurchaseTime());
				}
			}
		}
	}

	private void handlePurchase(final Purchase purchase) {
        // Only PURCHASED items are consumed and validated; pending ones return here.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            showDebugLog("purchase not completed state="+purchase.getPurchaseState());
            return;
        }
        ConsumeParams.Builder consumeParamsBuilder = ConsumeParams.newBuilder();
        consumeParamsBuilder.setPurchaseToken(purchase.getPurchaseToken());
        ConsumeResponseListener listener = new ConsumeResponseListener() {
			@Override
			public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
				// Validation and the native success report happen only after the consume succeeds,
				// so a failed consume reports nothing.
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					checkValidateReceiptAndPurchase(purchase);
				}
			}
        };
        mBillingClient.consumeAsync(consumeParamsBuilder.build(),listener);
	}
	
	public void addAvaiableSku(String skuID){
		avaiableSku.add(skuID);
	}
	
	public void clearAvaiableSku(){
		avaiableSku.clear();
	}

	private void complain(String message) {
		Log.e(TAG, "Error: " + message);
	}
	
	@Override
	public boolean isCanUseStore() {
		return this.mIsCanUseStorekit;
	}
		
	/**
	 * Returns null when the SKU has not been loaded by an earlier details query.
	 */
	private SkuDetails getSkuDetails(String sku){
		if(_skuDetailMap.containsKey(sku))
			return _skuDetailMap.get(sku);
		else
			return null;
	}
	
	/**
	 * Queries one SKU and caches the result under the requested id, not under sd.getSku(); it
	 * returns true before the answer arrives.
	 */
	@Override
	public boolean requestProductData(final String skuItem) {
		List<String> skuList = new ArrayList<String>();
		skuList.add(skuItem);
		SkuDetailsParams.Builder skuDetailsParamsBuilder = SkuDetailsParams.newBuilder();
        skuDetailsParamsBuilder.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        mBillingClient.querySkuDetailsAsync(skuDetailsParamsBuilder.build(),new SkuDetailsResponseListener() {
			@Override
			public void onSkuDetailsResponse(BillingResult billingResult,List<SkuDetails> skuDetailsList) {
				for(SkuDetails sd:skuDetailsList){
					_skuDetailList.add(sd);
					_skuDetailMap.put(skuItem, sd);
					mGLview.queueEvent(new Runnable(){
						public void run(){
							while(_skuDetailList.size()>=1){
								_skuDetailList.remove(0);
							}
						}
					});
				}
			}
		});
		return true;
	}
	

	@Override
	public boolean requestPurchase(final String skuItem){
		// Cleared on each request, so the receipt body always sends an empty user_id.
		mUserId = "";
		mGLview.queueEvent(new Runnable(){
			public void run(){
				request_order ++;
				if(request_order>9999999)
					request_order = 0;
				
				Random r = new Random();
				code_receipt = r.nextInt(9999); 
				
				// Relies on details that an earlier query cached for skuItem.
				SkuDetails skuDetails = getSkuDetails(skuItem);
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
                mBillingClient.launchBillingFlow(mActivity, billingFlowParams);
			}
	    });
	    
	    return true;
	}
	
	/**
	 * Base64-encodes the UTF-8 bytes of the input; Base64.DEFAULT adds line breaks, including a
	 * trailing newline. Returns "none" on any exception.
	 */
	public String base64DecodeForPhp(String stringName){
		try {
			byte[] encoded = Base64.encode(stringName.getBytes("UTF-8"), Base64.DEFAULT);
			return new String(encoded, "UTF-8");
		} catch (Exception e) {
			return "none";
		}
	}
	
	private boolean checkValidateReceiptAndPurchase(Purchase p){
		try {
			String uuid = mAppMain.getOesRoot().getUUID();
			String countryCode = mAppMain.getOesRoot().getCountryCode();
			
			// Result looks like receipt=<url-encoded JSON>&sig=<url-encoded
			// signature>&pid=<sku>&c=<code>&user_id=&uuid=<uuid>&lang=<country>&sb=false; pid,
			// uuid and lang are not URL-encoded.
			sb_receipt = new StringBuffer();
			sb_receipt.append("receipt=");
			sb_receipt.append(URLEncoder.encode(p.getOriginalJson(), "UTF-8"));
			sb_receipt.append("&sig=");
			sb_receipt.append(URLEncoder.encode(p.getSignature(), "UTF-8"));
			// Only the first SKU of the purchase is sent and reported.
			String sku = p.getSkus().get(0);
			sb_receipt.append("&pid=");
			sb_receipt.append(sku);
			sb_receipt.append("&c=");
			sb_receipt.append(code_receipt);
			sb_receipt.append("&user_id=");
			sb_receipt.append(mUserId);
			sb_receipt.append("&uuid=");
			sb_receipt.append(uuid);
			sb_receipt.append("&lang=");
			sb_receipt.append(countryCode);
			sb_receipt.append("&sb=false");
        }catch(UnsupportedEncodingException e){}
		
		currentPurchase = p;
		mGLview.queueEvent(new Runnable(){
			public void run(){
				// The HTTP POST runs inside this queued runnable on the GL thread and blocks it
				// until the server answers.
				String stringReceiptCheckResult = mAppMain.getOesRoot().connectHttpServerAndReceiveStringViaPost(receiptCheckURL, sb_receipt.toString() , true);
				boolean checkSuccess = false;
				boolean retKeyFound = false;
				
				// the server answers "ret:1" when the receipt is valid
				StringTokenizer st = new StringTokenizer(stringReceiptCheckResult, ":");
				
				// Token 0 must be "ret" and token 1 must parse to 1: "ret:1" succeeds, while
				// "ret:0", "err:1" or "ret:x" fail; tokens after the second are ignored, so
				// "ret:1:extra" still succeeds.
				int tokCtr = 0;
				while(st.hasMoreTokens()) {
					String token = st.nextToken();
					if (tokCtr == 0) {
						if (token.equals("ret")) {
							retKeyFound = true;
						}
						else {
							checkSuccess = false;
						}
					}
					else if (tokCtr == 1) {
						try {
							int ret = Integer.valueOf(token);
							if (ret==1 && retKeyFound) checkSuccess=true;
						}
						catch(Exception e) {
							checkSuccess = false;
						}
					}
					tokCtr++;
				}
				String sku = currentPurchase.getSkus().get(0);
				if (checkSuccess) {
					showDebugLog("purchase success");
					// State 0 tells native code the purchase of this SKU and quantity succeeded.
					bigeJNI.nativeOnPurchaseStateChange(0,sku,currentPurchase.getQuantity());
					addLog(sku, "", 0,true, ""+currentPurchase.getPurchaseTime());
					
					SkuDetails skud = getSkuDetails(sku);
					if(skud!=null){
						String code = skud.getPriceCurrencyCode();
						float value = skud.getPriceAmountMicros()/1000000;
						showDebugLog("tapjoy track purchase "+sku+"/"+code+"/"+String.valueOf(value));
						
					}
					else{
						showDebugLog("tapjoy track purchase get skudetail fail");
					}
				}
				else {
					String log = "fail receipt codefail="+stringReceiptCheckResult;
			        // Native code gets the code -1818 for a failed receipt check, while the log
			        // entry records -1000 with the server's raw reply.
			        bigeJNI.nativeOnPurchaseError(sku,currentPurchase.getQuantity(), log, "", -1818,0);
			        addLog(sku, log, -1000,false, ""+currentPurchase.getPurchaseTime());
			        
			        showDebugLog("purchase fail msg="+log);
				}
				
				
			}
		});
		
		return true;
	}
	
	/**
	 * Carries a purchase error's arguments so bigeJNI.nativeOnPurchaseError runs later on the GL
	 * thread, where nativeOnPurchaseError queues it.
	 */
	class PurchaseErrorTask implements Runnable{
		private String _itemId;
		private int _quantity;
		private String _msg;
		private String _suggestion;
		private int _errorCode1;
		private int _errorCode2;
		
		PurchaseErrorTask(String itemId, int quantity, String msg, String suggestion, int errorCode1, int errorCode2){
			_itemId = itemId;
			_quantity = quantity;
			_msg = msg;
			_suggestion = suggestion;
			_errorCode1 = errorCode1;
			_errorCode2 = errorCode2;
		}
		
		@Override
		public void run() {
			bigeJNI.nativeOnPurchaseError(_itemId,_quantity,_msg,_suggestion,_errorCode1,_errorCode2);
		}
	}
	
	private void nativeOnPurchaseError(String itemId, int quantity, String msg, String suggestion, int errorCode1, int errorCode2){
		mGLview.queueEvent(new PurchaseErrorTask(itemId,quantity,msg,suggestion,errorCode1,errorCode2));
	}
	
	/**
	 * Builds a query string with sb=false, the country, an empty receipt, the uuid, a random c of
	 * 0 to 998, the pid, a msg ("success" on success, otherwise the given text), the date and the
	 * error code, and appends it to receipt_msg.
	 */
	private void addLog(String pid,String msg,int error_code,boolean isSuccess,String billingDate){
		String countryCode = mAppMain.getOesRoot().getCountryCode();
		StringBuffer sb = new StringBuffer();
		sb.append("sb=");
		sb.append("false");
		
		sb.append("&lang=");
		sb.append(countryCode);
		
		sb.append("&receipt=");
		sb.append("");
		sb.append("&uuid=");
		sb.append(mAppMain.getOesRoot().getUUID());
		Random r = new Random();
		int n = r.nextInt(999);
		sb.append("&c=");
		sb.append(n);
		sb.append("&pid=");sb.append(pid);
		sb.append("&msg=");
		if(isSuccess)
			sb.append("success");
		else
			sb.append(msg);
		sb.append("&date=");sb.append(billingDate);
		sb.append("&ecode=");sb.append(error_code);
		receipt_msg.add(sb.toString());
	}
	
	private void showDebugLog(String str){
	}

}
