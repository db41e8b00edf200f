package fi.selverel.AlienExplorer;

/**
 * Movement accumulated on each axis.
 */
public final class Vec2 {

	/**
	 * Both fields start at 0 and are read and written directly within the package.
	 */
	float posX;

	float posY;
}
