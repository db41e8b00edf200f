package fi.selverel.AlienExplorer;

import java.util.Comparator;

/**
 * Orders Page objects by ascending pixel area (width times height); equals reports false for every
 * object.
 */
final class TileAreaComparator implements Comparator {
	TileAreaComparator(TileAtlas ownerX) {
		this.atlas = ownerX;
	}
	@Override
	public boolean equals(Object obj) {
		return false;
	}
	@Override
	public int compare(Object a, Object b) {
		Page p1 = (Page) a;
		Page p2 = (Page) b;
		int area1 = p1.getWidth() * p1.getHeight();
		int area2 = p2.getWidth() * p2.getHeight();
		return area1 - area2;
	}
	final TileAtlas atlas;
}
