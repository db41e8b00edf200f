package fi.selverel.AlienExplorer;

import com.badlogic.gdx.Gdx;

/**
 * Haptic feedback setting and pulses. Strength runs from 40 to 120 and sets the pulse lengths.
 */
public final class Vibration {

	private static boolean enabled = true;

	/**
	 * The default of 80 gives the 20, 10 and 40 ms pulses below.
	 */
	private static int strength = 80;

	public static boolean isEnabled() {
		return enabled;
	}

	public static void setEnabled(boolean on) {
		enabled = on;
	}

	public static void enable() {
		enabled = true;
	}

	public static void disable() {
		enabled = false;
	}

	public static int getStrength() {
		return strength;
	}

	public static void setStrength(int value) {
		strength = value;
	}

	public static String describe() {
		return "Vibration " + strength + "%";
	}

	/** Tap on a button: 20 ms at strength 80. */
	public static void vibrateHit() {
		// Integer division: strength 40 gives 10 ms here, and 120 gives 30 ms.
		vibrate(strength / 4);
	}

	/** Slider step: 10 ms at strength 80. */
	public static void vibrateTick() {
		vibrate(strength / 8);
	}

	/** Confirmation pulse: 40 ms at strength 80. */
	public static void vibrateSoft() {
		vibrate(strength / 2);
	}

	// Only when enabled and the device has a vibrator.
	private static void vibrate(int millis) {
		// Otherwise the pulse is dropped, and nothing is queued for later.
		if (enabled && GameSettings.vibratorAvailable) {
			Gdx.input.vibrate(millis);
		}
	}
}
