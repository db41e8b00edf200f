package fi.selverel.AlienExplorer;

import static fi.selverel.AlienExplorer.MenuTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.badlogic.gdx.utils.Array;
import com.google.android.gms.common.api.j;
import com.google.android.gms.games.achievement.Achievements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import device.Device;

/** Achievements: unlocks and their popups, the local list, and Play Games. */
@RunWith(RobolectricTestRunner.class)
public class AchievementsTest {
	/** The Play Games achievements button (top left, signed in only) and settings' sign-in button. */
	private static final int PLAY_GAMES_X = 33, PLAY_GAMES_Y = 33, SIGN_IN_X = 384, SIGN_IN_Y = 640;

	/**
	 * Runs both before and after each test, so static state left by one test never reaches the
	 * next.
	 */
	@Before
	@After
	public void reset() {
		MenuTestSupport.reset();
	}

	/** Level 3 of the volcano (number 9), won in 15 s: "Speedster", and "Lifesaver" as nothing was flattened. */
	private static void winSpeedsterLevel() {
		GameContext game = GameContext.instance;
		Array levels = game.worlds.cache;
		// Every level numbered 9 is completed, not only the first one found.
		for (int i = 0; i < levels.size; i++) {
			Level level = (Level) levels.get(i);
			if (level.levelNumber == 9) {
				game.achievements.onLevelComplete(level, 15000L, 0.0, game.saveData);
			}
		}
	}

	@Test
	public void aWonLevelsUnlocksPopUpOnceEachAndReachPlayGames() {
		Device<AndroidLauncher> d = start();
		AchievementManager achievements = GameContext.instance.achievements;
		winSpeedsterLevel();
		// Winning a second time must not show the popups again.
		winSpeedsterLevel();
		// Gives the popups at most 480 frames to run through.
		assertEquals(Arrays.asList("Speedster", "Lifesaver"), popupsShown(d, 480));
		assertNull(achievements.currentPopup);
		assertEquals("unlocked on Play Games", 0, Achievements.get("ACHIEVEMENT_ID_12").m());
		assertEquals(0, Achievements.get("ACHIEVEMENT_ID_20").m());
	}

	/**
	 * Every level passed on insane with every treasure, then 1-1 finished again: twelve unlocks at
	 * once, and each pops up in turn.
	 */
	@Test
	public void twelveUnlocksAtOncePopUpInTurn() {
		Device<AndroidLauncher> d = start();
		GameContext game = GameContext.instance;
		for (Level level : (Iterable<Level>) game.worlds.cache) {
			level.result = 4;
			for (int j = 0; j < level.treasureCount; j++) {
				level.treasuresFound = Level.setRating(level.treasuresFound, j, 4);
			}
		}
		// Level 1-1 is finished again in 60 s. Every record was already set above, so this one
		// call triggers all twelve unlocks.
		game.achievements.onLevelComplete(game.worlds.getLevel(1, 0), 60000L, 1.0, game.saveData);
		List<String> popups = popupsShown(d, 2600);
		assertEquals(12, popups.size());
		// The set has the same size only if no popup was shown twice.
		assertEquals(12, new HashSet<String>(popups).size());
	}

	/** Runs frames while a popup shows (at most max) and returns the popups in the order shown. */
	private static List<String> popupsShown(Device<AndroidLauncher> d, int max) {
		AchievementManager achievements = GameContext.instance.achievements;
		List<String> popups = new ArrayList<String>();
		// Stops at the first frame with no popup, so a gap between two popups would end the list
		// early.
		for (int i = 0; i < max && achievements.currentPopup != null; i++) {
			String name = achievements.currentPopup.name;
			// A popup stays up for many frames, so a name is recorded only when it differs from
			// the one before.
			if (popups.isEmpty() || !popups.get(popups.size() - 1).equals(name)) {
				popups.add(name);
			}
			d.frames(1);
		}
		return popups;
	}

	/**
	 * Down the list's left side (right of the Play Games button, above where popups show), the y
	 * of the first unlocked row (green, achievement_button_earned) and of the first locked one
	 * (blue-grey, achievement_button), or -1.
	 */
	private static int[] firstRows(Device<AndroidLauncher> d) {
		int[] first = {-1, -1};
		// Samples every 8 px, and only above y = 560.
		for (int y = 0; y < 560; y += 8) {
			int c = d.pixel(100, y);
			// Pixels are RGBA8888, so the unsigned shift leaves red alone with no mask.
			int r = c >>> 24, g = c >>> 16 & 255, b = c >>> 8 & 255;
			// 0 is a green row, 1 is a blue-grey row, and -1 is anything else.
			int kind = g > 95 && r < 70 && b < 70 ? 0 : b > 70 && b > g && g > r ? 1 : -1;
			if (kind >= 0 && first[kind] < 0) {
				first[kind] = y;
			}
		}
		return first;
	}

	@Test
	public void theListShowsUnlockedEntriesAboveTheLockedOnesAndScrolls() {
		Device<AndroidLauncher> d = start();
		winSpeedsterLevel();
		open(d, ACHIEVEMENTS);
		int[] first = firstRows(d);
		assertTrue(first[0] >= 0 && first[1] > first[0]);
		// Drags 550 px upward, then lets the list settle for 60 frames.
		d.drag(240, 650, 240, 100).frames(60);
		assertTrue(GameContext.instance.scene.resultsList.position > 400);
		first = firstRows(d);
		assertEquals("scrolled past the unlocked rows", -1, first[0]);
		assertTrue(first[1] >= 0);
	}

	@Test
	public void signedInThePlayGamesButtonOpensItsAchievementsScreen() {
		Device<AndroidLauncher> d = start();
		d.tap(PLAY_GAMES_X, PLAY_GAMES_Y).frames(5);
		ShadowActivity.IntentForResult started = shadowOf(d.activity).getNextStartedActivityForResult();
		assertNotNull(started);
		assertEquals(9002, started.requestCode);
		assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", started.intent.getAction());
	}

	@Test
	public void signingOutAndInFromSettingsShowsEachState() {
		Device<AndroidLauncher> d = start();
		assertTrue("signed in on the first launch", GameData.gamesSignedIn);
		open(d, SETTINGS);
		TextButton button = GameContext.instance.scene.settingsScreen.gpsButton;
		// Frame 78 is shown while signed in, and frame 76 while sign-in is offered.
		assertEquals(78, button.frameIndex);

		d.tap(SIGN_IN_X, SIGN_IN_Y).frames(10);
		assertFalse(GameData.gamesSignedIn);
		assertEquals("sign in offered", 76, button.frameIndex);

		// The next connect is set to fail: the player stays signed out and the button stays bright
		// for another try.
		j.failConnect = true;
		d.tap(SIGN_IN_X, SIGN_IN_Y).frames(10);
		assertFalse(GameData.gamesSignedIn);
		assertEquals(76, button.frameIndex);
		assertTrue("can be tried again", button.bright);

		j.failConnect = false;
		d.tap(SIGN_IN_X, SIGN_IN_Y).frames(10);
		assertTrue(GameData.gamesSignedIn);
		assertEquals(78, button.frameIndex);
	}
}
