/*
 * Callback interface through which game code reports events: level starts, passes, deaths and
 * retries, purchases, achievements and screen views. Each event carries the world, stage,
 * difficulty or timing data it needs, and implementations decide where the events go.
 */
package fi.selverel.AlienExplorer;

/**
 * The analytics events the game sends.
 */
public interface Renderer {
	
	public void storyViewed();

	public void calibrated(float tiltX, float tiltY);

	public void sensitivityChanged(int value);

	public void levelStarted(int world, int stage);

	/**
	 * Elapsed time here is a float, while the other level events take whole seconds as an int.
	 */
	public void levelPassed(int world, int stage, float seconds, int difficulty, int treasures);

	public void levelExited(int seconds, int world, int stage);

	public void levelRetried(int world, int stage, int difficulty, int seconds);

	public void levelRewound(int world, int stage, int difficulty, int x, int y, int count);

	public void purchaseStarted(String key);
	
	public void appStarted(String key, int startCount);

	public void achievementsViewed();
	
	public void purchaseConfirmed(String label);

	public void achievementEarned(int id);

	public void nextLevelStarted(int world, int stage);
	
	public void levelDied(int world, int stage, int difficulty, int seconds);

	public void settingsViewed();

	public void levelSkipped(int count, int levelNumber);

	public void shopViewed();

	public void creditsViewed();

}
