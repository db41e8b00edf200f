package fi.selverel.AlienExplorer;

/**
 * Keeps one best-score byte for each of 96 ids, loaded from a preferences string at construction.
 * Results are staged with addPending and merged by saveBestScores, which keeps the higher value
 * per id and writes the table back only when some value rose.
 */
public final class SaveData {
	public SaveData() {
		for (int k = 0; k < this.bestScores.length; k++) {
			this.bestScores[k] = 0;
		}
		this.pendingIds = new int[20];
		this.pendingValues = new byte[20];
		this.pendingCount = 0;
		this.pendingTimes = new int[20];
		this.pendingFlags = new byte[20];
		this.version = 0;
		this.scoreTable = new int[96];
		this.loadBestScores();
	}
	public static String storyImagePath(int selectIndex) {
		int owner = selectIndex / 16;
		// Example: index 17 gives owner 1 and image id 1*100+100+1 = 201, so "story/zs201.jpg".
		int imageId = owner * 100 + 100 + (selectIndex - owner*16);
		return "story/zs"+imageId+".jpg";
	}
	private void loadBestScores() {
		ByteGrid owner = new ByteGrid(Prefs.getString("PGDaYuKa"), 1);
		byte[] storedValues = owner.data;
		// The stored grid must not hold more than 96 bytes, or the copy runs past bestScores.
		for (int i = 0; i < storedValues.length; i++)
			this.bestScores[i] = storedValues[i];
	}
	public void addPending(int id, byte score) {
		// At most 20 entries fit; pendingCount is the next free slot.
		this.pendingIds[this.pendingCount] = id;
		this.pendingValues[(this.pendingCount++)] = score;
	}
	public void writeTo(LabelTile tile) {
		tile.clearLabels();
		for (int i = 0; i < this.keyCount; i++) {
			tile.setLabel(i, this.keys[i]);
		}
	}
	public boolean saveBestScores() {
		boolean didWork = false;
		for (int i = 0; i < this.pendingCount; i++) {
			// Bytes compare as signed values, so scores above 127 count as negative.
			if (this.pendingValues[i] > this.bestScores[this.pendingIds[i]]) {
				this.bestScores[this.pendingIds[i]] = this.pendingValues[i];
				didWork = true;
			}
		}
		if (didWork) {
			Prefs.putString("PGDaYuKa", new ByteGrid(this.bestScores).toString());
		}
		return didWork;
	}
	public boolean hasReached(int index, int level) {
		return this.bestScores[index] >= level;
	}
	public int countAtLeast(int level) {
		int count = 0;
		for (int i = 0; i < this.bestScores.length; i++) {
			if (this.bestScores[i] >= level) {
				count++;
			}
		}
		return count;
	}
	public int getScore(int resultIndex) {
		// Out-of-range indices give 0 instead of throwing.
		return (resultIndex >= 0) && (resultIndex < this.pendingCount) ? this.scoreTable[this.pendingIds[resultIndex]] : 0;
	}

	byte[] bestScores = new byte[96];
	int[] pendingIds;
	byte[] pendingValues;
	byte[] pendingFlags;
	int[] pendingTimes;
	public int pendingCount;
	String[] keys;
	int version;
	int keyCount;
	public int[] scoreTable;
}
