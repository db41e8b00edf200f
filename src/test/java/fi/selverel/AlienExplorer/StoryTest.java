package fi.selverel.AlienExplorer;

import static fi.selverel.AlienExplorer.MenuTestSupport.*;
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.Device;

/** The story viewer: six slots of sixteen pieces, moved between by flings. */
@RunWith(RobolectricTestRunner.class)
public class StoryTest {
	@Before
	@After
	public void reset() {
		MenuTestSupport.reset();
	}

	/** Pixels of the hint's yellow-green (0xBBF800) in the middle of the screen. */
	private static int hintPixels(Device<AndroidLauncher> d) {
		int count = 0;
		for (int y = 330; y < 470; y += 3) {
			for (int x = 120; x < 360; x += 3) {
				int c = d.pixel(x, y);
				// The check is red above 150, green above 200 and blue below 60. 0xBBF800 gives
				// 187, 248 and 0. Every third pixel is sampled, 47 rows by 80 columns.
				if ((c >>> 24) > 150 && (c >>> 16 & 255) > 200 && (c >>> 8 & 255) < 60) {
					count++;
				}
			}
		}
		return count;
	}

	@Test
	public void aCollectedPieceShowsItsImageAnEmptySlotItsHintAndFlingsMoveOneSlotWithinTheEnds() {
		Device<AndroidLauncher> d = start();
		// The first piece of the first slot, collected on easy as a level saves it.
		SaveData save = GameContext.instance.saveData;
		save.addPending(0, (byte) 1);
		save.saveBestScores();
		open(d, STORY);
		StoryCarousel story = GameContext.instance.scene.storyCarousel;
		d.frames(30);
		// The piece's image (story/zs100.jpg, a brown square) shows in its cell, the top left one.
		int piece = d.pixel(60, 100);
		// Red is about 74 and green about 64, each within 20.
		assertEquals(74, piece >>> 24, 20);
		assertEquals(64, piece >>> 16 & 255, 20);
		assertEquals(0, hintPixels(d));

		// A right-to-left fling moves one slot on. The 90 frames let the scroll settle at exactly
		// 1.
		d.drag(400, 400, 80, 400).frames(90);
		assertEquals(1f, story.scrollPosition, 0f);
		assertTrue("the empty second slot shows its hint", hintPixels(d) > 20);

		d.drag(80, 400, 400, 400).frames(90);
		// Two flings back from slot 1 stop at 0, because the second has no slot before it.
		d.drag(80, 400, 400, 400).frames(90);
		assertEquals(0f, story.scrollPosition, 0f);
	}

	@Test
	public void aReleaseOnTheStoryButtonOpensItOnlyAfterItsOwnPress() {
		Device<AndroidLauncher> d = start();
		open(d, STORY);
		back(d);
		// A finger put down on the level list and lifted over the story button.
		d.drag(240, 400, STORY, BAR_Y).frames(60);
		assertNull(GameContext.instance.scene.activeScreen);
	}
}
