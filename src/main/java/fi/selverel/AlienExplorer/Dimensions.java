/*
 * Holds a width and height, both set to zero by either constructor, and prints them as width x
 * height.
 */
package fi.selverel.AlienExplorer;

public final class Dimensions {
	
	int height;
	int width;

	public Dimensions() {
		this.height = 0;
		this.width = 0;
	}

	public Dimensions(byte ignored) {
		this.width = 0;
		this.height = 0;
	}

	@Override
	public final String toString() {
		return this.width + "x" + this.height;
	}
}
