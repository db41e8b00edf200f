package com.google.android.gms.common.api;

import android.content.Context;

/**
 * Stand-in for Google Play Services' GoogleApiClient.Builder (obfuscated name common.api.k): keeps
 * the connection listeners for the client it builds; APIs and scopes are accepted and ignored.
 */
public final class k {
	private l callbacks;
	private m failedListener;

	public k(Context context) {
	}

	/** addConnectionCallbacks(callbacks) */
	public k a(l callbacks) {
		this.callbacks = callbacks;
		return this;
	}

	/** addOnConnectionFailedListener(listener) */
	public k a(m failedListener) {
		this.failedListener = failedListener;
		return this;
	}

	/** addApi(api) */
	public k a(Api api) {
		return this;
	}

	/** addScope(scope) */
	public k a(Scope scope) {
		return this;
	}

	/** build() */
	public j a() {
		return new j(callbacks, failedListener);
	}
}
