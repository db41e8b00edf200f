/*
 * Global game settings held in static fields: colors, toggles, difficulty with its speed scale,
 * tilt control parameters and a few counters. resetDefaults restores most of them and creates
 * every color object, so the colors are null until it runs, and it needs Gdx.input to be
 * available. Tilt input works in two steps. updateDirection turns controlFlags and tiltSensitivity
 * into signed direction factors, and getScaledTiltX and getScaledTiltY multiply scaled
 * accelerometer readings by those factors.
 */
package fi.selverel.AlienExplorer;

import com.badlogic.gdx.Gdx;

import java.text.NumberFormat;

public final class GameSettings {
	public static com.badlogic.gdx.graphics.Color selectedColor;
	public static com.badlogic.gdx.graphics.Color easyColor;
	public static com.badlogic.gdx.graphics.Color normalColor;
	public static com.badlogic.gdx.graphics.Color hardColor;
	public static com.badlogic.gdx.graphics.Color insaneColor;
	public static com.badlogic.gdx.graphics.Color whiteColor;
	public static com.badlogic.gdx.graphics.Color redColor;
	public static com.badlogic.gdx.graphics.Color overlayColor;
	public static com.badlogic.gdx.graphics.Color highlightColor;
	public static com.badlogic.gdx.graphics.Color mutedColor;
	public static com.badlogic.gdx.graphics.Color softWhiteColor;
	public static com.badlogic.gdx.graphics.Color darkOverlayColor;
	public static com.badlogic.gdx.graphics.Color fullWhiteColor;
	
	/**
	 * Colors returned by getTierColor.
	 */
	public static com.badlogic.gdx.graphics.Color baseTierColor;
	public static com.badlogic.gdx.graphics.Color tier2Color;
	public static com.badlogic.gdx.graphics.Color tier3Color;
	public static com.badlogic.gdx.graphics.Color tier4Color;
	
	public static com.badlogic.gdx.graphics.Color faintBlueColor;
	
	public static boolean vibrationEnabled = true;
	public static boolean debugMode = false;
	public static boolean fullscreen = false;
	public static boolean waveEffectsEnabled = true;
	public static boolean soundEnabled = true;
	public static boolean hintsEnabled = true;
	public static boolean settingsChanged = false;
	public static boolean cameraLocked = false;
	public static boolean hideVirtualButtons = false;
	public static boolean showGrid = false;
	public static boolean pauseOnFocusLoss = false;
	public static boolean soundsOn = true;
	public static boolean musicOn = true;
	
	/**
	 * Valid range is 1 to 4, named by getDifficultyName; setGameSpeed keeps speedScale in step
	 * with it.
	 */
	public static byte difficulty = 2;
	public static float speedScale = 1.0f;
	public static String versionTag;
	/**
	 * Tiers 2, 3 and 4 have their own colors; any other value, including 1 and 0, gets the base
	 * color.
	 */
	public static com.badlogic.gdx.graphics.Color getTierColor(int tier) {
		com.badlogic.gdx.graphics.Color result = baseTierColor;
		if (tier == 2) result = tier2Color;
		else if (tier == 3) result = tier3Color;
		else if (tier == 4) result = tier4Color;
		return result;
	}
	
	public static int tileSize = 2;
	public static int zoomLevel = 1;
	public static float tiltSensitivity = 1.0f;
	public static float directionX = 0f;
	public static float directionY = 0f;
	public static float tiltOffsetX = 0f;
	public static float tiltOffsetY = 0f;
	/**
	 * Bit flags: 1 inverts X, 2 inverts Y, and 4 swaps which accelerometer axis feeds X and which
	 * feeds Y.
	 */
	public static int controlFlags = 0;
	
	/**
	 * Leaves vibrationEnabled, soundEnabled, soundsOn, musicOn, debugMode, fullscreen,
	 * soundDelayMillis, versionTag and nf as they are. The direction factors return to 0, so
	 * scaled tilt reads 0 until updateDirection runs.
	 */
	public static void resetDefaults() {
		currentWorld = 1;
		waveEffectsEnabled = true;
		bestIndex = 0;
		hintsEnabled = true;
		maxLives = 4;
		startLives = 4;
		settingsChanged = false;
		cameraLocked = false;
		hideVirtualButtons = false;
		showGrid = false;
		pauseOnFocusLoss = false;
		textureWidth = 1024;
		textureHeight = 1024;
		difficulty = 2;
		speedScale = 1.0f;
		tileSize = 2;
		zoomLevel = 1;
		tiltSensitivity = 1.0f;
		directionX = 0f;
		directionY = 0f;
		tiltOffsetX = 0f;
		tiltOffsetY = 0f;
		controlFlags = 0;
		score = 0;
		calibrated = 0;
		vibratorAvailable = Gdx.input.isPeripheralAvailable(com.badlogic.gdx.Input.Peripheral.Vibrator);
		// Integer colors are packed as RGBA with 8 bits per channel, so a low byte of FF means
		// fully opaque.
		easyColor = new com.badlogic.gdx.graphics.Color(0x0FA8A2FF);
		normalColor = new com.badlogic.gdx.graphics.Color(0x0FA838FF);
		hardColor = new com.badlogic.gdx.graphics.Color(0xABAB04FF);
		insaneColor = new com.badlogic.gdx.graphics.Color(0xA80F0FFF);
		whiteColor = new com.badlogic.gdx.graphics.Color(0xFFFFFFFF);
		redColor = new com.badlogic.gdx.graphics.Color(0xFF0000FF);
		overlayColor = new com.badlogic.gdx.graphics.Color(0f, 0f, 0f, 0.7f);
		faintBlueColor = new com.badlogic.gdx.graphics.Color(0f, 0.4f, 0.8f, 0.2f);
		baseTierColor = new com.badlogic.gdx.graphics.Color(0xAC6220FF);
		tier2Color = new com.badlogic.gdx.graphics.Color(0xADD8E6FF);
		tier3Color = new com.badlogic.gdx.graphics.Color(0xB22222FF);
		tier4Color = new com.badlogic.gdx.graphics.Color(0x4CDB39FF);
		highlightColor = new com.badlogic.gdx.graphics.Color(0xFE7F00FF);
		mutedColor = new com.badlogic.gdx.graphics.Color(0xBBF800FF);
		softWhiteColor = new com.badlogic.gdx.graphics.Color(0.85f, 0.85f, 0.85f, 1);
		darkOverlayColor = new com.badlogic.gdx.graphics.Color(0.2f, 0.2f, 0.2f, 0.6f);
		// selectedColor is the same object as highlightColor, so changing the components of one
		// changes the other.
		selectedColor = highlightColor;
		fullWhiteColor = new com.badlogic.gdx.graphics.Color(1, 1, 1, 1);
	}
	
