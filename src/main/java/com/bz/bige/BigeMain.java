/*
 * Hosts the engine on Android. onCreate makes the GL view first, then the device-services root and
 * the billing manager, each handed that view, and the engine reaches both through the two getters.
 * Every later lifecycle callback forwards to the view or the billing manager without a null check,
 * so each relies on onCreate having run first.
 */
package com.bz.bige;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bz.bige.billing.bzStoreKitManagerAndroid;

/**
 * The start: hosts the GL view and makes the parts the engine calls into.
 * The game gives its store key with bzStoreKitManagerAndroid.setPublicyKey, then the engine calls initStoreKit.
 */
public class BigeMain extends Activity {

	private bigeGLSurfaceView mGLView = null;
	private bzOesRoot mOesRoot = null;
	private bzStoreKitManager mStoreKitManager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGLView = new bigeGLSurfaceView(this);
		setContentView(mGLView);
		mOesRoot = new bzOesRoot(this, mGLView);
		mStoreKitManager = new bzStoreKitManagerAndroid(this, mGLView);
	}

	public bzOesRoot getOesRoot() {
		return mOesRoot;
	}

	public bzStoreKitManager getStoreKitManager() {
		return mStoreKitManager;
	}

	@Override
	protected void onStart() {
		super.onStart();
		mStoreKitManager.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mGLView.onResume();
		mStoreKitManager.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Billing is not told about pause; it hears only start, resume, stop, destroy and activity
		// results.
		mGLView.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mStoreKitManager.onStop();
	}

	@Override
	protected void onDestroy() {
		mStoreKitManager.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result the billing manager claims (it returns true) stops here; any other result goes
		// on to the default Activity handling.
		if (!mStoreKitManager.onActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
