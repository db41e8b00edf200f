package fi.selverel.AlienExplorer;

import static fi.selverel.AlienExplorer.MenuTestSupport.finger;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.MotionEvent;

import com.badlogic.gdx.math.Vector2;

import device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A tap on an unlocked level schedules GameScreen's event 8 with it, one on a locked level nothing. */
@RunWith(RobolectricTestRunner.class)
public class LevelSelectTest {
	@Test
	public void unlockedLevelIsChosenLockedOneIsNot() {
		Device<AndroidLauncher> d = MenuTestSupport.start();
		GameScreen menu = GameContext.instance.gameScreen;
		// Stage 2 is locked until stage 1 is passed.
		tapAndLookBeforeTheEventRuns(d, menu.currentScreen.getCellPosition(2));
		assertEquals(0, menu.transitionManager.queue.size);
		tapAndLookBeforeTheEventRuns(d, menu.currentScreen.getCellPosition(1));
		// Peeked before the next frame runs and takes the event from the queue.
		QueuedEvent chosen = (QueuedEvent) menu.transitionManager.queue.peek();
		assertEquals(8, chosen.eventId);
		assertSame(menu.levelTable.getLevel(1, 0), chosen.data);
	}

	/** A tap on a cell's stage number (GL coordinates), stopping after the frame that reads the release. */
	private static void tapAndLookBeforeTheEventRuns(Device<?> d, Vector2 label) {
		finger(d, MotionEvent.ACTION_DOWN, label.x, Device.HEIGHT - label.y);
		// Two frames let the press be read on its own before the release.
		d.frames(2);
		finger(d, MotionEvent.ACTION_UP, label.x, Device.HEIGHT - label.y);
		// A single frame: the release is read and event 8 queued, but not yet run.
		d.frames(1);
	}
}
