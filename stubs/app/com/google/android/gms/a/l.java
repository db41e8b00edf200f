package com.google.android.gms.a;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for Google Analytics' Tracker (obfuscated name a.l): each hit sent is appended to the
 * static list hits and logged under the tag "Analytics"; nothing leaves the process.
 */
public final class l {
	/** Every hit sent by any tracker, oldest first. */
	public static final List<Map<String, String>> hits =
			Collections.synchronizedList(new ArrayList<Map<String, String>>());

	l() {
	}

	/** send(hit) */
	public void a(Map<String, String> hit) {
		hits.add(new TreeMap<String, String>(hit));
		Log.i("Analytics", new TreeMap<String, String>(hit).toString());
	}

	/** Test hook: forgets the hits. */
	public static void reset() {
		hits.clear();
	}
}
