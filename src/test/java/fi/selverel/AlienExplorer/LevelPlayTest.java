package fi.selverel.AlienExplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.badlogic.gdx.Gdx;

import device.Device;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A level entered from level select and played as a user plays it. Waits run on the
 * level clock (GameData.interval), so they hold however fast the frames come.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelPlayTest {

	/** The pause button and the right virtual button. */
	private static final int PAUSE_X = 432, PAUSE_Y = 112, RIGHT_PAD_X = 202, PAD_Y = 677;

	/** Runs frames until the menu takes input (past the intro images, fades and slides). */
	private static void waitForMenu(Device<AndroidLauncher> d) {
		GameScreen screens = GameContext.instance.gameScreen;
		// The 600-frame cap turns a menu that never settles into a failed assertion instead of a
		// hang.
		for (int i = 0; i < 600 && screens.isBusy(); i++) {
			d.frames(1);
		}
		assertFalse("the menu takes input", screens.isBusy());
	}

	/** Taps a level's row in level select once the menu takes input. */
	private static LevelScreen enter(Device<AndroidLauncher> d, float x, float y) {
		waitForMenu(d);
		d.tap(x, y);
		// Read straight after the tap, so the level must already be set up by the frames the tap
		// itself runs.
		LevelScreen level = GameContext.instance.gameScreen.activeScreen;
		assertNotNull("the level starts", level);
		return level;
	}

	/** Runs frames until done says so or the level clock has gone on by ms. */
	private static void playUntil(Device<AndroidLauncher> d, int ms, BooleanSupplier done) {
		// The wait is measured on the level clock, but the frame cap of ms / 5 also bounds it.
		// With ms 500 that is at most 100 frames, so a stopped clock (paused) still ends the loop.
		long end = GameData.levelTime + ms;
		for (int i = 0; i < ms / 5 && GameData.levelTime < end && !done.getAsBoolean(); i++) {
			d.frames(1);
		}
	}

	/** A touch hurries the level's opening cut-scene; the camera comes back to the player. */
	private static void skipIntro(Device<AndroidLauncher> d, LevelScreen level) {
		d.frames(2).tap(300, 300);
		// Camera mode 0 is the camera back on the player. Then half a second more of play lets the
		// level settle.
		playUntil(d, 3000, () -> level.camera.mode == 0);
		assertEquals("cut-scene over", 0, level.camera.mode);
		playUntil(d, 500, () -> false);
	}

	/** The grid cell holding id in the level file, as {x, y}. */
	private static int[] cellOf(String levelName, int id) {
		// Blank and '#' lines are skipped and '---' ends the grid. The first other line is not a
		// grid row, since row starts at -1. A token may carry a ":" suffix, and only the part
		// before it is compared. Row 3 reading "5 15000:2 5" gives {1, 3} for 15000.
		String[] lines = Gdx.files.internal("levels/" + levelName + ".txt").readString("US-ASCII").split("\n");
		int row = -1;
		for (String line : lines) {
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}
			if (line.startsWith("---")) {
				break;
			}
			if (row >= 0) {
				String[] tokens = line.trim().split("\\s+");
				for (int x = 0; x < tokens.length; x++) {
					if (tokens[x].split(":")[0].equals("" + id)) {
						return new int[] { x, row };
					}
				}
			}
			row++;
		}
		// An id missing from the grid fails the test here.
		throw new AssertionError(id + " not in " + levelName);
	}

	/** Taps the first (Resume) or the last (Exit to menu) row of the pause menu where it is drawn. */
	private static void tapMenuRow(Device<AndroidLauncher> d, LevelScreen level, boolean last) {
		UiComponent row = null;
		for (UiComponent item : level.menuGroup.children) {
			// With last, the button with the largest screenY wins, otherwise the smallest; on a
			// tie the later child wins. Only visible text buttons count.
			if (item instanceof TextButton && item.isVisible() && (row == null || (item.screenY > row.screenY) == last)) {
				row = item;
			}
		}
		d.tap(row.screenX + row.scaledWidth / 2f, row.screenY + row.scaledHeight / 2f);
	}

	private static boolean grey(int rgba) {
		// Channels read as RGBA8888, red unsigned from the top byte. 0x808488ff (128, 132, 136)
		// counts as grey, since no two neighbouring channels differ by 12 or more.
		int r = rgba >>> 24, g = rgba >> 16 & 255, b = rgba >> 8 & 255;
		return Math.abs(r - g) < 12 && Math.abs(g - b) < 12;
	}

	/**
	 * A level of the second world chosen in level select is built with that world's atlas
	 * and colours, shows the HUD sized to its treasures and story pieces, and the player stands on
	 * the level file's start cell in the middle of the screen.
	 */
	@Test
	public void enteringALevelShowsItsWorldHudAndPlayerAtStart() {
		Device<AndroidLauncher> d = MenuTestSupport.start();
		// The leftward drag pages level select to the second world, whose first row is l53.
		d.drag(400, 400, 80, 400);
		LevelScreen level = enter(d, 240, 220);
		assertEquals("l53", level.levelData.name);
		assertEquals(2, level.tileMap.mode);
		assertEquals("the ice cave's atlas", 2, RenderManager.currentAtlas);
		int[] start = cellOf("l53", 15000);
		// A cell's centre is its index plus 0.5, compared exactly.
		assertEquals(start[0] + 0.5f, level.player.drawX, 0f);
		assertEquals(start[1] + 0.5f, level.player.drawY, 0f);

		skipIntro(d, level);
		d.shot("level-enter");
		InventoryHud hud = level.hud;
		assertTrue(hud.visible);
		assertEquals("a slot per treasure", 3, hud.itemCapacity);
		assertEquals("a slot per story piece", 1, hud.lockCount);
		int health = d.pixel(70, 115);
		assertTrue("health bar drawn red: " + Integer.toHexString(health), (health >>> 24) > 0xc0 && (health >> 16 & 255) < 0x60);
		int wall = d.pixel(240, 330);
		assertTrue("ice cave walls are blue: " + Integer.toHexString(wall), (wall >> 8 & 255) > (wall >>> 24) + 40);
		// x 240 is the middle of the 480-pixel display. A pixel there unlike one 72 px to its left
		// shows the player drawn mid-screen.
		assertNotEquals("the player at the start, mid-screen", d.pixel(168, 400), d.pixel(240, 400));
	}

	/**
	 * Rolls the player from where it is under a tilt for ms of level time and returns how far it
	 * went and the time it took, {dx, dy, ms}.
	 */
	private static float[] roll(Device<AndroidLauncher> d, Enemy player, float ax, float ay, int ms) {
		float x = player.drawX, y = player.drawY;
		long t = GameData.levelTime;
		d.tilt(ax, ay);
		playUntil(d, ms, () -> false);
		// The level time actually passed goes back with the distance, so callers can correct for
		// frames that overshoot ms.
		float[] moved = { player.drawX - x, player.drawY - y, GameData.levelTime - t };
		// The tilt is cleared so it doesn't leak into the next step.
		d.tilt(0, 0);
		return moved;
	}

	/** The player put back, at rest, on the start cell of l4200 (an open row 7 cells wide). */
	private static void toStart(Device<AndroidLauncher> d, LevelScreen level) {
		// The tilt goes to zero and both speeds are cleared, so each roll starts from rest.
		d.tilt(0, 0);
		level.player.drawX = level.tileMap.startX;
		level.player.drawY = level.tileMap.startY;
		level.player.speedX = 0;
		level.player.speedY = 0;
	}

	/**
	 * Tilting the phone rolls the player that way (Android's x axis: the right edge down
	 * reads negative); invert X reverses it, swap X/Y turns it into the other axis, the sensitivity
	 * scales it (GameSettings as SettingsScreen sets them); holding a virtual button rolls it; a
	 * wall stops it.
	 */
	@Test
	public void tiltAndTouchButtonsRollThePlayerAndWallsStopIt() {
		Device<AndroidLauncher> d = MenuTestSupport.start();
		LevelScreen level = enter(d, 240, 220);
		assertEquals("l4200", level.levelData.name);
		skipIntro(d, level);
		Enemy player = level.player;

		toStart(d, level);
		// A negative x tilt is the right edge down, so the player rolls right.
		float[] right = roll(d, player, -3, 0, 500);
		assertTrue("rolls right: " + right[0], right[0] > 0.3f);
		assertEquals(0, right[1], 0.01f);
		toStart(d, level);
		float[] down = roll(d, player, 0, 3, 500);
		assertTrue("rolls down: " + down[1], down[1] > 0.3f);
		assertEquals(0, down[0], 0.01f);

		// Invert X, as SettingsScreen's button does.
		GameSettings.controlFlags |= 1;
		// Each settings change is followed by updateDirection, as SettingsScreen does.
		GameSettings.updateDirection();
		toStart(d, level);
		assertTrue("inverted X rolls left", roll(d, player, -3, 0, 500)[0] < -0.3f);

		// Swap X/Y instead: the phone's x axis now rolls the player up and down.
		GameSettings.controlFlags = 4;
		GameSettings.updateDirection();
		toStart(d, level);
		float[] swapped = roll(d, player, 3, 0, 500);
		assertTrue("swapped: x tilt rolls down " + swapped[1], swapped[1] > 0.3f);
		assertEquals(0, swapped[0], 0.01f);

		// Sensitivity 200%: the same tilt rolls about twice as far in the same time.
		GameSettings.controlFlags = 0;
		GameSettings.tiltSensitivity = 2f;
		GameSettings.updateDirection();
		toStart(d, level);
		float[] fast = roll(d, player, -3, 0, 400);
		// Sensitivity goes back to 1 for the normal run and for every later step.
		GameSettings.tiltSensitivity = 1f;
		GameSettings.updateDirection();
		toStart(d, level);
		float[] normal = roll(d, player, -3, 0, 400);
		// From rest the distance grows with the square of the time.
		float ratio = fast[0] / normal[0] * (normal[2] / fast[2]) * (normal[2] / fast[2]);
		assertTrue("sensitivity 2x: ratio " + ratio, ratio > 1.6f && ratio < 2.5f);

		// Holding the right virtual button rolls the player right.
		toStart(d, level);
		// A drag that starts and ends on the button holds it down for the drag's frames.
		d.drag(RIGHT_PAD_X, PAD_Y, RIGHT_PAD_X, PAD_Y);
		assertTrue("the right button rolls right: " + player.drawX, player.drawX > level.tileMap.startX + 0.3f);

		// Tilted right for long, the player comes to rest against the wall at x = 10.
		roll(d, player, -4, 0, 2500);
		d.shot("level-wall");
		assertTrue("rolled to the wall: " + player.drawX, player.drawX > 9.3f);
		assertTrue("the wall stops it: " + player.drawX, player.drawX < 10f - 0.3f);
	}

	/** Puts the player at a cell's centre, rolling at (vx, vy) cells/s; the game's rules take it from there. */
	private static void place(LevelScreen level, int[] cell, float vx, float vy) {
		level.player.drawX = cell[0] + 0.5f;
		level.player.drawY = cell[1] + 0.5f;
		level.player.speedX = vx;
		level.player.speedY = vy;
	}

	/**
	 * In l303 (world 1 stage 14, the first 13 passed): a treasure, the story piece and the
	 * blue key fly into the HUD; the key door stops the player until the key is held, then opens; a
	 * cannon's ball hits the player on its row (damage and a push its way); a lit flame vent sets
	 * the player burning, which goes on hurting after it rolls off.
	 */
	@Test
	public void pickUpsFlyToTheHudKeyOpensItsDoorAndHazardsHurt() {
		// Rows 0–12 mark stages 1 to 13 as passed, which opens stage 14.
		int[] passed = { 4200, 113, 14, 11, 703, 6, 704, 100, 17, 89, 19, 33, 28 };
		ByteGrid save = new ByteGrid(passed.length, 9);
		for (int i = 0; i < passed.length; i++) {
			save.setValue(i, 0, 2, passed[i]);
			save.setValue(i, 2, 1, 2);
		}
		// Written before start() so the game reads it as it launches.
		RuntimeEnvironment.getApplication().getSharedPreferences("ae11", Context.MODE_PRIVATE).edit()
				.putString("world1", save.toString()).commit();
		Device<AndroidLauncher> d = MenuTestSupport.start();
		// Scroll the list up to stage 14 (rows 148 px apart, the first at y 220).
		LevelSelectScreen list = GameContext.instance.gameScreen.currentScreen;
		for (int i = 0; i < 3; i++) {
			d.drag(240, 700, 240, 100);
		}
		// Row 14 sits 13 × 148 px below the first, less the list's scroll. With position 1700 that
		// is 220 + 1924 − 1700 = 444.
		LevelScreen level = enter(d, 240, 220 + 13 * 148 - list.position);
		assertEquals("l303", level.levelData.name);
		// The tiles are row-major: a cell's index is x + y × w.
		CopyableState[] cells = level.tileMap.tiles;
		int w = level.tileMap.width;
		InventoryHud hud = level.hud;
		Enemy player = level.player;
		int[] treasure = cellOf("l303", 9001), story = cellOf("l303", 9101), key = cellOf("l303", 11110);
		int[] door = cellOf("l303", 11201), cannon = cellOf("l303", 2204), flame = cellOf("l303", 3010);
		// Taken before any pickup, to compare with after.
		int treasureSlot = d.pixel(447, 33);

		// Each rolled into from the floor cell beside it.
		place(level, new int[] { treasure[0] - 1, treasure[1] }, 3, 0);
		playUntil(d, 250, () -> false);
		place(level, new int[] { story[0] + 1, story[1] }, -3, 0);
		playUntil(d, 250, () -> false);
		place(level, new int[] { door[0], door[1] - 1 }, 0, 3);
		playUntil(d, 300, () -> false);
		assertTrue("the door stops the player without its key", player.drawY < door[1]);
		place(level, new int[] { key[0] - 1, key[1] }, 3, 0);
		// 750 ms also lets the pickups finish flying to the HUD before it is checked.
		playUntil(d, 750, () -> false);
		assertEquals("a treasure lit in the HUD", 1, hud.activeCount);
		assertEquals("the story piece in its slot", 1, hud.slotCursor);
		assertTrue("the key in the HUD", hud.containsItem(false, 11110));
		assertNotEquals("treasure slot redrawn", treasureSlot, d.pixel(447, 33));
		d.shot("level-pickups");
		for (int[] taken : new int[][] { treasure, story, key }) {
			assertEquals("picked up", 0, cells[taken[0] + taken[1] * w].type);
		}

		place(level, new int[] { door[0], door[1] - 1 }, 0, 3);
		// Ends early once the player is a full cell past the door.
		playUntil(d, 800, () -> player.drawY > door[1] + 1);
		assertTrue("the key opened the door: " + player.drawY, player.drawY > door[1] + 1);
		assertFalse("the key is used up", hud.containsItem(true, 11110));

		// The cannon facing right fires along its row.
		place(level, new int[] { cannon[0] + 3, cannon[1] }, 0, 0);
		int[] health = { level.healthPoints, 0 };
		playUntil(d, 4000, () -> {
			// health[0] is the last reading and health[1] the drop over one frame. Only a drop of
			// 10 or more in a single frame counts as a hit.
			health[1] = health[0] - level.healthPoints;
			health[0] = level.healthPoints;
			return health[1] >= 10;
		});
		assertTrue("hit by a cannonball: " + health[1], health[1] >= 10);
		assertTrue("pushed along the shot", player.speedX > 2f);

		// The flame vent is lit half of every 4 s.
		place(level, flame, 0, 0);
		int healthy = level.healthPoints;
		// 4500 ms covers a whole 4 s flame cycle, so the vent is lit at some point.
		playUntil(d, 4500, () -> level.healthPoints < healthy);
		assertTrue("the flames burn", level.healthPoints < healthy);
		// Moved diagonally off the vent, so any further loss comes from burning.
		place(level, new int[] { flame[0] - 1, flame[1] - 1 }, 0, 0);
		int burnt = level.healthPoints;
		playUntil(d, 600, () -> false);
		d.shot("level-burning");
		assertTrue("still burning off the vent", level.healthPoints < burnt);
	}

	/**
	 * The pause button stops the level (clock and player) and greys the world; Resume
	 * plays on; the back key pauses too, and Exit to menu goes back to level select (event 9),
	 * where the level's row is shown again and enters it again, in colour.
	 */
	@Test
	public void pauseResumeAndExitToMenuThenEnterAgain() {
		Device<AndroidLauncher> d = MenuTestSupport.start();
		LevelScreen level = enter(d, 240, 220);
		skipIntro(d, level);
		// A baseline: the world is in colour before the pause.
		assertFalse(grey(d.pixel(120, 330)));

		d.tap(PAUSE_X, PAUSE_Y).frames(10);
		d.shot("level-paused");
		assertTrue("the world greys: " + Integer.toHexString(d.pixel(120, 330)), grey(d.pixel(120, 330)));
		long clock = GameData.levelTime;
		float x = level.player.drawX;
		// The tilt stays applied. It shows nothing moves while paused and rolls the player right
		// once resumed.
		d.tilt(-3, 0).frames(10);
		assertEquals("the clock stops", clock, GameData.levelTime);
		assertEquals("the player stays", x, level.player.drawX, 0f);

		tapMenuRow(d, level, false);
		playUntil(d, 500, () -> false);
		assertTrue("resumed: the clock runs", GameData.levelTime > clock);
		assertTrue("resumed: the tilt rolls the player", level.player.drawX > x + 0.2f);
		assertFalse("colours back", grey(d.pixel(120, 330)));
		d.tilt(0, 0);

		d.back();
		clock = GameData.levelTime;
		d.frames(5);
		assertEquals("back pauses", clock, GameData.levelTime);
		tapMenuRow(d, level, true);
		GameScreen screens = GameContext.instance.gameScreen;
		// The level is gone at once; waitForMenu then waits out the transition.
		assertNull("left the level", screens.activeScreen);
		waitForMenu(d);
		d.frames(20);
		d.shot("level-exit");
		assertNull("the level's fade-out is over", screens.pendingScreen);
		assertSame(screens.screenOne, screens.currentScreen);

		LevelScreen again = enter(d, 240, 220);
		// Entering again builds a new level rather than reusing the paused one.
		assertNotSame(level, again);
		assertEquals("l4200", again.levelData.name);
		clock = GameData.levelTime;
		skipIntro(d, again);
		d.shot("level-again");
		assertTrue("it runs", GameData.levelTime > clock);
		assertFalse("in colour again: " + Integer.toHexString(d.pixel(120, 330)), grey(d.pixel(120, 330)));
	}
}