	/**
	 * Maps difficulty 1 to 4 to speed scales 0.4, 1.0, 1.4 and 2.2. Any other value sets
	 * difficulty back to 2 but leaves speedScale as it was.
	 */
	public static void setGameSpeed(byte difficulty) {
		GameSettings.difficulty = difficulty;
		if (difficulty == 1) {
			speedScale = 0.4f;
		}
		else if (difficulty == 2) {
			speedScale = 1.0f;
		}
		else if (difficulty == 3) {
			speedScale = 1.4f;
		}
		else if (difficulty == 4) {
			speedScale = 2.2f;
		}
		else {
			GameSettings.difficulty = 2;
		}
	}
	
	/**
	 * Values outside 1 to 4 get the fallback string.
	 */
	public static String getDifficultyName(int difficulty) {
		String s = "Unkown";
		if (difficulty == 1) s = "Easy";
		else if (difficulty == 2) s = "Normal";
		else if (difficulty == 3) s = "Hard";
		else if (difficulty == 4) s = "Insane";
		return s;
	}
	
	/**
	 * Bit 1 of controlFlags inverts the X direction and bit 2 inverts Y; the magnitude is
	 * tiltSensitivity.
	 */
	public static final void updateDirection() {
		// Must be called again after controlFlags or tiltSensitivity change, because the tilt
		// getters read only these derived factors.
		if ((controlFlags & 1) == 1) {
			directionX = -tiltSensitivity;
		}
		else {
			directionX = tiltSensitivity;
		}
		if ((controlFlags & 2) == 2) {
			directionY = -tiltSensitivity;
		}
		else {
			directionY = tiltSensitivity;
		}
	}
	
	/**
	 * Reads the accelerometer axis chosen by flag 4, scales it by 9, adds the X offset and applies
	 * the signed factor. A reading of 0.5 with offset 1 and factor 1 gives 5.5.
	 */
	public static final float getScaledTiltX() {
		float x = 0f;
		if ((controlFlags & 4) == 4) {
			x = Gdx.input.getAccelerometerY();
		}
		else {
			x = Gdx.input.getAccelerometerX();
		}
		x = (x * 9.0f) + tiltOffsetX;
		return x * directionX;
	}
	
	public static int textureWidth = 1024;
	public static int textureHeight = 1024;
	/**
	 * Returns null for values outside 1 to 4.
	 */
	public static com.badlogic.gdx.graphics.Color getDifficultyColor(int difficulty) {
		com.badlogic.gdx.graphics.Color result = null;
		
		if (difficulty == 1) result = easyColor;
		else if (difficulty == 2) result = normalColor;
		else if (difficulty == 3) result = hardColor;
		else if (difficulty == 4) result = insaneColor;
		
		return result;
	}
	
	public static int score = 0;
	public static int calibrated = 0;
	/**
	 * Same as getScaledTiltX with the axes exchanged, using the Y offset and the Y factor.
	 */
	public static final float getScaledTiltY() {
		float y = 0f;
		if ((controlFlags & 4) == 4) {
			y = Gdx.input.getAccelerometerX();
		}
		else {
			y = Gdx.input.getAccelerometerY();
		}
		y = (y * 9.0f) + tiltOffsetY;
		return y * directionY;
	}
	
	/**
	 * Scaled by 9 like the scaled getters, but with no offset and no direction factor.
	 */
	public static final float getRawTiltX() {
		if ((controlFlags & 4) == 4) {
			return Gdx.input.getAccelerometerY() * 9.0f;
		}
		else {
			return Gdx.input.getAccelerometerX() * 9.0f;
		}
	}
	
	public static int maxLives = 4;
	public static int startLives = 4;
	
	public static NumberFormat nf = null;
	/**
	 * Y counterpart of getRawTiltX, with the same axis swap under flag 4.
	 */
	public static final float getRawTiltY() {
		if ((controlFlags & 4) == 4) {
			return Gdx.input.getAccelerometerX() * 9.0f;
		}
		else {
			return Gdx.input.getAccelerometerY() * 9.0f;
		}
	}
	
	/**
	 * Set by resetDefaults from whether the device reports a vibrator.
	 */
	public static boolean vibratorAvailable;
	public static int soundDelayMillis = 0;
	public static int currentWorld = 1;
	public static int bestIndex = 0;
}
