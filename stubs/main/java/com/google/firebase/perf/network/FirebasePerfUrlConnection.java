/*
 * Stand-in for Firebase Performance, which the registries here do not serve.
 * It only measures connections, so this hands the connection back as it is.
 */
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {
	public static Object instrument(Object connection) {
		return connection;
	}
}
