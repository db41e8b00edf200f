/*
 * Tracks achievement progress, saves it to preferences, reports it to an optional games client and
 * to analytics, and shows a sliding popup for each unlock. The constructor defines every
 * achievement and builds an id-indexed lookup before restoring saved progress, because loadState
 * needs that lookup. Game events feed progress through onDistanceTravelled, onBurned, onFrozen and
 * onLevelComplete. setLevelData must run before onLevelComplete, since the latter scans the stored
 * level set. Each unlock saves at once and either starts the popup or queues its id, and
 * renderPopup, called each frame, animates the popup and drains the queue in order.
 */
package fi.selverel.AlienExplorer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;

public final class AchievementManager {
	/**
	 * Holds the laid-out, shadowed name of the achievement being shown; beginPopup clears and
	 * refills it.
	 */
	private com.badlogic.gdx.graphics.g2d.BitmapFontCache popupSprite;
	private com.badlogic.gdx.graphics.g2d.SpriteBatch batch;
	/**
	 * Seconds spent in the current popup phase. It counts up in phases 1 and 2 and counts down
	 * from POPUP_PHASE_DURATION in phase 3.
	 */
	private float popupTimer;
	/**
	 * Popup animation state: 0 just started, 1 sliding in, 2 holding, 3 sliding out.
	 */
	private int popupPhase;
	/**
	 * Half the width and height of the laid-out name, used to centre the text on the background.
	 */
	private Dimensions popupOffset = new Dimensions();
	private com.badlogic.gdx.graphics.g2d.Sprite popupBackground;
	/**
	 * Every Slot in definition order; saving walks this list, while lookups go through
	 * achievementsById.
	 */
	Array achievements = new Array();
	/**
	 * Indexed by achievement id. Ids 0, 2 and 24 have no definition, so those entries stay null.
	 */
	Slot[] achievementsById;
	private boolean[] dirtyFlags;
	/**
	 * First-in, first-out list of ids unlocked while another popup was on screen; pendingCount is
	 * its length.
	 */
	private int[] pendingQueue;
	private int pendingCount;
	/**
	 * Achievement whose popup is showing, or null when there is none; renderPopup draws nothing
	 * while it is null.
	 */
	Slot currentPopup = null;
	/**
	 * Set by any progress change and cleared by saveIfChanged, which writes only while it is set.
	 */
	public static boolean changed = false;
	private WorldSet levelData;
	
	
	public AchievementManager() {
		defineAchievement(ACH_ROCK_AND_ROLL, 0, "Ready to Roll", "Complete the first level", "", "");
		
		defineAchievement2(ACH_INDY, "Indy", "Complete all levels", "in Ruins");
		defineAchievement2(ACH_COOL, "Applied Cryogenics", "Complete all levels", "in Ice Cave");
		defineAchievement2(ACH_HOT, "Hot Stuff", "Complete all levels", "in Volcano");
		defineAchievement2(ACH_HEAVY, "Heavy Metal", "Complete all levels", "in Factory");
		
		defineAchievement(ACH_MARATHON, 60000, "World Traveler", "Travel a length", "of %c blocks", "(%n / %c)");
		defineAchievement(ACH_MASS_FLATTEN, 100, "Bug Hunt", "Flatten %c", "little creatures", "(%n / %c)");
		defineAchievement(ACH_BALL_FODDER, 100, "Cannon Fodder", "Get hit by", "%c cannonballs", "(%n / %c)");
		defineAchievement(ACH_HEDGEHOG, 100, "Porcupine", "Get hit by", "%c arrows", "(%n / %c)");
		
		defineAchievement2(ACH_SPRINTER, "Speedster", "Complete level 3 in Volcano", "in less than 20 seconds");
		defineAchievement(ACH_FLATTEN, 20, "Pancake", "Get rolled over", "by %c boulders", "(%n / %c)");
		
		defineAchievement2(ACH_EASY, "Piece of Cake", "Complete the game on", "at least easy");
		defineAchievement2(ACH_NORMAL, "Casual Spaceman", "Complete the game on", "at least normal");
		defineAchievement2(ACH_HARD, "Saucer Spinner", "Complete the game on", "at least hard");
		defineAchievement2(ACH_INSANE, "This is Insane", "Complete the game", "on insane");
		
		defineAchievement(ACH_DEEPFROST, "Deepfrost", "Complete a level after", "getting freezed %c times");
		defineAchievement(ACH_WARMING_UP, "Warming Up", "Complete a level after", "getting burned %c times");
		defineAchievement(ACH_FLUFFY, "Lifesaver", "Complete a level without", "flattening any", "little creatures");
		
		defineAchievement(ACH_DOORS, 100, "Locksmith", "Open %c doors", "", "(%n / %c)");
		defineAchievement2(ACH_FIREBALL, "Comet", "Finish a level while having", "flame effect on");
		defineAchievement(ACH_BALL_MADNESS, 500, "Juggernaut", "Break %c stones by", "smashing through them", "(%n / %c)");
		
		defineAchievement(ACH_TREASURES, "Treasure Hunter", "Collect all treasures on", "at least easy", "(%n / %c)");
		defineAchievement(ACH_TREASURES_NORMAL, "Ka-Ching", "Collect all treasures on", "at least normal", "(%n / %c)");
		defineAchievement(ACH_TREASURES_HARD, "Awfully Rich", "Collect all treasures on", "at least hard", "(%n / %c)");
		defineAchievement(ACH_TREASURES_INSANE, "Insanely Rich", "Collect all treasures", "on insane", "(%n / %c)");
		defineAchievement(ACH_STORYPIECES, 96, "The Big Picture", "Collect all story pieces on", "at least easy", "(%n / %c)");
		defineAchievement(ACH_STORYPIECES_NORMAL, 96, "Story Hunter", "Collect all story pieces on", "at least normal", "(%n / %c)");
		defineAchievement(ACH_STORYPIECES_HARD, 96, "Historian", "Collect all story pieces on", "at least hard", "(%n / %c)");
		defineAchievement(ACH_STORYPIECES_INSANE, 96, "Collector", "Collect all story pieces on", "insane", "(%n / %c)");
		defineAchievement2(ACH_FULL_COLLECT, "True Collector", "Collect every story piece", "and treasure on insane");
		
		// The ids are not contiguous, so the largest one sizes the lookup arrays. Here that is
		// ACH_FULL_COLLECT, 32, which gives length 33.
		int maxId = 0;
		for (int i = achievements.size - 1; i >= 0; i--) {
			Slot a = (Slot)achievements.get(i);
			maxId = a.id > maxId ? a.id : maxId;
		}
		
		achievementsById = new Slot[maxId + 1];
		dirtyFlags = new boolean[maxId + 1];
		
		for (int i = achievements.size - 1; i >= 0; i--) {
			Slot a = (Slot)achievements.get(i);
			achievementsById[a.id] = a;
		}
		
		// Each achievement unlocks once, so the queue has room for all of them.
		pendingQueue = new int[achievementsById.length];
		pendingCount = 0;
		
		// Rendering resources come from RenderManager, so it must be set up before this
		// constructor runs.
		batch = RenderManager.gameBatch;
		popupSprite = new com.badlogic.gdx.graphics.g2d.BitmapFontCache(RenderManager.fontHuge);
		// Group 4 of the UI atlas supplies both the popup background sprite and its size.
		popupBackground = new com.badlogic.gdx.graphics.g2d.Sprite(RenderManager.uiAtlas.getFirstSprite(4));
		popupBackground.setSize(RenderManager.uiAtlas.getGroupWidth(4), RenderManager.uiAtlas.getGroupHeight(4));
		
		// restore saved progress
		loadState();
		
		// hand a copy of the achievements to the settings
		if (GameData.gamesClient != null) {
			// Null entries stay null at the same index, so the copy keeps the id indexing. Its
			// Slots are separate objects built from each entry.
			Slot[] copy = new Slot[achievementsById.length];
			for (int i = 0; i < achievementsById.length; i++) {
				if (achievementsById[i] != null) copy[i] = new Slot(achievementsById[i]);
				else copy[i] = null;
			}
			GameData.gamesClient.setAchievements(copy);
		}
	}
	

