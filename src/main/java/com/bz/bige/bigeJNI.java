/*
 * Holds the static native entry points through which Java hands events to the engine: surface,
 * frame, message-box answers and purchase results. The static block loads the library once, when
 * the class is first used.
 */
package com.bz.bige;

/**
 * What the Java side hands on to the native engine.
 */
public class bigeJNI {

	static {
		System.loadLibrary("bige");
	}

	public static native void nativeOnSurfaceCreated();
	public static native void nativeOnSurfaceChanged(int width, int height);
	public static native void nativeOnDrawFrame();

	public static native void nativeOnMessageBoxOk(int id);
	public static native void nativeOnMessageBoxCancel(int id);

	public static native void nativeOnPurchaseStateChange(int state, String productId, int quantity);
	public static native void nativeOnPurchaseError(String productId, int quantity, String msg, String suggestion, int errorCode1, int errorCode2);
}
