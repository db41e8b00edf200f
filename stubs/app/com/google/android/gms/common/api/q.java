package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play Services' ResultCallback (obfuscated name common.api.q).
 */
public interface q {
	/** onResult(result) */
	void a(p result);
}