	/**
	 * Ids are the keys used everywhere: they index achievementsById and are the values written to
	 * the save data and passed to the games client.
	 */
	private static final int ACH_ROCK_AND_ROLL = 1;
	private static final int ACH_INDY = 3;
	private static final int ACH_COOL = 4;
	private static final int ACH_HOT = 5;
	private static final int ACH_HEAVY = 6;
	private static final int ACH_MARATHON = 7;
	private static final int ACH_MASS_FLATTEN = 8;
	
	private static final int ACH_BALL_FODDER = 9;
	private static final int ACH_HEDGEHOG = 10;
	
	private static final int ACH_SPRINTER = 12;
	private static final int ACH_FLATTEN = 13;
	
	private static final int ACH_EASY = 14;
	private static final int ACH_NORMAL = 15;
	private static final int ACH_HARD = 16;
	private static final int ACH_INSANE = 17;
	
	private static final int ACH_DEEPFROST = 18;
	private static final int ACH_WARMING_UP = 19;
	
	private static final int ACH_FLUFFY = 20;
	
	private static final int ACH_DOORS = 21;
	private static final int ACH_FIREBALL = 22;
	private static final int ACH_BALL_MADNESS = 23;
	
	private static final int ACH_TREASURES = 11;
	private static final int ACH_TREASURES_NORMAL = 25;
	private static final int ACH_TREASURES_HARD = 26;
	private static final int ACH_TREASURES_INSANE = 27;
	
