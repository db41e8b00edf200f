package com.google.android.gms.a;

/**
 * Stand-in for Google Analytics' Logger (returned by GoogleAnalytics.getLogger): keeps the level.
 */
public final class Logger {
	private int level = 1;

	Logger() {
	}

	/** setLogLevel(level): 0 verbose, 1 info, 2 warning, 3 error. */
	public void a(int level) {
		this.level = level;
	}
}
