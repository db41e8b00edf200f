package fi.selverel.AlienExplorer;

/**
 * Callback that reports a count of active loads as an int.
 */
public interface LoadCallback {
	void onProgress(int activeLoads);
}