	private static final int ACH_STORYPIECES = 28;
	private static final int ACH_STORYPIECES_NORMAL = 29;
	private static final int ACH_STORYPIECES_HARD = 30;
	private static final int ACH_STORYPIECES_INSANE = 31;
	private static final int ACH_FULL_COLLECT = 32;
	
	/**
	 * Base form; the overloads below supply a default count or empty description lines.
	 */
	private void defineAchievement(int id, int count, String name, String title, String desc2, String desc3) {
		achievements.add(new Slot(id, count, name, title, desc2, desc3));
	}
	
	/**
	 * Count defaults to 10; the burn and freeze achievements use this form.
	 */
	private void defineAchievement(int id, String name, String title, String desc2) {
		defineAchievement(id, 10, name, title, desc2, "");
	}
	
	/**
	 * With a count of 0, one incrementProgress call or any setProgressIfHigher value above 0
	 * unlocks the entry. The treasure entries defined this way get their real count from
	 * setLevelData.
	 */
	private void defineAchievement(int id, String name, String title, String desc2, String desc3) {
		defineAchievement(id, 0, name, title, desc2, desc3);
	}
	
	/**
	 * Same as the six-argument form with count 0, for one-shot achievements unlocked directly
	 * through unlock.
	 */
	private void defineAchievement2(int id, String name, String desc1, String desc2) {
		defineAchievement(id, 0, name, desc1, desc2, "");
	}
	
	/**
	 * Adds one step unless the entry is already unlocked. Hits are clamped to count, so with count
	 * 100 the hundredth call unlocks and hits stays 100. The id must have a definition, or the
	 * lookup yields null.
	 */
	final void incrementProgress(int id) {
		if (isUnlocked(id)) return;
		Slot ach = achievementsById[id];
		ach.hits++;
		dirtyFlags[id] = true;
		changed = true;
		if (ach.hits >= ach.count) {
			ach.hits = ach.count;
			unlock(id);
		}
	}
	
	/**
	 * Raises progress to an absolute total but never lowers it. With hits at 40, a value of 50
	 * sets 50 and a value of 30 does nothing; a value of 120 against count 96 is clamped to 96 and
	 * unlocks.
	 */
	private void setProgressIfHigher(int id, int value) {
		if (isUnlocked(id)) return;
		Slot ach = achievementsById[id];
		if (value > ach.hits) {
			ach.hits = value;
			if (ach.hits >= ach.count) {
				ach.hits = ach.count;
				unlock(id);
			}
			dirtyFlags[id] = true;
			changed = true;
		}
	}
	
	/**
	 * Same rule as setProgressIfHigher; it is applied to the four treasure entries.
	 */
	private void setProgressIfHigher2(int id, int value) {
		if (isUnlocked(id)) return;
		Slot ach = achievementsById[id];
		if (value > ach.hits) {
			ach.hits = value;
			if (ach.hits >= ach.count) {
				ach.hits = ach.count;
				unlock(id);
			}
			dirtyFlags[id] = true;
			changed = true;
		}
	}
	
