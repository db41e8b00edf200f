/*
 * Opens the shop from the menu toolbar, pauses and resumes the activity, and checks that audio
 * stops and restarts while the same scene and shop layer survive. Audio state is read by
 * reflection: a null music track or sound thread means stopped.
 */
package fi.selverel.AlienExplorer;

import static fi.selverel.AlienExplorer.MenuTestSupport.field;
import static fi.selverel.AlienExplorer.MenuTestSupport.tap;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.audio.Music;

import device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The activity paused and resumed keeps the game's state; audio stops on pause, restarts on resume. */
@RunWith(RobolectricTestRunner.class)
public class PauseResumeTest {
	@Test
	public void pauseStopsAudioResumeRestartsItAndTheShopStaysOpen() {
		Device<AndroidLauncher> d = MenuTestSupport.start();
		Scene scene = GameContext.instance.scene;
		tap(d, scene.menuPanel.shopButton);
		d.frames(30);
		// Kept so that after resume the layer can be compared by identity, not only by type.
		Scene.Layer shop = scene.activeScreen;

		d.pause();
		assertNull(field(MusicPlayer.instance, "current"));
		assertNull(field(SoundEffectManager.instance, "thread"));

		d.frames(1).resume();
		// Stops as soon as a track is set again, running at most 120 frames.
		for (int i = 0; i < 120 && field(MusicPlayer.instance, "current") == null; i++) {
			d.frames(1);
		}
		assertTrue(((Music) field(MusicPlayer.instance, "current")).isPlaying());
		assertNotNull(field(SoundEffectManager.instance, "thread"));
		assertSame(scene, GameContext.instance.scene);
		assertSame(shop, scene.activeScreen);
		// Back still closing the shop shows the restored layer takes input.
		d.back().frames(30);
		assertNull(scene.activeScreen);
	}
}
