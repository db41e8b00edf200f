package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

/**
 * Stand-in for Google Play Services' GooglePlayServicesUtil (obfuscated name common.g): the
 * services are reported missing and no error dialog is offered, so the callers' fallback dialogs run.
 */
public final class g {
	private g() {
	}

	/** isGooglePlayServicesAvailable(context): 1 = SERVICE_MISSING. */
	public static int a(Context context) {
		return 1;
	}

	/** getErrorDialog(errorCode, activity, requestCode): none. */
	public static Dialog a(int errorCode, Activity activity, int requestCode) {
		return null;
	}

	/** getErrorDialog(errorCode, activity): none. */
	public static Dialog a(int errorCode, Activity activity) {
		return null;
	}
}
