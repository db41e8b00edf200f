/*
 * Holds one carousel icon: its fixed position along the strip, a one-quad mesh centred
 * horizontally on that point and sized from the atlas group, and the per-frame offset the carousel
 * writes before sorting.
 */
package fi.selverel.AlienExplorer;

final class CarouselItem implements Comparable {
	public CarouselItem(Carousel owner, TileAtlas imageSource, int source,
			float drawPos) {
		this.owner = owner;
		this.index = source;
		position = drawPos;
		width = imageSource.getGroupWidth(source);
		height = imageSource.getGroupHeight(source);
		sprite = new QuadBatch(1, false, true, false);
		sprite.addQuad(-width / 2, height / 2, width, height);
		sprite.setQuadUV(0,
				imageSource.getFirstRegion(source),
				(byte) 0);
	}

	QuadBatch sprite;
	int index;
	float offset;
	/** Absolute offset for sorting */
	float absOffset;
	float position;

	public final float distanceTo(float dist) {
		return Util.abs(position - dist);
	}

	final Carousel owner;
	float width;
	float height;

	/**
	 * A larger absOffset sorts first, so the carousel draws the farthest items first and the
	 * centred one last, on top.
	 */
	@Override
	public int compareTo(Object other) {
		if (absOffset > ((CarouselItem) other).absOffset)
			return -1;
		else if (absOffset < ((CarouselItem) other).absOffset)
			return 1;
		return 0;
	}
}
