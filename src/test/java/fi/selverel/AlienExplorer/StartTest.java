package fi.selverel.AlienExplorer;

import static fi.selverel.AlienExplorer.MenuTestSupport.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import device.Device;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The launcher starts the game, the intro images show, then the menu. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * This is opaque black in the RGBA layout that d.pixel returns, with red in the top byte, as
	 * StoryTest reads it.
	 */
	private static final int CLEAR = 0x000000ff;

	@Test
	public void introImagesThenTheMenu() {
		Device<AndroidLauncher> d = Device.start(AndroidLauncher.class);
		Object game = d.activity.getApplicationListener();
		// Each image is on the screen while the game shows it fully faded in (a fifth to four fifths of 1.5 s).
		List<String> shown = new ArrayList<>();
		// The loop stops after at most 600 frames, so a stuck intro ends it and fails the
		// assertion below.
		for (int i = 0; i < 600 && field(game, "intro") != null; i++, d.frames(1)) {
			LoadQueue intro = (LoadQueue) field(game, "intro");
			// The image on screen is the request at index loaded.
			String image = ((LoadRequest) intro.requests.get(intro.loaded)).path;
			// 0.5 to 1.0 s lies inside the fully faded-in window of 0.3 to 1.2 s, with margin.
			// contains() keeps one entry per image across many frames.
			if (intro.elapsed > 0.5f && intro.elapsed < 1.0f && d.pixel(60, 400) != CLEAR && !shown.contains(image)) {
				shown.add(image);
			}
		}
		assertEquals(Arrays.asList("intro/studio", "intro/libgdx"), shown);

		// These frames let the menu settle after the intro ends.
		d.frames(60);
		GameScreen menu = GameContext.instance.gameScreen;
		Scene scene = GameContext.instance.scene;
		assertSame(menu.screenOne, menu.currentScreen);
		assertNull(scene.activeScreen);
		assertFalse(menu.isBusy());
		// Drawn: a toolbar button, the toolbar beside it and the world above differ, and none is the clear colour.
		TextButton story = scene.menuPanel.storyButton;
		int button = d.pixel(story.screenX + story.scaledWidth / 2, story.screenY + 4);
		int toolbar = d.pixel(story.screenX / 2, story.screenY + story.scaledHeight / 2);
		int world = d.pixel(story.screenX / 2, story.screenY - 40);
		assertNotEquals(toolbar, button);
		assertNotEquals(world, toolbar);
		assertNotEquals(CLEAR, world);
	}
}
