package fi.selverel.AlienExplorer;

import static fi.selverel.AlienExplorer.MenuTestSupport.finger;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.MotionEvent;

import com.badlogic.gdx.math.Vector2;

import device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Swipes on the world and difficulty carousels change them, the world wraps, both are saved. */
@RunWith(RobolectricTestRunner.class)
public class CarouselTest {
	@Test
	public void swipesChangeWorldWrappingAndDifficultyAndSaveThem() {
		Device<AndroidLauncher> d = MenuTestSupport.start();
		GameScreen menu = GameContext.instance.gameScreen;
		SharedPreferences saved = d.activity.getSharedPreferences("aeconf", Context.MODE_PRIVATE);
		float y = menu.worldCarousel.bounds.getCenter(new Vector2()).y;
		// Each swipe moves one world further, and the fourth swipe wraps back to world 1.
		for (int world : new int[] { 2, 3, 4, 1 }) {
			swipeLeft(d, y);
			assertEquals(world, GameSettings.currentWorld);
			// The default of 0 makes a missing key fail the check.
			assertEquals(world, saved.getInt("CurrentWorld", 0));
		}
		// The swipes change the carousel only, not the menu screen.
		assertSame(menu.screenOne, menu.currentScreen);
		swipeLeft(d, menu.difficultyCarousel.bounds.getCenter(new Vector2()).y);
		assertEquals(3, GameSettings.difficulty);
		assertEquals(3, saved.getInt("Difficulty", 0));
	}

	/**
	 * A finger drawn 250 px to the left, held still, then lifted: no fling, so the carousel settles on the
	 * item nearest to where the finger left it (one further), whatever the host's frame timing.
	 */
	private static void swipeLeft(Device<?> d, float y) {
		finger(d, MotionEvent.ACTION_DOWN, 400, y);
		// The finger moves 25 px per frame, from 375 down to 150.
		for (int x = 375; x >= 150; x -= 25) {
			d.frames(1);
			finger(d, MotionEvent.ACTION_MOVE, x, y);
		}
		// 15 still frames let the drag velocity die down, so lifting the finger does not fling.
		d.frames(15);
		finger(d, MotionEvent.ACTION_UP, 150, y);
		// Gives the carousel 60 frames to settle and save.
		d.frames(60);
	}
}
