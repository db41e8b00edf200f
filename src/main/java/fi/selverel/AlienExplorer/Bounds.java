package fi.selverel.AlienExplorer;

public class Bounds {

	protected int x;
	protected int y;
	protected int width;
	protected int height;

	/**
	 * Constructor
	 * 
	 * @param x X-coordinate
	 * @param y Y-coordinate
	 * @param width
	 * @param height
	 */
	public Bounds(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/**
	 * Checks whether the bounding box is visible (vertically) within a
	 * frame defined by [0, top-1]
	 * 
	 * @param offset -Y
	 * @param top Top position of the frame
	 * 
	 * @return True if visible
	 */
	public final boolean isVisibleRow(int offset, int top) {
		final int _y = y + offset;
		return (_y + height >= 0 && _y < top);
	}
	
	/**
	 * Checks whether the point is inside this bounds
	 * 
	 * @param x
	 * @param y
	 * @param offset -y
	 * 
	 * @return True if inside
	 */
	public final boolean contains(int x, int y, int offset) {
		// Here the offset is subtracted, the opposite sign to isVisibleRow. The left and top edges
		// are inclusive, the right and bottom edges exclusive.
		final int actualY = this.y - offset;

		return (x >= this.x &&
				x < this.x + width &&
				y >= actualY &&
				y < actualY + height);
	}

	public final int getY() {
		return y;
	}

	public final int getHeight() {
		return height;
	}
	
}
