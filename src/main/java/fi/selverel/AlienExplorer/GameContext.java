package fi.selverel.AlienExplorer;

// Global holder for shared game subsystems.
public final class GameContext {
    /**
     * Each constructor call replaces the shared instance, so the last created context wins.
     */
    public static GameContext instance;

    public GameScreen audio;

    public WorldSet input;

    public Scene stats;

    public ParticleSystem world;

    public MusicPlayer ui;

    public PurchaseManager camera;

    public AchievementManager font = null;
    public SaveData resources = null;

    public GameContext() {
        instance = this;
    }
}
