/*
 * Holds one image of a story slot: its grid index 0..15, the TextPage built from path and size,
 * and shown and unlocked flags.
 */
package fi.selverel.AlienExplorer;

/**
 * Story slot's story image.
 */
final class StoryItem {
	final StorySlot slot;
	int index;
	TextPage image;
	boolean shown;
	boolean unlocked;

	public StoryItem(StorySlot slot, int index, String path, int width,
			int height) {
		this.slot = slot;
		this.index = index;
		this.image = new TextPage(index, path, width, height);
	}
}
