/*
 * Serves as the base for in-app purchasing: subclasses supply the start, stop and destroy
 * lifecycle hooks, store setup, purchase, product queries and the availability check. onResume,
 * startStoreKit and purchaseRestore do nothing by default, and onActivityResult returns false,
 * meaning the result was not handled.
 */
package com.bz.bige;

import android.content.Intent;
import android.opengl.GLSurfaceView;

/**
 * アプリ内課金。
 * 各プラットホームの差は吸収する思想。
 */
public abstract class bzStoreKitManager {
    protected BigeMain mAppMain;
    protected GLSurfaceView mGLview;

    /**
     * Public and empty by default; nothing here reads it, so any use is up to subclasses or
     * callers.
     */
    public String receiptCheckURL = "";

    /**
     * Starts true and changes only through setInitedStoreKit.
     */
    private boolean mIsInitedStorekit = true;
    public boolean isInitedStoreKit() { return mIsInitedStorekit; }
    public void setInitedStoreKit(boolean b) { mIsInitedStorekit = b;}

    public bzStoreKitManager(BigeMain appMain, GLSurfaceView glview)
    {
        mAppMain = appMain;
        mGLview = glview;
    }

    public void onResume() {}
    public abstract void onStart();
    public abstract void onStop();
    public abstract void onDestroy();

    public abstract void initStoreKit();

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) { return false; }

    /**
     * 商品を購入する
     * @param productID
     */
    public abstract boolean requestPurchase(String productID);

    /**
     * 商品データを問い合わせる
     * @param productIDs
     */
    public abstract boolean requestProductData(String productIDs);

    /**
     * StoreKitは利用できるか。
     */
    public abstract boolean isCanUseStore();

    public void startStoreKit()
    {
    }

    public void purchaseRestore()
    {
    }
}
