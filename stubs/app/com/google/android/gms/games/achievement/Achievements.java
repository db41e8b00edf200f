package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.j;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Google Play Games' Achievements (the type of Games.Achievements, games.c_2.g): the
 * server is a static in-memory map id -> achievement. Entries appear when the game sets or unlocks
 * them (incremental when set by steps, revealed, 0 steps) or when a test puts them; unlock and
 * setSteps change them (steps are only raised), and load hands copies back through the result
 * callback, on the main looper. getAchievementsIntent hands back the intent of Play Games'
 * achievements screen; that screen is Play Games' own and is not rebuilt.
 */
public final class Achievements {
	private static final Map<String, Achievement> server = new LinkedHashMap<String, Achievement>();

	/** getAchievementsIntent(client) */
	public Intent a(j client) {
		return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
	}

	/** setSteps(client, id, steps) */
	public void a(j client, String id, int steps) {
		synchronized (server) {
			Achievement achievement = entry(id, 1);
			// This never unlocks at full steps because no total is kept, whereas Play Games
			// unlocks then.
			achievement.steps = Math.max(achievement.steps, steps);
		}
	}

	/** unlock(client, id) */
	public void a(j client, String id) {
		synchronized (server) {
			entry(id, 0).state = 0;
		}
	}

	/** load(client, forceReload) */
	public PendingResult b(j client) {
		final Achievement[] loaded;
		synchronized (server) {
			loaded = new Achievement[server.size()];
			int i = 0;
			for (Achievement x : server.values()) {
				loaded[i++] = new Achievement(x.id, x.type, x.state, x.steps);
			}
		}
		return new PendingResult(new d() {
			@Override
			public a b() {
				return new a(loaded);
			}
		});
	}

	private static Achievement entry(String id, int type) {
		Achievement achievement = server.get(id);
		if (achievement == null) {
			achievement = new Achievement(id, type, 1, 0);
			server.put(id, achievement);
		}
		return achievement;
	}

	/** Test hook: puts an achievement on the server (type 0/1, state 0 unlocked/1 revealed/2 hidden). */
	public static void put(String id, int type, int state, int steps) {
		synchronized (server) {
			server.put(id, new Achievement(id, type, state, steps));
		}
	}

	/** Test hook: the server's achievement, or null. */
	public static Achievement get(String id) {
		synchronized (server) {
			return server.get(id);
		}
	}

	/** Test hook: empties the server. */
	public static void reset() {
		synchronized (server) {
			server.clear();
		}
	}
}
