package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play Services' GoogleApiClient.OnConnectionFailedListener (obfuscated name
 * common.api.m).
 */
public interface m {
	/** onConnectionFailed(result) */
	void a(com.google.android.gms.common.a result);
}