	/**
	 * The early return makes repeated calls harmless, so callers such as the difficulty cascade
	 * can unlock an id again without queueing a second popup.
	 */
	private void unlock(int id) {
		Slot ach = achievementsById[id];
		if (ach.unlocked) return;
		
		ach.unlocked = true;
		int achId = ach.id;
		
		// Only one popup shows at a time and later unlocks wait here. The queue has a place for
		// every id, and each id enters it at most once because of the early return.
		if (currentPopup != null) {
			pendingQueue[pendingCount] = achId;
			pendingCount++;
		}
		else {
			currentPopup = achievementsById[achId];
			
			popupTimer = System.currentTimeMillis();
			beginPopup();
		}
		dirtyFlags[id] = true;
		changed = true;
		// Unlocks are written to preferences right away instead of waiting for a later
		// saveIfChanged call.
		saveIfChanged();
		
		// The final hit count is reported before the unlock itself.
		if (GameData.gamesClient != null) GameData.gamesClient.setProgress(id, ach.hits);
		if (GameData.gamesClient != null) GameData.gamesClient.unlock(id);
		if (GameData.analytics != null) GameData.analytics.achievementEarned(id);
	}
	
	/**
	 * True only when hits have reached count but the entry is still locked. This is how the burn
	 * and freeze counters behave, because onBurned and onFrozen never unlock.
	 */
	private final boolean isReadyToUnlock(int id) {
		Slot ach = achievementsById[id];
		return !ach.unlocked && ach.hits >= ach.count;
	}
	
	private final boolean isUnlocked(int id) {
		return achievementsById[id].unlocked;
	}
	
	/**
	 * Lays out the name at the origin and records half its size for centring. The timer goes back
	 * to 0, and phase 0 makes renderPopup start the slide-in on its next call.
	 */
	private final void beginPopup() {
		SoundEffectManager.play(30);
		popupSprite.clear();
		com.badlogic.gdx.graphics.g2d.GlyphLayout bounds = Util.drawTextShadowed(popupSprite, currentPopup.name, 0f, 0f, GameSettings.highlightColor, false);
		popupOffset.width = (int)(bounds.width / 2f);
		popupOffset.height = (int)(bounds.height / 2f);
		popupTimer = 0f;
		popupPhase = 0;
	}
	
	/**
	 * Each 7-byte row holds a 2-byte id, a 1-byte unlocked flag and a 4-byte hit count, the layout
	 * saveIfChanged writes. Rows whose id falls outside the table or has no definition are
	 * ignored.
	 */
	private void loadState() {
		ByteGrid grid = new ByteGrid(Prefs.getString("VUdaIhti"), 7);
		for (int i = 0; i < grid.rows; i++) {
			int id = grid.getInt(i, 0, 2);
			int unlocked = grid.getInt(i, 2, 1);
			int hits = grid.getInt(i, 3, 4);
			if (id < 0 || id >= achievementsById.length) continue;
			Slot a = achievementsById[id];
			if (a != null) {
				a.unlocked = unlocked == 1;
				a.hits = hits;
			}
		}
	}
	
	/**
	 * Zeroes the progress of an entry that is not yet unlocked; unlocked entries keep their final
	 * count.
	 */
	final void resetProgress(int id) {
		Slot a = achievementsById[id];
		if (a.unlocked) return;
		a.hits = 0;
	}
	
	/**
	 * Seconds taken by the slide in and by the slide out.
	 */
	private static final float POPUP_PHASE_DURATION = 0.4f;
	/**
	 * Seconds the popup stays fully shown.
	 */
	private static final float POPUP_DISPLAY_DURATION = 2.5f;
	
