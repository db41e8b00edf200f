package fi.selverel.AlienExplorer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

/**
 * Wrapper for the preferences used for game settings
 */
public final class Prefs {
	
	public static boolean loaded = false;
	
	public static final String getString(String key) {
		// Strings are kept in the "ae11" store, separate from the "aeconf" store used for
		// settings.
		final Preferences prefs = Gdx.app.getPreferences("ae11");
		return prefs.d(key);
	}
	
	/**
	 * Load all settings from Preferences
	 */
	public static final void load() {
		Preferences prefs = Gdx.app.getPreferences("aeconf");
		if (prefs.f("Vibrate")) {
			Vibration.setEnabled(prefs.a("Vibrate"));
		}
		if (prefs.f("HapticStrength")) {
			Vibration.setStrength(prefs.b("HapticStrength"));
		}
		if (prefs.f("Sounds")) {
			// Stored key names do not match the fields they fill, for example "Sounds" loads
			// animationsEnabled. Any change must keep load() and save() using the same pairs.
			GameSettings.animationsEnabled = prefs.a("Sounds");
		}
		if (prefs.f("Music")) {
			GameSettings.particlesEnabled = prefs.a("Music");
		}
		if (prefs.f("HideVirtualButtons")) {
			GameSettings.showFps = prefs.a("HideVirtualButtons");
		}
		if (prefs.f("SensorSensitivity")) {
			GameSettings.speedMultiplier = prefs.c("SensorSensitivity");
		}
		if (prefs.f("SensorXAdd")) {
			GameSettings.tiltOffsetX = prefs.c("SensorXAdd");
		}
		if (prefs.f("SensorYAdd")) {
			GameSettings.tiltOffsetY = prefs.c("SensorYAdd");
		}
		if (prefs.f("SensorOrientation")) {
			GameSettings.controlFlags = prefs.b("SensorOrientation");
		}
		if (prefs.f("Calibrated")) {
			GameSettings.lives = prefs.b("Calibrated");
		}
		if (prefs.f("Difficulty")) {
			// The stored value is narrowed to a byte before it is applied.
			GameSettings.setGameSpeed((byte)prefs.b("Difficulty"));
		}
		if (prefs.f("CurrentWorld")) {
			GameSettings.levelIndex = prefs.b("CurrentWorld");
		}
		GameSettings.updateDirection();
	}
	
	/**
	 * Write int to preferences
	 * @param key Name
	 * @param value Value
	 */
	public static final void putInt(String key, int value) {
		final Preferences prefs = Gdx.app.getPreferences("aeconf");
		prefs.a(key, value);
		// Each single put flushes the store at once.
		prefs.a();
	}
	
	/**
	 * Write string to preferences
	 * @param key Name
	 * @param value Value
	 */
	public static final void putString(String key, String value) {
		final Preferences prefs = Gdx.app.getPreferences("ae11");
		prefs.a(key, value);
		prefs.a();
	}
	
	/**
	 * Write boolean to preferences
	 * @param key Name
	 * @param value Value
	 */
	public static final void putBoolean(String key, boolean value) {
		final Preferences prefs = Gdx.app.getPreferences("aeconf");
		prefs.a(key, value);
		prefs.a();
	}
	
	/**
	 * Save all settings to preferences
	 */
	public static final void save() {
		final Preferences prefs = Gdx.app.getPreferences("aeconf");
		prefs.a("Vibrate", Vibration.isEnabled());
		prefs.a("HapticStrength", Vibration.getStrength());
		prefs.a("Sounds", GameSettings.animationsEnabled);
		prefs.a("Music", GameSettings.particlesEnabled);
		prefs.a("HideVirtualButtons", GameSettings.showFps);
		prefs.a("SensorSensitivity", GameSettings.speedMultiplier);
		prefs.a("SensorXAdd", GameSettings.tiltOffsetX);
		prefs.a("SensorYAdd", GameSettings.tiltOffsetY);
		prefs.a("SensorOrientation", GameSettings.controlFlags);
		prefs.a("Calibrated", GameSettings.lives);
		prefs.a("Difficulty", GameSettings.difficulty);
		prefs.a("CurrentWorld", GameSettings.levelIndex);
		prefs.a();
	}

	public static final boolean getBoolean(String key) {
		final Preferences prefs = Gdx.app.getPreferences("aeconf");
		return prefs.a(key);
	}
	
	public static final int getInt(String key) {
		final Preferences prefs = Gdx.app.getPreferences("aeconf");
		return prefs.e(key);
	}

}
