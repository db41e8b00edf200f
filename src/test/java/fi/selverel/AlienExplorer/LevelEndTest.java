package fi.selverel.AlienExplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.a.l;

import device.Device;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.billing.PlayStoreStandIn;

/**
 * The end of a level as a player meets it. Levels are entered by tapping them in level
 * select; where rolling there would take long, the ball is put next to the end, a hazard or a
 * pickup through its position and the level's own rules do the rest. A second Device.start is the
 * app started again with what the first one saved.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelEndTest {

	/** Centres of the first three cells of a world's level list. */
	private static final int[] LEVEL_Y = { 220, 365, 515 };

	/**
	 * These records and flags are static and would otherwise carry over from an earlier test.
	 */
	@Before
	public void fresh() {
		PlayStoreStandIn.reset();
		l.reset();
		ShopScreen.armorPlatingActive = false;
	}

	/**
	 * 1-1 was passed on easy in an earlier session (saved as its win saves it): the app starts
	 * again with 1-2 open.
	 */
	private static Device<AndroidLauncher> startWithFirstLevelPassed() {
		MenuTestSupport.start();
		WorldSet worlds = GameContext.instance.worlds;
		Level first = worlds.getLevel(1, 0);
		// Result 1 is a pass on easy. The second start reads what saveLevel wrote.
		first.result = 1;
		worlds.saveLevel(first);
		return MenuTestSupport.start();
	}

	/** Waits for the menu and taps the stage of world 1 in level select. */
	private static LevelScreen enter(Device<AndroidLauncher> d, int stage) {
		// 100 frames for the menu to appear, then 40 frames for the level to load.
		d.frames(100).tap(240, LEVEL_Y[stage - 1]).frames(40);
		LevelScreen screen = GameContext.instance.gameScreen.activeScreen;
		assertNotNull("level entered", screen);
		assertEquals(stage, screen.levelData.stage);
		return screen;
	}

	/** Puts the ball at the middle of a cell, rolling at (vx, vy) cells/s, for a few frames. */
	private static void roll(Device<AndroidLauncher> d, LevelScreen screen, int x, int y, float vx, float vy) {
		// Adding 0.5 puts the ball in the middle of the cell. The 6 frames let the level react to
		// it.
		screen.player.drawX = x + 0.5F;
		screen.player.drawY = y + 0.5F;
		screen.player.speedX = vx;
		screen.player.speedY = vy;
		d.frames(6);
	}

	/** Runs frames until the condition holds (at most about 10 s of frames). */
	private static void until(Device<AndroidLauncher> d, BooleanSupplier condition) {
		// 600 frames is about 10 s at 60 frames per second.
		for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
			d.frames(1);
		}
		assertTrue("in time", condition.getAsBoolean());
	}

	private static void tapOn(Device<AndroidLauncher> d, UiComponent button) {
		assertTrue("shown", button.isVisible());
		// Taps the centre of the button's scaled bounds.
		d.tap(button.screenX + button.scaledWidth / 2.0F, button.screenY + button.scaledHeight / 2.0F).frames(5);
	}

	private static boolean sent(String action) {
		synchronized (l.hits) {
			for (Map<String, String> hit : l.hits) {
				if ("Level".equals(hit.get("&ec")) && action.equals(hit.get("&ea"))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Reaching the end shows the results, saves the result, time and treasure rating, the
	 * Next level button starts the next stage, and after a restart the records stay and the
	 * following stage opens from level select.
	 */
	@Test
	public void winSavesTheRecordsAndOpensTheNextLevel() {
		Device<AndroidLauncher> d = startWithFirstLevelPassed();
		LevelScreen screen = enter(d, 2);
		// The treasure cell, as the map check in the rewind test shows.
		roll(d, screen, 3, 9, 0.0F, 0.0F);
		assertEquals("treasure picked up", 1, screen.treasuresFound);
		// Rolls down at 2 cells/s into the end.
		roll(d, screen, 6, 14, 0.0F, 2.0F);
		until(d, () -> screen.won);
		assertSame("results panel", screen.resultsGroup, screen.shownMenu());
		d.frames(10).shot("level-results");
		Level level = GameContext.instance.worlds.getLevel(1, 1);
		assertEquals("passed on normal", 2, level.result);
		assertTrue(level.time > 0);
		// Slot 0 holds the rating of the level's first treasure.
		assertEquals("treasure rated normal", 2, Level.getRating(level.treasuresFound, 0));
		assertTrue(sent("Passed"));

		tapOn(d, screen.nextButton);
		assertEquals("next level playing", 3, GameContext.instance.gameScreen.activeScreen.levelData.stage);
		assertTrue(sent("NextLevel"));

		// A fresh start reads back only what the win saved.
		d = MenuTestSupport.start();
		level = GameContext.instance.worlds.getLevel(1, 1);
		assertEquals(2, level.result);
		assertEquals(2, Level.getRating(level.treasuresFound, 0));
		// enter asserts the stage, so reaching stage 3 shows it is open.
		enter(d, 3);
	}

	/**
	 * Falling into a pit destroys the ball; the death menu offers retry and exit (no rewind
	 * without a save point and rewinds); retry starts the level again, exit leaves for the menu.
	 */
	@Test
	public void deathOffersRetryAndExit() {
		Device<AndroidLauncher> d = startWithFirstLevelPassed();
		LevelScreen screen = enter(d, 2);
		// The pit cell. Nothing was bought, so the rewind button stays hidden.
		roll(d, screen, 4, 12, 0.0F, 0.0F);
		until(d, () -> screen.shownMenu() != null);
		assertSame("death menu", screen.menuGroup, screen.shownMenu());
		assertFalse("no rewind", screen.rewindButton.isVisible());
		assertTrue(sent("Death"));
		d.frames(10).shot("level-death");

		tapOn(d, screen.restartButton);
		assertNull("playing again", screen.shownMenu());
		// After a retry the ball is within 0.3 cells of the level start.
		assertEquals(screen.tileMap.startX, screen.player.drawX, 0.3F);
		assertEquals(screen.tileMap.startY, screen.player.drawY, 0.3F);
		assertTrue(sent("Retry"));

		roll(d, screen, 4, 12, 0.0F, 0.0F);
		until(d, () -> screen.shownMenu() != null);
		tapOn(d, screen.exitButton);
		assertNull("back in the menu", GameContext.instance.gameScreen.activeScreen);
		assertTrue(sent("Exit"));
	}

	/**
	 * A save point takes the snapshot; after a death, rewind puts the level back as it was
	 * there (the treasure picked up since is back) and uses one rewind, which stays used after a
	 * restart.
	 */
	@Test
	public void rewindGoesBackToTheSavePoint() {
		Device<AndroidLauncher> d = startWithFirstLevelPassed();
		// The purchase is approved before it is requested, so it completes at once.
		PlayStoreStandIn.approve("rewind_50");
		GameContext.instance.purchases.requestPurchase(PurchaseManager.rewind50Product);
		LevelScreen screen = enter(d, 2);
		// The save point cell. The rewind later returns the ball to its middle, 5.5, 6.5.
		roll(d, screen, 5, 6, 0.0F, 0.0F);
		assertTrue("snapshot taken", screen.saves.dirty);
		roll(d, screen, 3, 9, 0.0F, 0.0F);
		assertEquals(1, screen.treasuresFound);
		roll(d, screen, 4, 12, 0.0F, 0.0F);
		until(d, () -> screen.shownMenu() != null);
		assertSame("death menu", screen.menuGroup, screen.shownMenu());

		tapOn(d, screen.rewindButton);
		assertNull("playing again", screen.shownMenu());
		assertEquals(5.5F, screen.player.drawX, 0.3F);
		assertEquals(6.5F, screen.player.drawY, 0.3F);
		// The treasure is back both in the count and on the map.
		assertEquals("treasure back", 0, screen.treasuresFound);
		assertEquals(LevelMap.TREASURE, screen.tileMap.cellAt(3, 9).type);
		assertEquals(49, ShopScreen.skipCount());
		assertTrue(sent("Rewind"));
		d.frames(30).shot("level-rewound");

		// Restarts to check that the used rewind was saved.
		MenuTestSupport.start();
		assertEquals("one rewind used", 49, ShopScreen.skipCount());
	}

	/**
	 * With skips bought, the pause menu skips the level: it is saved as skipped, one skip is
	 * used, the next level starts, and after a restart level select has the next level open.
	 */
	@Test
	public void skipMarksTheLevelSkippedAndOpensTheNext() {
		Device<AndroidLauncher> d = MenuTestSupport.start();
		PlayStoreStandIn.approve("skip_3");
		GameContext.instance.purchases.requestPurchase(PurchaseManager.skip3Product);
		LevelScreen screen = enter(d, 1);
		tapOn(d, screen.pauseButton);
		d.shot("level-pause-skip");
		tapOn(d, screen.skipButton);
		// A result of -1 marks a skipped level.
		assertEquals("skipped", -1, GameContext.instance.worlds.getLevel(1, 0).result);
		assertEquals(2, ShopScreen.rewindCount());
		assertTrue(sent("Skip"));
		assertEquals("next level playing", 2, GameContext.instance.gameScreen.activeScreen.levelData.stage);

		d = MenuTestSupport.start();
		assertEquals(-1, GameContext.instance.worlds.getLevel(1, 0).result);
		assertEquals(2, ShopScreen.rewindCount());
		// Entering stage 2 shows the skip opened it.
		enter(d, 2);
	}

	/**
	 * Rolling reaches the distance achievement, a story piece becomes pending and is kept
	 * by the win, which unlocks the first-level achievement with its popup; all survive a restart.
	 */
	@Test
	public void achievementsAndStoryPiecesOfALevel() {
		Device<AndroidLauncher> d = MenuTestSupport.start();
		LevelScreen screen = enter(d, 1);
		AchievementManager achievements = GameContext.instance.achievements;
		// The baseline for the distance count, so any earlier rolling does not matter.
		int travelled = achievements.achievementsById[7].hits;
		// 5 cells/s sideways, then 20 frames of rolling, adds to the distance.
		roll(d, screen, 3, 5, 5.0F, 0.0F);
		d.frames(20);
		assertTrue("distance counted", achievements.achievementsById[7].hits > travelled);
		// The story piece stays pending until the level is won.
		roll(d, screen, 3, 8, 0.0F, 0.0F);
		assertEquals("story piece pending", 1, GameContext.instance.saveData.pendingCount);
		roll(d, screen, 6, 11, 0.0F, 2.0F);
		until(d, () -> screen.won);
		assertTrue("Ready to Roll", achievements.achievementsById[1].unlocked);
		assertNotNull("popup", achievements.currentPopup);
		// Normal is recorded because that is the difficulty the win was made on.
		assertEquals("story piece kept on normal", 2, GameContext.instance.saveData.bestScores[0]);
		d.shot("level-achievement");

		// A restart must keep the unlock, the distance and the story piece.
		MenuTestSupport.start();
		achievements = GameContext.instance.achievements;
		assertTrue(achievements.achievementsById[1].unlocked);
		assertTrue(achievements.achievementsById[7].hits > travelled);
		assertEquals(2, GameContext.instance.saveData.bestScores[0]);
	}
}
