package fi.selverel.AlienExplorer;

/**
 * An interstitial ad: loaded, then shown once it reports ready.
 */
public interface Playable {
	
	public boolean isReady();

	public void load();

	public void show();
}
