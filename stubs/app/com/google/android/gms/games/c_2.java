package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.achievement.Achievements;

/**
 * Stand-in for Google Play Games' Games (obfuscated name games.c_2): the API and scope tokens and
 * the achievements service.
 */
public final class c_2 {
	/** Games.API */
	public static final Api c = new Api();

	/** Games.SCOPE_GAMES */
	public static final Scope b = new Scope();

	/** Games.Achievements */
	public static final Achievements g = new Achievements();

	private c_2() {
	}
}
