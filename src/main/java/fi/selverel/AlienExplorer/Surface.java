package fi.selverel.AlienExplorer;

/**
 * Play Games: sign in and out, and the achievements' progress and unlocks.
 */
public interface Surface {
	void signIn();

	void setAchievements(Slot[] achievements);

	void setProgress(int id, int hits);

	void setAllProgress(int[] hits);

	void signOut();

	void unlock(int id);
}
