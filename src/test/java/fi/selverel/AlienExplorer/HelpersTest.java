package fi.selverel.AlienExplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.utils.Array;

import device.Device;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the game's helper classes carry, through the code that uses them. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

	/** The left and right pixel edge of each text a cache holds, in the order they were added. */
	private static float[][] edges(Object owner, String cacheField) throws ReflectiveOperationException {
		Field f = owner.getClass().getDeclaredField(cacheField);
		f.setAccessible(true);
		BitmapFontCache cache = (BitmapFontCache) f.get(owner);
		// Only page 0 is read, so all the measured text must come from one font texture page.
		float[] v = cache.getVertices(0);
		Array<GlyphLayout> layouts = cache.getLayouts();
		float[][] out = new float[layouts.size][];
		int glyph = 0;
		for (int i = 0; i < layouts.size; i++) {
			float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
			for (GlyphLayout.GlyphRun run : layouts.get(i).runs) {
				// The glyph counter runs on across layouts, so the layouts must be in the same
				// order as the vertices.
				for (int g = 0; g < run.glyphs.size; g++, glyph++) {
					// Each glyph has 4 vertices of 5 floats, with x first, so k picks the 4 x
					// values out of 20.
					for (int k = 0; k < 20; k += 5) {
						min = Math.min(min, v[glyph * 20 + k]);
						max = Math.max(max, v[glyph * 20 + k]);
					}
				}
			}
			out[i] = new float[] { min, max };
		}
		return out;
	}

	/**
	 * Util's text placement as the screens lay it out: the credits centred on the screen, a level's
	 * result right-aligned at the cell's right margin, its number left-aligned with a shadow copy
	 * down and to the right.
	 */
	@Test
	public void textIsAlignedWhereTheScreensPlaceIt() throws Exception {
		Device<AndroidLauncher> d = MenuTestSupport.start();
		float[][] credits = edges(GameContext.instance.scene.creditsScreen, "textRenderer");
		// The credits hold 12 lines, each added as its own text.
		assertEquals(12, credits.length);
		for (float[] line : credits) {
			assertEquals("credits line centred", Device.WIDTH / 2f, (line[0] + line[1]) / 2, 1.5f);
		}

		// Level 1 passed on normal, level 2 skipped: the world's list is rebuilt as after a level.
		WorldSet worlds = GameContext.instance.worlds;
		worlds.getLevel(1, 0).result = 2;
		worlds.getLevel(1, 1).result = -1;
		// Dropping the meshes makes the screen rebuild its list over the next frames, as it does
		// after a level.
		GameContext.instance.gameScreen.screenOne.disposeMeshes();
		d.frames(3);
		int cellW = (int) RenderManager.baseWidth;
		float[][] results = edges(GameContext.instance.gameScreen.screenOne, "titleFont");
		assertEquals(2, results.length);
		// The two results differ in width, so equal right edges show right alignment and not left.
		assertTrue(results[1][1] - results[1][0] != results[0][1] - results[0][0]);
		for (float[] text : results) {
			// On a 480 px cell: 480 - 45.6 = 434.4, which truncates to 434.
			assertEquals("result right-aligned", (int) (cellW - 0.095f * cellW), text[1], 3f);
		}
		float[][] numbers = edges(GameContext.instance.gameScreen.screenOne, "numberFont");
		float offset = RenderManager.fontTitle.getLineHeight() / 16f;
		// The offset must be at least 1 px, or the shadow check below would measure no shift.
		assertTrue(offset >= 1f);
		// Numbers come in pairs: the shadow first, then the text, in the order drawTextShadowed
		// adds them.
		for (int i = 0; i < numbers.length; i += 2) {
			assertEquals("number left-aligned", (int) (0.095f * cellW), numbers[i + 1][0], 1.5f);
			assertEquals("shadow to the right", offset, numbers[i][0] - numbers[i + 1][0], 1.5f);
		}
	}

	/**
	 * A save point's snapshot (EntityRenderer.applyTo through CopyableState.combineWith) is a copy:
	 * later changes to the level leave it, and restoring from it does not tie the two together.
	 */
	@Test
	public void savePointSnapshotStaysIndependent() {
		MenuTestSupport.start().tap(240, 220).frames(60);
		LevelScreen level = GameContext.instance.gameScreen.activeScreen;
		assertNotNull("a level runs", level);
		CopyableState[] cells = level.tileMap.tiles;
		// The cell at row 5, column 4.
		int k = level.tileMap.width * 5 + 4;
		CopyableState cell = cells[k];
		cell.power = 77;
		cell.timeline.timer = 5;
		level.reachSavePoint(cell);

		CopyableState copy = level.saves.frameCopy[k];
		assertEquals(cell.type, copy.type);
		assertEquals(77, copy.power);
		assertEquals(5, copy.timeline.timer);
		assertEquals(1, copy.timeline.alive);
		assertEquals(cell.timeline.kind, copy.timeline.kind);
		// The timeline itself is copied, while its rules stay shared.
		assertNotSame(cell.timeline, copy.timeline);
		assertSame("rules are shared", cell.timeline.particles, copy.timeline.particles);

		cell.power = 3;
		cell.timeline.timer = 9;
		cell.timeline.alive = 0;
		assertEquals(77, copy.power);
		assertEquals(5, copy.timeline.timer);
		assertEquals(1, copy.timeline.alive);

		// Restores the cell from the copy. Afterwards, changes to the cell must still leave the
		// copy alone.
		copy.combineWith(cell);
		assertEquals(77, cell.power);
		assertEquals(5, cell.timeline.timer);
		cell.timeline.timer = 11;
		assertEquals(5, copy.timeline.timer);
	}

	/** A menu screen change slides (ScreenTransition) until its progress is 1, then clears. */
	@Test
	public void menuScreenChangeSlidesToTheEnd() {
		Device<AndroidLauncher> d = MenuTestSupport.start();
		GameScreen screens = GameContext.instance.gameScreen;
		Scene scene = GameContext.instance.scene;
		assertNull(screens.activeTransition);
		// This tap opens the shop, as the last assert checks. Right after it, the slide is part
		// way through.
		d.tap(336, 763);
		ScreenTransition slide = scene.slideTransition;
		assertSame(slide, screens.activeTransition);
		assertTrue("under way: " + slide.scale, slide.scale > 0f && slide.scale < 1f);
		// Forty frames are enough for the slide to finish and clear.
		d.frames(40);
		assertEquals(1f, slide.scale, 0f);
		assertNull("cleared", screens.activeTransition);
		assertSame(scene.shopScreen, ((Scene.Layer) scene.activeScreen).element);
	}

	/**
	 * ScriptParser's lines through MathHelper: runs of spaces, "Nx" counts, "x1,y1xx2,y2" ranges,
	 * expressions with variables, per-difficulty options "e;n;h;i", "d:" letters and block comments.
	 */
	@Test
	public void scriptLinesParseAsTheRulesSay() {
		// The difficulty is static, so it is restored in the finally block even when an assert
		// fails.
		byte difficulty = GameSettings.difficulty;
		// 3 picks the third value of "e;n;h;i", so speed is 5 and spot is 2 + 5 - 1 = 6.
		GameSettings.difficulty = 3;
		try {
			int w = 10;
			CopyableState[] cells = new CopyableState[w * 10];
			Array commands = new Array();
			Array triggers = new Array();
			String script = "# rules\n"
					+ "speed = 3;4;5;6\n"
					+ "spot = 2+speed-1 /* the column */\n"
					+ "1,1x3,1   0,0  enable    12x\n"
					+ "spot,4 5,5 toggle once\n"
					+ "0,7 1,1 up d:en\n"
					+ "0,8 1,1 up d:h\n"
					+ "7,-1500 3,3 up 3x\n"
					+ "onload 0 shake 700;5";
			new ScriptParser(cells, w, commands, triggers).parseScript(script.getBytes());

			// Script coordinates land one row and one column further into the array: 1,1 is
			// cells[2 * w + 2], and spot,4 becomes row 5, column 7.
			Rule range = cells[2 * w + 2].timeline.particles[0];
			assertSame(range, cells[2 * w + 3].timeline.particles[0]);
			assertSame(range, cells[2 * w + 4].timeline.particles[0]);
			assertNull(cells[2 * w + 1]);
			assertNull(cells[2 * w + 5]);
			assertEquals(12, range.execTimes);
			assertEquals(-257, range.value);
			assertEquals(1, range.dstX);

			Rule once = cells[5 * w + 7].timeline.particles[0];
			assertEquals(1, once.execTimes);
			assertEquals(-259, once.value);

			assertNull("d:en dropped on hard", cells[8 * w + 1]);
			// A rule with no count has -1 here, while "once" gives 1 and "12x" gives 12.
			assertEquals(-1, cells[9 * w + 1].timeline.particles[0].execTimes);

			assertEquals(1, triggers.size);
			assertEquals(3, ((Timer) triggers.get(0)).children[0].execTimes);
			assertEquals(1, commands.size);
			assertEquals(700, ((Rule) commands.get(0)).base);
			assertEquals(5, ((Rule) commands.get(0)).limit);
		} finally {
			GameSettings.difficulty = difficulty;
		}
	}
}
