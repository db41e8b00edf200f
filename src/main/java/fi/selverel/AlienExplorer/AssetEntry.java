package fi.selverel.AlienExplorer;

import com.badlogic.gdx.utils.a_2;

public final class AssetEntry {
	/**
	 * This constructor creates no counter, so unload does nothing and isLoaded is always false for
	 * such an entry.
	 */
	public AssetEntry(a_2 assetList, String id, int priority) {
		this.active = true;
		this.key = id;
		this.priority = priority;
		assetList.a(this);
	}

	/**
	 * Loads the counter at once; the entry registers itself in assetList after it is fully set up.
	 */
	public AssetEntry(boolean active, a_2 assetList, String path, String id, int bitSize) {
		this.active = active;
		this.priority = 0;
		this.key = id;
		this.path = path;
		this.handle = new TamperProofCounter(path, bitSize);
		this.handle.load();
		assetList.a(this);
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
