package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdListener (obfuscated name ads.a_2): the callbacks the game's
 * listener overrides, with no-op bodies.
 */
public abstract class a_2 {
	/** onAdLoaded() */
	public void a() {
	}

	/** onAdFailedToLoad(errorCode) */
	public void a(int errorCode) {
	}

	/** onAdClosed() */
	public void c() {
	}
}
