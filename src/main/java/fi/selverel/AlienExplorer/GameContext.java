/*
 * The constructor publishes each new context as the static `instance`, replacing any earlier one.
 * The subsystem fields all start null and are not set here.
 */
package fi.selverel.AlienExplorer;

// Global holder for shared game subsystems.
public final class GameContext {
    public static GameContext instance;

    public GameScreen gameScreen;

    public WorldSet worlds;

    public Scene scene;

    public ParticleSystem particles;

    public MusicPlayer music;

    public PurchaseManager purchases;

    public AchievementManager achievements = null;
    public SaveData saveData = null;

    public GameContext() {
        instance = this;
    }
}
