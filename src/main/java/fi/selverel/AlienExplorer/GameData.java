/*
 * Static game-wide state and item lookup tables; nothing is instantiated. Variant item ids such as
 * 2101–2104 are folded onto a base id (2100) by normalizeId, and getSubIndex gives the variant's
 * position inside that base; getCategory, getSlotCode and getBonus test for base ids. updateScale
 * derives the layout sizes from RenderManager's cell width, and timestamps stays null until reset
 * allocates it. Both ad helpers act only when adHandler is set and ShopScreen.anyPurchased() is
 * false, and tryShowInterstitial keeps its cooldown clock in lastAdTime.
 */
package fi.selverel.AlienExplorer;

public final class GameData {
	public static int score;
	public static int coins;
	public static float difficulty;
	public static int stage;
	public static com.badlogic.gdx.graphics.Color texture;
	public static float speed;
	public static long frameTime;
	public static long levelTime;
	public static long[] timestamps;
	public static float halfWidth;
	public static float margin;
	public static float scaledSize;
	public static Renderer analytics;
	public static Playable adHandler;
	public static Callback platform;
	public static Surface gamesClient;
	public static final int[] scoreThresholds = { 400, 450, 500, 620, 700, 750, 800, 900, 950, 1100, 1300, 1500, 1700, 1900, 2100, 2500 };
	public static final int[] pattern = { 0, 1, 2, 3, 4, 5, 3, 2, 1, 0 };
	public static float[] touchXs = new float[8];
	public static float[] touchYs = new float[8];
	public static int stateIdle = 0;
	public static int stateRunning = 1;
	public static int stateOver = 2;
	public static boolean gamesSignedIn = false;
	/**
	 * Wall-clock milliseconds of the last interstitial shown; at 0 the first cooldown check
	 * measures from the epoch and so passes.
	 */
	public static long lastAdTime = 0;

	/**
	 * Branches are tested in order and no id appears in two of them; unlisted ids give -1, so
	 * getCategory(2001) is -1 while getCategory(normalizeId(2001)) is 7.
	 */
	public static final int getCategory(int itemId) {
		if (itemId >= 100 && itemId <= 1000 || itemId == 2000 || itemId == 1103) {
			return 7;
		} else if (itemId == 1101 || itemId == 1102 || itemId == 3050 || itemId == 5101 || itemId == 8001 || itemId == 4010 || itemId == 4020 || itemId == 14350 || itemId == 14351 || itemId == 14352 || itemId == 14600 || itemId == 14701) {
			return 2;
		} else if (itemId == 2200 || itemId == 3039 || itemId == 6000 || itemId == 11201 || itemId == 11202 || itemId == 11203 || itemId == 11204 || itemId == 11205 || itemId == 11206 || itemId == 11207) {
			return 3;
		} else if (itemId == 9001 || itemId == 9101 || itemId == 11110 || itemId == 11120 || itemId == 11130 || itemId == 11140 || itemId == 9002 || itemId == 9111) {
			return 4;
		} else if (itemId == 2100 || itemId == 3009 || itemId == 7001 || itemId == 7201 || itemId == 14400) {
			return 5;
		} else if (itemId == 2 || itemId == 1001 || itemId == 3080 || itemId == 7101 || itemId == 14500) {
			return 1;
		} else if (itemId == 2110 || itemId == 2210) {
			return 9;
		} else if (itemId == 15401) {
			return 8;
		} else if (itemId == 15500 || itemId == 15501 || itemId == 15502 || itemId == 15503 || itemId == 15504 || itemId == 15505 || itemId == 15511 || itemId == 15512 || itemId == 15520 || itemId == 15521 || itemId == 15522 || itemId == 15523 || itemId == 15524 || itemId == 15525) {
			return 0;
		}
		return -1;
	}

	/**
	 * Order-insensitive match of the pairs {0,1} and {2,3}; equal values and any other combination
	 * give false.
	 */
	public static final boolean isPaired(byte b1, byte b2) {
		return (b1 == 0 && b2 == 1) || (b1 == 1 && b2 == 0) || (b1 == 2 && b2 == 3) || (b1 == 3 && b2 == 2);
	}

	/**
	 * Replaces timestamps with a fresh ten-slot array and clears the ad clock and sign-in flag, so
	 * the next interstitial check is not held back by an earlier show; score, coins and the other
	 * fields keep their values.
	 */
	public static void reset() {
		timestamps = new long[10];
		lastAdTime = 0;
		gamesSignedIn = false;
	}

	/**
	 * Only asks the handler to load; nothing here displays the banner.
	 */
	public static void showBanner() {
		if (adHandler != null && !ShopScreen.anyPurchased()) {
			adHandler.load();
		}
	}

	/**
	 * With a cell width of 50: halfWidth 25, scaledSize (int)(55.0) = 55, margin 3.85; the int
	 * cast keeps scaledSize whole even though it is stored as a float.
	 */
	public static void updateScale() {
		float cellWidth = RenderManager.getCellWidth();
		halfWidth = cellWidth / 2f;
		scaledSize = (int) (cellWidth * 1.1f);
		margin = scaledSize * 0.07f;
	}

