package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

/**
 * Stand-in for Google Play Services' ConnectionResult (obfuscated name common.a): an error code
 * and never a resolution, since there is no Play Services app to resolve anything.
 */
public final class a {
	private final int errorCode;

	public a(int errorCode) {
		this.errorCode = errorCode;
	}

	/** hasResolution(): there is none. */
	public boolean a() {
		return false;
	}

	/** startResolutionForResult(activity, requestCode): without a resolution there is nothing to start. */
	public void a(Activity activity, int requestCode) throws IntentSender.SendIntentException {
	}

	/** getErrorCode() */
	public int b() {
		return errorCode;
	}
}
