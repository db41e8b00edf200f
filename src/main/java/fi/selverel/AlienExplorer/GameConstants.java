package fi.selverel.AlienExplorer;

import com.badlogic.gdx.graphics.Color;

/**
 * Values set once at start-up.
 */
public final class GameConstants {

	/** Largest texture side the GPU takes; atlases stop growing at it. */
	public static int maxTextureSize;

	/** Text colour of the calibrate button. */
	public static Color labelColor;
}
