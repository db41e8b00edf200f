/*
 * Drives the settings screen with simulated taps, a tilt and slider drags, then checks the static
 * game settings both at once and after a second start reads them back. A second test writes
 * preference values below the sliders' ranges before starting and checks that both sliders open at
 * index 0. MenuTestSupport.reset() runs before and after each test.
 */
package fi.selverel.AlienExplorer;

import static fi.selverel.AlienExplorer.MenuTestSupport.*;
import static org.junit.Assert.*;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import device.Device;

/** Settings: each change takes effect at once and is still there after a restart. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/** Bottom row (sound, music, vibration), the Invert X line, Calibrate, and the two sliders. */
	private static final int ROW_Y = 640, SOUND_X = 96, MUSIC_X = 192, VIBRATION_X = 288;
	private static final int INVERT_X_X = 210, INVERT_X_Y = 47, CALIBRATE_X = 240, CALIBRATE_Y = 200;
	private static final int SENSITIVITY_Y = 368, SENSITIVITY_THUMB_X = 170, STRENGTH_Y = 528, STRENGTH_THUMB_X = 240;

	@Before
	@After
	public void reset() {
		MenuTestSupport.reset();
	}

	@Test
	public void eachChangeIsAppliedAtOnceKeptOverARestartAndSlidersStopAtTheirEnds() {
		Device<AndroidLauncher> d = start();
		open(d, SETTINGS);
		// Calibrate first: it saves every setting at once, the others only mark them changed.
		d.tilt(2f, -1f).tap(CALIBRATE_X, CALIBRATE_Y);
		d.tap(SOUND_X, ROW_Y).tap(MUSIC_X, ROW_Y).tap(VIBRATION_X, ROW_Y).tap(INVERT_X_X, INVERT_X_Y);
		// Both sliders dragged well past an end.
		d.drag(SENSITIVITY_THUMB_X, SENSITIVITY_Y, 479, SENSITIVITY_Y);
		d.drag(STRENGTH_THUMB_X, STRENGTH_Y, 0, STRENGTH_Y).frames(10);

		assertFalse(GameSettings.soundsOn);
		assertFalse(GameSettings.musicOn);
		assertFalse(Vibration.isEnabled());
		assertEquals(2.5f, GameSettings.tiltSensitivity, 1e-6f);
		// Inverting X flips the sign of the sensitivity, so 2.5 becomes -2.5 here, before any
		// restart.
		assertEquals("tilt X inverted at once", -2.5f, GameSettings.directionX, 1e-6f);
		assertEquals(40, Vibration.getStrength());
		float offsetX = GameSettings.tiltOffsetX;
		// The tilt of (2, -1) made before Calibrate gives a nonzero offset, kept here to compare
		// with the value read after the restart.
		assertNotEquals(0f, offsetX);

		d = start();
		assertFalse(GameSettings.soundsOn);
		assertFalse(GameSettings.musicOn);
		assertFalse(Vibration.isEnabled());
		// The Invert X tap comes back from storage as the flag value 1.
		assertEquals(1, GameSettings.controlFlags);
		assertEquals(2.5f, GameSettings.tiltSensitivity, 1e-6f);
		assertEquals(40, Vibration.getStrength());
		assertEquals(offsetX, GameSettings.tiltOffsetX, 1e-6f);
		SettingsScreen settings = GameContext.instance.scene.settingsScreen;
		// The drag past the right end leaves the top index, stepCount - 1. The strength drag to x
		// 0 leaves index 0, which matches the strength of 40 above.
		assertEquals(settings.sensitivitySlider.stepCount - 1, settings.sensitivitySlider.selectedIndex);
		assertEquals(0, settings.vibrationSlider.selectedIndex);
	}

	@Test
	public void storedValuesBelowTheSlidersRangesOpenAtTheirLowEnds() {
		// Both values are below their sliders' ranges, so each slider is expected to open at index
		// 0.
		RuntimeEnvironment.getApplication().getSharedPreferences("aeconf", Context.MODE_PRIVATE).edit()
				.putFloat("SensorSensitivity", 0.1f).putInt("HapticStrength", 10).commit();
		Device<AndroidLauncher> d = start();
		open(d, SETTINGS);
		SettingsScreen settings = GameContext.instance.scene.settingsScreen;
		assertEquals(0, settings.sensitivitySlider.selectedIndex);
		assertEquals(0, settings.vibrationSlider.selectedIndex);
	}
}
