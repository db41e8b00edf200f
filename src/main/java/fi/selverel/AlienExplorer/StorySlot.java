package fi.selverel.AlienExplorer;

/**
 * Story slot containing all the story images and the merged picture for the
 * slot.
 */
final class StorySlot {
	final StoryCarousel carousel;
	StoryItem[] items;
	TileAtlas picture;
	QuadBatch cellBatch;
	QuadBatch labelBatch;
	int index;
	int slotWidth;
	int slotHeight;
	int offsetX;
	int offsetY;
	int itemCount;
	/**
	 * Number of images already drawn into cellBatch; loading for the slot stops when it reaches
	 * itemCount.
	 */
	int loadedCount;

	public StorySlot(StoryCarousel carousel, int index) {
		this.carousel = carousel;
		items = null;
		picture = null;
		cellBatch = null;
		labelBatch = null;
		this.index = index;
		this.cellBatch = null;
		this.labelBatch = null;
		this.picture = new TileAtlas("StoryPic " + index, false, true);
	}
}
