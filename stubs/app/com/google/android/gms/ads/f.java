package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for Google Mobile Ads' InterstitialAd (obfuscated name ads.f): loading reports a loaded
 * ad with nothing in it; showing logs it, counts it in shows and reports the ad closed. Listener
 * calls come on the main looper, after the call returns.
 */
public final class f {
	/** How many interstitials have been shown. */
	public static volatile int shows = 0;

	private String adUnitId;
	private a_2 listener;
	private volatile boolean loaded = false;

	public f(Context context) {
	}

	/** setAdUnitId(adUnitId) */
	public void a(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	/** setAdListener(listener) */
	public void a(a_2 listener) {
		this.listener = listener;
	}

	/** loadAd(request) */
	public void load() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				loaded = true;
				listener.a();
			}
		});
	}

	/** isLoaded() */
	public boolean isReady() {
		return loaded;
	}

	/** show() */
	public void start() {
		// This counts a show even when no ad is loaded. InterstitialAd then shows nothing.
		loaded = false;
		shows++;
		Log.i("Ads", "interstitial shown (" + adUnitId + ")");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.c();
			}
		});
	}

	/** Test hook: zero shows. */
	public static void reset() {
		shows = 0;
	}
}
