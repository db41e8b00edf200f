/*
 * Static helpers that read and write libGDX Preferences. Game settings live in the "aeconf" store,
 * and load() and save() copy them between it and the Vibration and GameSettings statics. getString
 * and putString use a separate "ae11" store. Each put method and save() flush immediately, so
 * values persist without a later call.
 */
package fi.selverel.AlienExplorer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

/**
 * Wrapper for the preferences used for game settings
 */
public final class Prefs {
	
	public static boolean loaded = false;
	
	public static final String getString(String key) {
		// Strings are read from the separate "ae11" store, so keys written by putInt or putBoolean
		// are not visible here.
		final Preferences prefs = Gdx.app.getPreferences("ae11");
		return prefs.getString(key);
	}
	
	/**
	 * Load all settings from Preferences
	 */
	public static final void load() {
		Preferences prefs = Gdx.app.getPreferences("aeconf");
		// Each setting is applied only when its key exists, so on first launch the current static
		// defaults stay in place.
		if (prefs.contains("Vibrate")) {
			Vibration.setEnabled(prefs.getBoolean("Vibrate"));
		}
		if (prefs.contains("HapticStrength")) {
			Vibration.setStrength(prefs.getInteger("HapticStrength"));
		}
		if (prefs.contains("Sounds")) {
			GameSettings.soundsOn = prefs.getBoolean("Sounds");
		}
		if (prefs.contains("Music")) {
			GameSettings.musicOn = prefs.getBoolean("Music");
		}
		if (prefs.contains("HideVirtualButtons")) {
			GameSettings.hideVirtualButtons = prefs.getBoolean("HideVirtualButtons");
		}
		if (prefs.contains("SensorSensitivity")) {
			GameSettings.tiltSensitivity = prefs.getFloat("SensorSensitivity");
		}
		if (prefs.contains("SensorXAdd")) {
			GameSettings.tiltOffsetX = prefs.getFloat("SensorXAdd");
		}
		if (prefs.contains("SensorYAdd")) {
			GameSettings.tiltOffsetY = prefs.getFloat("SensorYAdd");
		}
		if (prefs.contains("SensorOrientation")) {
			GameSettings.controlFlags = prefs.getInteger("SensorOrientation");
		}
		if (prefs.contains("Calibrated")) {
			GameSettings.calibrated = prefs.getInteger("Calibrated");
		}
		if (prefs.contains("Difficulty")) {
			// Difficulty is stored as an int but narrowed to a byte before it is passed to
			// setGameSpeed.
			GameSettings.setGameSpeed((byte)prefs.getInteger("Difficulty"));
		}
		if (prefs.contains("CurrentWorld")) {
			GameSettings.currentWorld = prefs.getInteger("CurrentWorld");
		}
		// Runs after every stored key has been applied, and also runs when no key was stored at
		// all.
		GameSettings.updateDirection();
	}
	
	/**
	 * Write int to preferences
	 * @param key Name
	 * @param value Value
	 */
	public static final void putInt(String key, int value) {
		final Preferences prefs = Gdx.app.getPreferences("aeconf");
		prefs.putInteger(key, value);
		// Flushed on each call, so writing several values this way flushes once per value, while
		// save() flushes once for all of them.
		prefs.flush();
	}
	
	/**
	 * Write string to preferences
	 * @param key Name
	 * @param value Value
	 */
	public static final void putString(String key, String value) {
		final Preferences prefs = Gdx.app.getPreferences("ae11");
		prefs.putString(key, value);
		prefs.flush();
	}
	
	/**
	 * Write boolean to preferences
	 * @param key Name
	 * @param value Value
	 */
	public static final void putBoolean(String key, boolean value) {
		final Preferences prefs = Gdx.app.getPreferences("aeconf");
		prefs.putBoolean(key, value);
		prefs.flush();
	}
	
	/**
	 * Save all settings to preferences
	 */
	public static final void save() {
		final Preferences prefs = Gdx.app.getPreferences("aeconf");
		// These keys match the ones read by load(), so saving and then loading restores the same
		// settings.
		prefs.putBoolean("Vibrate", Vibration.isEnabled());
		prefs.putInteger("HapticStrength", Vibration.getStrength());
		prefs.putBoolean("Sounds", GameSettings.soundsOn);
		prefs.putBoolean("Music", GameSettings.musicOn);
		prefs.putBoolean("HideVirtualButtons", GameSettings.hideVirtualButtons);
		prefs.putFloat("SensorSensitivity", GameSettings.tiltSensitivity);
		prefs.putFloat("SensorXAdd", GameSettings.tiltOffsetX);
		prefs.putFloat("SensorYAdd", GameSettings.tiltOffsetY);
		prefs.putInteger("SensorOrientation", GameSettings.controlFlags);
		prefs.putInteger("Calibrated", GameSettings.calibrated);
		// Written from GameSettings.difficulty, but load() passes it back through setGameSpeed
		// instead of assigning the field.
		prefs.putInteger("Difficulty", GameSettings.difficulty);
		prefs.putInteger("CurrentWorld", GameSettings.currentWorld);
		prefs.flush();
	}

	public static final boolean getBoolean(String key) {
		final Preferences prefs = Gdx.app.getPreferences("aeconf");
		// A missing key reads as false, which is the libGDX default.
		return prefs.getBoolean(key);
	}
	
	public static final int getInt(String key) {
		final Preferences prefs = Gdx.app.getPreferences("aeconf");
		// Missing keys return 0.
		return prefs.getInteger(key, 0);
	}

}
