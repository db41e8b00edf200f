/*
 * A rectangle in the AtlasPacker tree at x,y with size w,h, holding left and right child regions
 * once it has been split.
 */
package fi.selverel.AlienExplorer;

public final class PackNode {
	
	final AtlasPacker outer;
	
	public int y;
	public int x;
	public int h;
	public int w;
	public PackNode right;
	public PackNode left;
	
	public PackNode(AtlasPacker outer) {
		this.outer = outer;
		this.y = 0;
		this.x = 0;
		this.h = 0;
		this.w = 0;
		this.right = null;
		this.left = null;
	}
	
}
