package fi.selverel.AlienExplorer;

public final class AtlasPacker {
	
	public int height;
	public int width;
	public PackNode root;
	
	/**
	 * Constructor
	 * 
	 * @param width Atlas width
	 * @param height Atlas height
	 */
	public AtlasPacker(int width, int height) {
		this.width = width;
		this.height = height;
		root = new PackNode(this);
		root.w = width;
		root.h = height;
	}
	
	/**
	 * Insert a new node to packing tree
	 * 
	 * @param n Parent node where this node should be added
	 * @param width Tile width
	 * @param height Tile height
	 * 
	 * @return New node or null if it failed
	 */
	public final PackNode insert(PackNode n, int width, int height) {
		PackNode o = null;
		
		// Node already being used?
		if (n.left != null || n.right != null) {
			if (n.left != null) {
				o = insert(n.left, width, height);
				if (o != null) {
					return o;
				}
			}
			
			if (n.right != null) {
				o = insert(n.right, width, height);
				if (o != null) {
					return o;
				}
			}
			
			return null;
		}
	
		// Will fit this tile to this spot?
		if (width > n.w || height > n.h) {
			return null;
		}
		
		final int rw = n.w - width;
		final int rh = n.h - height;

		n.left = new PackNode(this);
		n.right = new PackNode(this);

		// Splits along the smaller leftover. Example: a 10x10 node taking 4x3 gives rw=6 and rh=7.
		// Left becomes the 6x3 strip beside the tile, and right becomes the full-width 10x7 area
		// below it.
		if (rw <= rh) { // Split bottom
			n.left.x = n.x + width;
			n.left.y = n.y;
			n.left.w = rw;
			n.left.h = height;

			n.right.x = n.x;
			n.right.y = n.y + height;
			n.right.w = n.w;
			n.right.h = rh;
		} else { // Split right
			n.left.x = n.x;
			n.left.y = n.y + height;
			n.left.w = width;
			n.left.h = rh;

			n.right.x = n.x + width;
			n.right.y = n.y;
			n.right.w = rw;
			n.right.h = n.h;
		}
		// The node now holds the tile. Any later insert goes to its children only.
		n.w = width;
		n.h = height;
		
		return n;
	}
	
}