	/**
	 * Folds 1 onto 0 and 3 onto 2, so inputs 0–3 become 0 or 2; other codes are cast to byte and
	 * wrap above 127, e.g. 200 gives -56.
	 */
	public static final byte mapIndex(final int typeCode) {
		if (typeCode == 1) {
			return 0;
		} else if (typeCode == 3) {
			return 2;
		} else {
			return (byte) typeCode;
		}
	}

	/**
	 * Cooldown is 30 seconds when either flag is set and 240 otherwise; the ad is shown only if
	 * the handler is ready and the cooldown has passed. Example: 100 s after the last ad, stopMode
	 * false gives 100000 > 240000, false, no ad; stopMode true gives 100000 > 30000, so it shows.
	 * Returns true only when show() was called.
	 */
	public static boolean tryShowInterstitial(boolean stopMode, boolean forceCooldown) {
		long cooldown = 240;
		if (!forceCooldown) {
			if (stopMode) {
				cooldown = 30;
			} else {
				cooldown = 240;
			}
		} else {
			cooldown = 30;
		}

		boolean stoppedMusic = false;

		if (adHandler != null && !ShopScreen.anyPurchased()) {
			if (adHandler.isReady()) {
				long currentTime = System.currentTimeMillis();

				// Strictly greater, so a gap of exactly the cooldown does not yet qualify.
				boolean cooldownExpired = currentTime - lastAdTime > cooldown * 1000L;

				if (cooldownExpired) {
					// The clock is stored before show() so the cooldown counts from this attempt.
					lastAdTime = System.currentTimeMillis();
					adHandler.show();
					stoppedMusic = true;
				}
			}
		}

		return stoppedMusic;
	}

	/**
	 * Anything outside category 1 gives 1. In category 1, ids 100–1000, 2000 and 2200 map variant
	 * 1 to 0, 3 to 2, above 3 to 3, while variant 2 or any value below 1 falls through to 1; id
	 * 7001 gives 2 for every variant.
	 */
	public static final int getBonus(int id, int variant, short category) {
		if (category == 1) {
			if (id >= 100 && id <= 1000 || id == 2000 || id == 2200) {
				if (variant == 1) {
					return 0;
				} else if (variant == 3) {
					return 2;
				} else if (variant > 3) {
					return 3;
				}
			} else if (id == 7001) {
				return 2;
			}
		}
		return 1;
	}

	/**
	 * Only item 2000 has upgrades: tiers 0 and 1 give 2002, tiers 2 and 3 give 2001, and any other
	 * tier or id gives 0. Both results normalize back to 2000.
	 */
	public static final short getUpgradeId(int itemId, int currentTier) {
		if (itemId == 2000) {
			if (currentTier == 0 || currentTier == 1) {
				return 2002;
			} else if (currentTier == 2) {
				return 2001;
			} else if (currentTier == 3) {
				return 2001;
			}
		}

		return 0;
	}

	/**
	 * No base id falls inside any folded range, so normalizing twice equals normalizing once. For
	 * the 112xx family the last digit picks the base: 11213 and 11223 both give 11203; 14312 gives
	 * 14351.
	 */
	public static final int normalizeId(final int id) {
		if (id == 2001 || id == 2002) {
			return 2000;
		} else if (id >= 2101 && id <= 2104) {
			return 2100;
		} else if (id >= 2201 && id <= 2204) {
			return 2200;
		} else if (id >= 3010 && id <= 3013) {
			return 3009;
		} else if (id >= 3040 && id <= 3043) {
			return 3039;
		} else if (id >= 6001 && id <= 6004) {
			return 6000;
		} else if (id == 11211 || id == 11221) {
			return 11201;
		} else if (id == 11212 || id == 11222) {
			return 11202;
		} else if (id == 11213 || id == 11223) {
			return 11203;
		} else if (id == 11214 || id == 11224) {
			return 11204;
		} else if (id == 11215 || id == 11225) {
			return 11205;
		} else if (id == 11216 || id == 11226) {
			return 11206;
		} else if (id == 11217 || id == 11227) {
			return 11207;
		} else if (id >= 14301 && id <= 14304) {
			return 14350;
		} else if (id >= 14311 && id <= 14314) {
			return 14351;
		} else if (id >= 14321 && id <= 14324) {
			return 14352;
		} else if (id >= 14401 && id <= 14404) {
			return 14400;
		} else if (id == 14501 || id == 14502) {
			return 14500;
		}

		return id;
	}

