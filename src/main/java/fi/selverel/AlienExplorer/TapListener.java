package fi.selverel.AlienExplorer;

/**
 * Callback that ScrollController.tap calls with the tap position when no item index was hit.
 */
public interface TapListener {
	public void onTap(float x, float y);
}
