package com.google.android.gms.a;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics' HitBuilders.EventBuilder (obfuscated name a.g): builds an event
 * hit as a map with Google Analytics' keys (&t type, &ec category, &ea action, &el label, &ev value).
 */
public final class g {
	private final Map<String, String> fields = new HashMap<String, String>();

	public g() {
		fields.put("&t", "event");
	}

	/** setCategory(category) */
	public g a(String category) {
		fields.put("&ec", category);
		return this;
	}

	/** setAction(action) */
	public g b(String action) {
		fields.put("&ea", action);
		return this;
	}

	/** setLabel(label) */
	public g c(String label) {
		fields.put("&el", label);
		return this;
	}

	/** setValue(value) */
	public g a(long value) {
		fields.put("&ev", Long.toString(value));
		return this;
	}

	/** build() */
	public Map<String, String> a() {
		return new HashMap<String, String>(fields);
	}
}
