package fi.selverel.AlienExplorer;

import static fi.selverel.AlienExplorer.MenuTestSupport.field;
import static fi.selverel.AlienExplorer.MenuTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.SoundPool;

import com.badlogic.gdx.audio.Music;

import device.Device;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The menu track plays when music is on, effects when sound is on, neither when off. */
@RunWith(RobolectricTestRunner.class)
public class AudioTest {
	@After
	public void soundAndMusicBackOn() {
		// A phone starts the game in a new process; Robolectric keeps its statics from test to test, and
		// GameSettings.resetDefaults() leaves these two to the saved preferences, which the next test does not have.
		GameSettings.soundsOn = true;
		GameSettings.musicOn = true;
	}

	@Test
	public void menuTrackAndClickPlayWhenOn() {
		Device<AndroidLauncher> d = MenuTestSupport.start();
		// Waits up to 120 frames for the track to start.
		for (int i = 0; i < 120 && !playing(); i++) {
			d.frames(1);
		}
		assertTrue(playing());
		assertEquals(0, field(MusicPlayer.instance, "currentTrack")); // group 0, the menu's
		List<?> played = soundsPlayed(d);
		// Nothing has played before the tap, so the one sound counted afterwards is the click.
		assertTrue(played.isEmpty());
		tap(d, GameContext.instance.scene.menuPanel.creditsButton);
		// The loop watches the same list object Robolectric appends to, so it sees plays as they
		// happen.
		for (int i = 0; i < 120 && played.isEmpty(); i++) {
			d.frames(1);
		}
		assertEquals(1, played.size());
	}

	@Test
	public void neitherPlaysWhenOff() {
		// Written before start so the game reads these values at launch.
		RuntimeEnvironment.getApplication().getSharedPreferences("aeconf", Context.MODE_PRIVATE).edit()
			.putBoolean("Sounds", false).putBoolean("Music", false).commit();
		Device<AndroidLauncher> d = MenuTestSupport.start();
		// With music off, no track is ever loaded.
		assertNull(field(MusicPlayer.instance, "current"));
		tap(d, GameContext.instance.scene.menuPanel.creditsButton);
		d.frames(30);
		assertTrue(soundsPlayed(d).isEmpty());
	}

	private static boolean playing() {
		Music track = (Music) field(MusicPlayer.instance, "current");
		return track != null && track.isPlaying();
	}

	/** What reached Android's SoundPool (Robolectric's record of its plays). */
	private static List<?> soundsPlayed(Device<?> d) {
		// Both the game's SoundPool field and the record of its plays are private, so they are
		// reached by reflection.
		return (List<?>) field(shadowOf((SoundPool) field(d.activity.getAudio(), "soundPool")), "playedSounds");
	}
}
