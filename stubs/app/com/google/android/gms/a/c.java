package com.google.android.gms.a;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Google Analytics' GoogleAnalytics (obfuscated name a.c): one instance per process,
 * whose trackers keep their hits in memory (see l); nothing is sent.
 */
public final class c {
	private static c instance;

	private final Logger logger = new Logger();

	private c() {
	}

	/** getInstance(context) */
	public static synchronized c a(Context context) {
		if (instance == null) {
			instance = new c();
		}
		return instance;
	}

	/** getLogger() */
	public Logger e() {
		return logger;
	}

	/** newTracker(...) */
	public l d() {
		return new l();
	}

	/** reportActivityStart(activity) */
	public void a(Activity activity) {
		// This ignores the activity and only logs, unlike GoogleAnalytics.
		Log.i("Analytics", "activity start");
	}

	/** reportActivityStop(activity) */
	public void b() {
		Log.i("Analytics", "activity stop");
	}
}