	/**
	 * A four-phase animation driven by frame delta time. Phase 0 lasts one frame at t 0, phase 1
	 * raises t from 0 to 1 over 0.4 s, phase 2 holds t at 1 for 2.5 s, and phase 3 lowers it again
	 * over 0.4 s. With 0.1 s frames, phase 1 gives t of about 0.25, 0.5 and 0.75 before reaching
	 * 1.
	 */
	public final void renderPopup() {
		if (currentPopup == null) return;
		
		float centerX = RenderManager.getScreenWidth() / 2f;
		float t = 0f;
		float elapsed = Gdx.app.getGraphics().getDeltaTime();
		
		if (popupPhase == 0) {
			popupPhase = 1;
		}
		else if (popupPhase == 1) {
			// slide in
			popupTimer += elapsed;
			if (popupTimer >= POPUP_PHASE_DURATION) {
				t = 1f;
				popupTimer = 0f;
				popupPhase = 2;
			}
			else {
				t = popupTimer / POPUP_PHASE_DURATION;
			}
		}
		else if (popupPhase == 2) {
			t = 1f;
			popupTimer += elapsed;
			if (popupTimer >= POPUP_DISPLAY_DURATION) {
				// Reusing the timer as a countdown from the phase length lets phase 3 compute t
				// the same way as phase 1, only falling.
				popupTimer = POPUP_PHASE_DURATION;
				popupPhase = 3;
			}
		}
		else if (popupPhase == 3) {
			popupTimer -= elapsed;
			if (popupTimer <= 0f) {
				currentPopup = null;
				t = 0f;
				// The next id is taken from the front and the rest shift down one place, so popups
				// appear in unlock order.
				if (pendingCount > 0) {
					currentPopup = achievementsById[pendingQueue[0]];
					beginPopup();
					for (int i = 0; i < pendingCount - 1; i++) pendingQueue[i] = pendingQueue[i + 1];
					pendingCount--;
				}
			}
			else {
				t = popupTimer / POPUP_PHASE_DURATION;
			}
		}
		
		// Both slides apply the same power-2 easing to t before positioning.
		if (popupPhase == 1) t = Util.easeOutPower(t, 2);
		else if (popupPhase == 3) t = Util.easeOutPower(t, 2);
		
		float popupHeight = RenderManager.getTopBarHeight() * 1.08f;
		// At t 0 the background is centred on y 0; at t 1 it is raised by the top-bar height times
		// 1.08 plus half the background height.
		float popupY = t * (popupHeight + popupBackground.getHeight() / 2f);
		
		popupBackground.setPosition(centerX - popupBackground.getWidth() / 2f, popupY - popupBackground.getHeight() / 2f);
		
		batch.setProjectionMatrix(RenderManager.viewMatrix);
		batch.begin();
		{
			popupBackground.draw(batch);
			// The text is centred horizontally by its half width. Vertically it sits 13% of popupY
			// below the background centre, adjusted by its half height.
			popupSprite.setPosition(centerX - popupOffset.width, popupY - (popupY * 0.13f) - popupOffset.height);
			popupSprite.draw(batch);
		}
		batch.end();
		FrameTimer.startDeadline();
	}
	
