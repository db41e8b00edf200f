package fi.selverel.AlienExplorer;

/**
 * Something that must report ready before it is started.
 */
public interface Playable {
	
	public boolean isReady();

	public void start();

	public void stop();
}