	/**
	 * Unlisted ids, variant ids among them, give 0. Codes written as (byte) 132 and (byte) 244 are
	 * stored as -124 and -12, so reading them as 132 and 244 needs a mask with 0xFF.
	 */
	public static byte getSlotCode(int id) {
		byte code = 0;

		if (id >= 100 && id <= 1000) {
			code = 120;
		} else if (id == 2000) {
			code = 116;
		} else if (id == 2200) {
			code = 116;
		} else if (id == 2100) {
			code = (byte) 132;
		} else if (id == 4020 || id == 4010) {
			code = 20;
		} else if (id == 6000) {
			code = (byte) 244;
		} else if (id == 0 || id == 1 || id == 2) {
			code = 4;
		} else if (id == 1001) {
			code = 20;
		} else if (id == 1103) {
			code = 116;
		} else if (id == 1102) {
			code = 116;
		} else if (id == 1101) {
			code = 4;
		} else if (id == 7101) {
			code = 4;
		} else if (id == 3080) {
			code = 4;
		} else if (id == 5101) {
			code = 20;
		} else if (id == 3050) {
			code = 4;
		} else if (id == 3009) {
			code = (byte) 132;
		} else if (id == 3039) {
			code = (byte) 132;
		} else if (id == 8001) {
			code = 4;
		} else if (id == 9001) {
			code = 4;
		} else if (id == 9002) {
			code = 4;
		} else if (id == 9101) {
			code = 4;
		} else if (id == 14350) {
			code = (byte) 132;
		} else if (id == 14351) {
			code = (byte) 132;
		} else if (id == 14352) {
			code = (byte) 132;
		} else if (id == 14400) {
			code = (byte) 132;
		} else if (id == 14500) {
			code = 20;
		} else if (id == 14600) {
			code = 20;
		} else if (id == 14701) {
			code = 20;
		} else if (id >= 11201 && id <= 11207) {
			code = 84;
		} else if (id == 11110 || id == 11120 || id == 11130) {
			code = 4;
		} else if (id == 7201) {
			code = 120;
		} else if (id == 7001) {
			code = 120;
		}

		return code;
	}

	/**
	 * Four-variant families map their last digit to 0–3 (2103 gives 2, 14402 gives 1); two-variant
	 * families give 4 or 5 (2001 gives 4, 11225 gives 5, 14502 gives 5). Base and unlisted ids
	 * also give 0, so only normalizeId(id) != id tells a first variant from its base.
	 */
	public static final byte getSubIndex(int id) {
		if (id == 11221 || id == 11222 || id == 11223 || id == 11224 || id == 11225 || id == 11226 || id == 11227) {
			return 5;
		} else if (id == 11211 || id == 11212 || id == 11213 || id == 11214 || id == 11215 || id == 11216 || id == 11217) {
			return 4;
		} else if (id == 2001) {
			return 4;
		} else if (id == 2002) {
			return 5;
		} else if (id == 2101) {
			return 0;
		} else if (id == 2102) {
			return 1;
		} else if (id == 2103) {
			return 2;
		} else if (id == 2104) {
			return 3;
		} else if (id == 2201) {
			return 0;
		} else if (id == 2202) {
			return 1;
		} else if (id == 2203) {
			return 2;
		} else if (id == 2204) {
			return 3;
		} else if (id == 3010) {
			return 0;
		} else if (id == 3011) {
			return 1;
		} else if (id == 3012) {
			return 2;
		} else if (id == 3013) {
			return 3;
		} else if (id == 3040) {
			return 0;
		} else if (id == 3041) {
			return 1;
		} else if (id == 3042) {
			return 2;
		} else if (id == 3043) {
			return 3;
		} else if (id == 6001) {
			return 0;
		} else if (id == 6002) {
			return 1;
		} else if (id == 6003) {
			return 2;
		} else if (id == 6004) {
			return 3;
		} else if (id == 14301) {
			return 0;
		} else if (id == 14302) {
			return 1;
		} else if (id == 14303) {
			return 2;
		} else if (id == 14304) {
			return 3;
		} else if (id == 14311) {
			return 0;
		} else if (id == 14312) {
			return 1;
		} else if (id == 14313) {
			return 2;
		} else if (id == 14314) {
			return 3;
		} else if (id == 14321) {
			return 0;
		} else if (id == 14322) {
			return 1;
		} else if (id == 14323) {
			return 2;
		} else if (id == 14324) {
			return 3;
		} else if (id == 14401) {
			return 0;
		} else if (id == 14402) {
			return 1;
		} else if (id == 14403) {
			return 2;
		} else if (id == 14404) {
			return 3;
		} else if (id == 14501) {
			return 4;
		} else if (id == 14502) {
			return 5;
		}

		return 0;
	}

	// Sets bit 0x40 of the value.
	public static byte setFlag(byte value) {
		// The byte is widened to int before the OR: (byte) 132, which is -124, becomes -60 (196
		// unsigned), while 120 comes back unchanged because it already has the bit.
		return (byte) (value | 64);
	}

	// Clears bit 0x40 of the value.
	public static byte clearFlag(byte value) {
		// The mask is the int 191; (byte) 244, which is -12, gives 0xB4, i.e. 180 unsigned or -76
		// as a byte, which is 244 minus 64.
		return (byte) (value & 0b10111111);
	}
}
