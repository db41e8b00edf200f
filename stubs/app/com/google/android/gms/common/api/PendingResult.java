package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Google Play Services' PendingResult: holds a result that is already there and hands
 * it to the callback on the main looper, after setResultCallback returns.
 */
public final class PendingResult {
	private final p result;

	public PendingResult(p result) {
		this.result = result;
	}

	/** setResultCallback(callback) */
	public void a(final q callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.a(result);
			}
		});
	}
}
