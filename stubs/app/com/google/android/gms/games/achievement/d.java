package com.google.android.gms.games.achievement;

import com.google.android.gms.common.api.p;

/**
 * Stand-in for Google Play Games' Achievements.LoadAchievementsResult (obfuscated name
 * games.achievement.d).
 */
public interface d extends p {
	/** getAchievements() */
	a b();
}
