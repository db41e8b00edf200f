package com.google.android.gms.common.api;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Google Play Services' GoogleApiClient (obfuscated name common.api.j): no network.
 * connect() succeeds: after it returns, the client is connected and onConnected runs on the main
 * looper. A test sets failConnect to make connect() report onConnectionFailed instead, with
 * SIGN_IN_REQUIRED (4) and no resolution. disconnect() calls nothing back, as the real client.
 */
public final class j {
	/** Test switch: connect() fails while this is true. */
	public static volatile boolean failConnect = false;

	private final l callbacks;
	private final m failedListener;
	private volatile boolean connected = false;

	j(l callbacks, m failedListener) {
		this.callbacks = callbacks;
		this.failedListener = failedListener;
	}

	/** connect(): does nothing when already connected. */
	public void b() {
		if (connected) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (failConnect) {
					failedListener.a(new com.google.android.gms.common.a(4));
				} else if (!connected) {
					connected = true;
					callbacks.a((Bundle) null);
				}
			}
		});
	}

	/** disconnect() */
	public void c() {
		connected = false;
	}

	/** isConnected() */
	public boolean d() {
		return connected;
	}

	/** Test hook: connect() succeeds again. */
	public static void reset() {
		failConnect = false;
	}
}