	/**
	 * Checks the achievements tied to a single level first. It then scans every level in levelData
	 * to find per-world completion, the lowest result and the treasure tallies, and finally
	 * reports changed progress. levelData must be set, and every level's world must be 1 to 4 to
	 * index the per-world arrays.
	 */
	public final void onLevelComplete(Level level, long completionTimeMs, double distance, fi.selverel.AlienExplorer.SaveData saveData) {
		if (!isUnlocked(ACH_ROCK_AND_ROLL) && level.world == 1 && level.stage == 1) unlock(ACH_ROCK_AND_ROLL);
		
		// No locked check is needed here, because unlock ignores an id that is already unlocked.
		if (level.levelNumber == 9 && completionTimeMs < 20000) unlock(ACH_SPRINTER);
		
		// Unlocks on any positive distance value.
		if (!isUnlocked(ACH_FIREBALL) && distance > 0.0) unlock(ACH_FIREBALL);
		
		// The burn and freeze entries unlock only here, once their counters have reached 10 during
		// play.
		if (isReadyToUnlock(ACH_DEEPFROST)) unlock(ACH_DEEPFROST);
		if (isReadyToUnlock(ACH_WARMING_UP)) unlock(ACH_WARMING_UP);
		// Lifesaver unlocks while its hit count is still 0.
		if (!achievementsById[ACH_FLUFFY].unlocked && achievementsById[ACH_FLUFFY].hits == 0) unlock(ACH_FLUFFY);
		
		// Starts at the highest result, 4, and falls to the lowest result of any level. A single
		// level with result 0 therefore blocks every difficulty achievement.
		int minResult = 4;
		
		int[] completed = new int[4]; // Levels completed per world (0-3)
		int[] total = new int[4]; // Total levels per world (0-3)
		
		int treasures = 0;
		int treasuresHard = 0;
		int treasuresInsane = 0;
		int treasuresEasy = 0;
		
		for (Level l : (Iterable<Level>) levelData.cache) {
			if (l.result > 0) {
				completed[l.world - 1] = completed[l.world - 1] + 1;
			}
			if (l.result < minResult) {
				minResult = l.result;
			}
			total[l.world - 1]++;
			
			// The four tiers use thresholds 1 to 4 of Level.countRatingsAtLeast. The variable
			// treasures holds threshold 2 and feeds the normal tier.
			treasuresEasy += Level.countRatingsAtLeast(l.treasuresFound, 1);
			treasures += Level.countRatingsAtLeast(l.treasuresFound, 2);
			treasuresHard += Level.countRatingsAtLeast(l.treasuresFound, 3);
			treasuresInsane += Level.countRatingsAtLeast(l.treasuresFound, 4);
		}
		
		// Story piece tallies come from the save data with the same thresholds 1 to 4.
		int storyEasy = saveData.countAtLeast(1);
		int storyNormal = saveData.countAtLeast(2);
		int storyHard = saveData.countAtLeast(3);
		int storyInsane = saveData.countAtLeast(4);
		
		setProgressIfHigher(ACH_STORYPIECES, storyEasy);
		setProgressIfHigher(ACH_STORYPIECES_NORMAL, storyNormal);
		setProgressIfHigher(ACH_STORYPIECES_HARD, storyHard);
		setProgressIfHigher(ACH_STORYPIECES_INSANE, storyInsane);
		
		setProgressIfHigher2(ACH_TREASURES, treasuresEasy);
		setProgressIfHigher2(ACH_TREASURES_NORMAL, treasures);
		setProgressIfHigher2(ACH_TREASURES_HARD, treasuresHard);
		setProgressIfHigher2(ACH_TREASURES_INSANE, treasuresInsane);
		
		// Checked after the treasure and story updates above, so if both insane tiers unlock in
		// this call, this one unlocks too.
		if (!isUnlocked(ACH_FULL_COLLECT)) {
			if (isUnlocked(ACH_TREASURES_INSANE) && isUnlocked(ACH_STORYPIECES_INSANE)) {
				unlock(ACH_FULL_COLLECT);
			}
		}
		
		// Each branch unlocks its own tier and every lower one. With minResult 3 and Hard still
		// locked, Easy, Normal and Hard unlock.
		if (!isUnlocked(ACH_INSANE) && minResult == 4) {
			unlock(ACH_EASY);
			unlock(ACH_NORMAL);
			unlock(ACH_HARD);
			unlock(ACH_INSANE);
		}
		else if (!isUnlocked(ACH_HARD) && minResult == 3) {
			unlock(ACH_EASY);
			unlock(ACH_NORMAL);
			unlock(ACH_HARD);
		}
		else if (!isUnlocked(ACH_NORMAL) && minResult == 2) {
			unlock(ACH_EASY);
			unlock(ACH_NORMAL);
		}
		else if (!isUnlocked(ACH_EASY) && minResult == 1) {
			unlock(ACH_EASY);
		}
		
		// Only the world of the level just finished is checked. Completed reaching total means
		// every level in that world has a positive result.
		int k = level.world - 1;
		if (level.world == 1) {
			if (!isUnlocked(ACH_INDY) && completed[k] >= total[k]) {
				unlock(ACH_INDY);
			}
		}
		else if (level.world == 2) {
			if (!isUnlocked(ACH_COOL) && completed[k] >= total[k]) {
				unlock(ACH_COOL);
			}
		}
		else if (level.world == 3) {
			if (!isUnlocked(ACH_HOT) && completed[k] >= total[k]) {
				unlock(ACH_HOT);
			}
		}
		else if (level.world == 4) {
			if (!isUnlocked(ACH_HEAVY) && completed[k] >= total[k]) {
				unlock(ACH_HEAVY);
			}
		}
		
		// report changed progress values
		checkGroupAchievements();
	}
	
