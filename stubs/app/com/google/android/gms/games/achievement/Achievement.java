package com.google.android.gms.games.achievement;

/**
 * Stand-in for Google Play Games' Achievement (name kept by the obfuscation): one achievement as
 * the stand-in's in-memory server holds it.
 */
public final class Achievement {
	final String id;
	int type;
	int state;
	int steps;

	Achievement(String id, int type, int state, int steps) {
		this.id = id;
		this.type = type;
		this.state = state;
		this.steps = steps;
	}

	/** getAchievementId() */
	public String b() {
		return id;
	}

	/** getType(): 0 standard, 1 incremental. */
	public int c() {
		return type;
	}

	/** getState(): 0 unlocked, 1 revealed, 2 hidden. */
	public int m() {
		return state;
	}

	/** getCurrentSteps() */
	public int n() {
		return steps;
	}
}
