package com.google.android.gms.games.achievement;

/**
 * Stand-in for Google Play Games' AchievementBuffer (obfuscated name games.achievement.a): the
 * achievements of one load.
 */
public final class a {
	private final Achievement[] items;

	a(Achievement[] items) {
		this.items = items;
	}

	/** getCount() */
	public int b() {
		return items.length;
	}

	/** get(index) */
	public Achievement b(int index) {
		return items[index];
	}

	/** release(): nothing to free. */
	public void c() {
	}
}