	/** Sets the level data and the dynamic counts that depend on it (eg. total treasures). */
	public final void setLevelData(WorldSet levels) {
		// Must run before onLevelComplete, which iterates this set.
		levelData = levels;
		
		// All four treasure tiers share this total; levels with 2, 0 and 5 treasures give a count
		// of 7.
		int totalTreasures = 0;
		for (Level l : (Iterable<Level>) levels.cache) {
			totalTreasures += l.treasureCount;
		}
		achievementsById[ACH_TREASURES].count = totalTreasures;
		achievementsById[ACH_TREASURES_NORMAL].count = totalTreasures;
		achievementsById[ACH_TREASURES_HARD].count = totalTreasures;
		achievementsById[ACH_TREASURES_INSANE].count = totalTreasures;
	}
	
	/**
	 * Consumes movement from the caller's Vec2. An axis is added and zeroed only once it reaches
	 * 1, so smaller amounts keep building up there. With posX 1.6 and posY 1.7, the total 3.3 adds
	 * 3 and the remaining 0.3 is dropped. With posX 2.7 and posY 0.4, only X is taken, adding 2,
	 * and posY stays at 0.4. Negative components are never counted.
	 */
	public final void onDistanceTravelled(Vec2 movement) {
		int marathon = ACH_MARATHON;
		Slot march = achievementsById[marathon];
		if (!march.unlocked) {
			if (movement.posX > 0 || movement.posY > 0) {
				float total = 0;
				if (movement.posX >= 1.0f) {
					total += movement.posX;
					movement.posX = 0;
				}
				if (movement.posY >= 1.0f) {
					total += movement.posY;
					movement.posY = 0;
				}
				march.hits += (int)total;
				// Each counted step marks the data as changed, but it is saved only on unlock or
				// on a later saveIfChanged call.
				if (!isUnlocked(marathon)) {
					Slot ach = achievementsById[marathon];
					dirtyFlags[marathon] = true;
					changed = true;
					if (ach.hits >= ach.count) {
						ach.hits = ach.count;
						unlock(marathon);
					}
				}
			}
		}
	}
	
	/**
	 * Writes one 7-byte row per defined achievement in definition order, the layout loadState
	 * reads.
	 */
	public final void saveIfChanged() {
		if (changed) {
			ByteGrid data = new ByteGrid(achievements.size, 7);
			int i = 0;
			for (Slot a : (Iterable<Slot>) achievements) {
				data.setValue(i, 0, 2, (long)a.id);
				data.setValue(i, 2, 1, a.unlocked ? 1L : 0L);
				data.setValue(i, 3, 4, a.hits);
				i++;
			}
			Prefs.putString("VUdaIhti", data.toString());
			changed = false;
		}
	}
	
	/**
	 * Sends progress in one batch as an array indexed by id. Ids without a definition (0, 2 and
	 * 24) stay 0 there rather than -1. reportedHits advances even when there is no games client,
	 * so those values are not sent later.
	 */
	public final void checkGroupAchievements() {
		int[] achs = new int[achievementsById.length];
		int count = 0;
		for (Slot a : (Iterable<Slot>) achievements) {
			// Ids outside the lookup table are skipped.
			if (a.id <= 0 || a.id >= achievementsById.length) continue;
			achs[a.id] = -1;
			// Only progress increased since the last
			// report is sent; unchanged entries stay -1.
			if (a.hits > a.reportedHits) {
				a.reportedHits = a.hits;
				achs[a.id] = a.hits;
				count++;
			}
		}
		if (count > 0 && GameData.gamesClient != null) {
			GameData.gamesClient.setAllProgress(achs);
		}
	}
	
	/**
	 * A raw counter with no unlock and no save; onLevelComplete unlocks the entry once the counter
	 * has reached its count of 10.
	 */
	public final void onBurned() {
		achievementsById[ACH_WARMING_UP].hits++;
	}
	
	/**
	 * Freeze counterpart of onBurned, checked the same way at level completion.
	 */
	public final void onFrozen() {
		achievementsById[ACH_DEEPFROST].hits++;
	}
}
