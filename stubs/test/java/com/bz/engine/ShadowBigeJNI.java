/*
 * Stand-in for the native engine (libbige), which is not rebuilt here: a Robolectric shadow of
 * bigeJNI that keeps each call it receives, name and arguments, in order, and prints it on one
 * line. It computes nothing else.
 */
package com.bz.engine;

import com.bz.bige.bigeJNI;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(bigeJNI.class)
public class ShadowBigeJNI {

	/** Each call as its name followed by its arguments. */
	public static final List<List<Object>> calls = new CopyOnWriteArrayList<List<Object>>();

	private static void record(Object... call) {
		List<Object> entry = Arrays.asList(call);
		calls.add(entry);
		System.out.println("engine: " + entry);
	}

	@Implementation
	protected static void nativeOnSurfaceCreated() {
		record("nativeOnSurfaceCreated");
	}

	@Implementation
	protected static void nativeOnSurfaceChanged(int width, int height) {
		record("nativeOnSurfaceChanged", width, height);
	}

	@Implementation
	protected static void nativeOnDrawFrame() {
		record("nativeOnDrawFrame");
	}

	@Implementation
	protected static void nativeOnMessageBoxOk(int id) {
		record("nativeOnMessageBoxOk", id);
	}

	@Implementation
	protected static void nativeOnMessageBoxCancel(int id) {
		record("nativeOnMessageBoxCancel", id);
	}

	@Implementation
	protected static void nativeOnPurchaseStateChange(int state, String productId, int quantity) {
		record("nativeOnPurchaseStateChange", state, productId, quantity);
	}

	@Implementation
	protected static void nativeOnPurchaseError(String productId, int quantity, String msg, String suggestion, int errorCode1, int errorCode2) {
		record("nativeOnPurchaseError", productId, quantity, msg, suggestion, errorCode1, errorCode2);
	}
}
