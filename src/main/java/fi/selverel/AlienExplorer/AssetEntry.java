/*
 * Registers a keyed entry in a shared list when it is constructed. Entries built with a path also
 * own a TamperProofCounter, which is loaded at creation and re-saved with a randomized offset by
 * unload. isLoaded reports that counter's odd-value test and is false when there is no counter.
 */
package fi.selverel.AlienExplorer;

import com.badlogic.gdx.utils.Array;

public final class AssetEntry {
	public AssetEntry(Array assetList, String id, int priority) {
		this.active = true;
		this.key = id;
		this.priority = priority;
		assetList.add(this);
	}

	public AssetEntry(boolean active, Array assetList, String path, String id, int bitSize) {
		this.active = active;
		this.priority = 0;
		this.key = id;
		this.path = path;
		this.handle = new TamperProofCounter(path, bitSize);
		this.handle.load();
		assetList.add(this);
	}
	public final void unload() {
		if (this.handle != null) {
			this.handle.randomizeOffset();
			this.handle.save();
		}
	}
	public final boolean isLoaded() {
		return (this.handle != null) ? this.handle.isOddValue() : false;
	}
	String key;
	TamperProofCounter handle;
	String path;
	int priority;
	String label;
	boolean active;
}
