package fi.selverel.AlienExplorer;

/**
 * A parsed script value: "x,y", a single "x", or a bracketed "[x]".
 */
public final class Coord {

	/**
	 * The first value of "x,y", "x" or "[x]".
	 */
	int coordX;

	int coordY;

	/** Whether a second value was given. */
	boolean hasY;

	/** Whether the value was bracketed. */
	boolean active;
}
