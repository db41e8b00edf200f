package fi.selverel.AlienExplorer;

/**
 * Drawing target fed between begin and end with items, size, indices and mode.
 */
public interface Surface {
	void begin();

	void setItems(Slot[] i);

	void setSize(int monitorSize, int monitorVolume);

	void setIndices(int[] indices);

	void end();

	void setMode(int i);
}
