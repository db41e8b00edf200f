package com.google.android.gms.common.api;

import android.os.Bundle;

/**
 * Stand-in for Google Play Services' GoogleApiClient.ConnectionCallbacks (obfuscated name
 * common.api.l).
 */
public interface l {
	/** onConnected(connectionHint) */
	void a(Bundle connectionHint);

	/** onConnectionSuspended(cause) */
	void a(int cause);
}
