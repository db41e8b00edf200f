package fi.selverel.AlienExplorer;

import static fi.selverel.AlienExplorer.MenuTestSupport.finger;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.content.Context;
import android.view.MotionEvent;

import com.badlogic.gdx.math.Vector2;

import device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Preferences written when the activity pauses are read back by the next start. */
@RunWith(RobolectricTestRunner.class)
public class SaveLoadTest {
	@Test
	public void settingChangedBeforePauseIsBackOnTheNextStart() {
		Device<AndroidLauncher> first = MenuTestSupport.start();
		GameScreen menu = GameContext.instance.gameScreen;
		// The difficulty dragged to Hard with the finger still down: changed, but not saved while touched.
		float y = menu.difficultyCarousel.bounds.getCenter(new Vector2()).y;
		finger(first, MotionEvent.ACTION_DOWN, 400, y);
		// The moves run from x 380 down to 160 in steps of 20, one frame each, so the carousel
		// follows the finger.
		for (int x = 380; x >= 150; x -= 20) {
			finger(first, MotionEvent.ACTION_MOVE, x, y);
			first.frames(1);
		}
		assertEquals(3, GameSettings.difficulty);
		assertEquals(2, first.activity.getSharedPreferences("aeconf", Context.MODE_PRIVATE).getInt("Difficulty", 0));
		// Saving happens on pause. Destroying the controller makes the next start build everything
		// anew.
		first.pause();
		first.controller.destroy();
		MenuTestSupport.start();
		assertNotSame(menu, GameContext.instance.gameScreen);
		// findNearest() counts from 0 and the difficulty counts from 1, hence the +1.
		assertEquals(3, GameContext.instance.gameScreen.difficultyCarousel.findNearest() + 1);
	}
}
