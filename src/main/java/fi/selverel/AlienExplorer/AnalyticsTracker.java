/*
 * Turns game events into analytics hits. Each method builds a fresh builder and passes it two
 * fixed strings that name the event, and most methods also pass a label built from their
 * arguments. Some methods also pass an int value. The built result then goes to the client that
 * the app returns for TrackerType.APP_TRACKER. No state is kept between calls apart from the app
 * reference, so the methods can be called in any order.
 */
package fi.selverel.AlienExplorer;

/** Handles Google Analytics. */
public final class AnalyticsTracker implements Renderer {

	/**
	 * Set once in the constructor and used only to look up the client for each event. It must be
	 * non-null, because every event method dereferences it.
	 */
	private AlienExplorerApp app;

	/**
	 * Analytics tracker constructor.
	 * @param app an instance of the app.
	 */
	public AnalyticsTracker(AlienExplorerApp app) {
		this.app = app;
	}

	@Override
	public final void storyViewed() {
		// A new builder is made per call, so no label or value from an earlier event can leak into
		// this one.
		com.google.android.gms.a.g tracker = new com.google.android.gms.a.g();
		tracker.a("UI").b("View").c("Story");
		app.getClient(TrackerType.APP_TRACKER).a(tracker.a());
	}

	@Override
	public final void calibrated(float tiltX, float tiltY) {
		com.google.android.gms.a.g tracker = new com.google.android.gms.a.g();
		// Floats are joined with their Java string form, so tiltX 0.5 and tiltY -1 give the label
		// "0.5x-1.0".
		tracker.a("Settings").b("Calibrate").c(tiltX + "x" + tiltY);
		app.getClient(TrackerType.APP_TRACKER).a(tracker.a());
	}

	@Override
	public final void sensitivityChanged(int value) {
		com.google.android.gms.a.g tracker = new com.google.android.gms.a.g();
		// The sensitivity is passed as the int value with no label string, unlike the calibration
		// event.
		tracker.a("Settings").b("Sensitivity").a(value);
		app.getClient(TrackerType.APP_TRACKER).a(tracker.a());
	}

	@Override
	public final void levelStarted(int world, int stage) {
		com.google.android.gms.a.g tracker = new com.google.android.gms.a.g();
		tracker.a("Level").b("StartMenu").c(world + "," + stage);
		app.getClient(TrackerType.APP_TRACKER).a(tracker.a());
	}

	@Override
	public final void levelPassed(int world, int stage, float seconds, int difficulty, int treasures) {
		com.google.android.gms.a.g tracker = new com.google.android.gms.a.g();
		// The label packs five fields with commas: world 2, stage 5, 43.5 seconds, difficulty 1
		// and 3 treasures give "2,5,43.5,1,3".
		tracker.a("Level").b("Passed").c(world + "," + stage + "," + seconds + "," + difficulty + "," + treasures);
		app.getClient(TrackerType.APP_TRACKER).a(tracker.a());
	}

	@Override
	public final void levelExited(int seconds, int world, int stage) {
		com.google.android.gms.a.g tracker = new com.google.android.gms.a.g();
		// Exit carries the level as the label, for example 3-7, and the seconds as the numeric value.
		tracker.a("Level").b("Exit").c(world + "-" + stage).a(seconds);
		app.getClient(TrackerType.APP_TRACKER).a(tracker.a());
	}

	@Override
	public final void levelRetried(int world, int stage, int difficulty, int seconds) {
		com.google.android.gms.a.g tracker = new com.google.android.gms.a.g();
		// Difficulty and seconds are joined by "x", not a comma: world 2, stage 5, difficulty 1
		// and 30 seconds give "2,5,1x30".
		tracker.a("Level").b("Retry").c(world + "," + stage + "," + difficulty + "x" + seconds);
		app.getClient(TrackerType.APP_TRACKER).a(tracker.a());
	}

	@Override
	public final void levelRewound(int world, int stage, int difficulty, int x, int y, int count) {
		com.google.android.gms.a.g tracker = new com.google.android.gms.a.g();
		// Three groups are split by "x": world 2, stage 5, difficulty 1, position 4,7 and count 2
		// give "2,5,1x4,7x2".
		tracker.a("Level").b("Rewind").c(world + "," + stage + "," + difficulty + "x" + x + "," + y + "x" + count);
		app.getClient(TrackerType.APP_TRACKER).a(tracker.a());
	}

	@Override
	public final void purchaseStarted(String key) {
		com.google.android.gms.a.g tracker = new com.google.android.gms.a.g();
		tracker.a("Shop").b("BuyStart").c(key);
		app.getClient(TrackerType.APP_TRACKER).a(tracker.a());
	}

	@Override
	public final void appStarted(String key, int startCount) {
		com.google.android.gms.a.g tracker = new com.google.android.gms.a.g();
		tracker.a("Application").b("Start").c(key).a(startCount);
		app.getClient(TrackerType.APP_TRACKER).a(tracker.a());
	}

	@Override
	public final void achievementsViewed() {
		com.google.android.gms.a.g tracker = new com.google.android.gms.a.g();
		tracker.a("UI").b("View").c("Achievements");
		app.getClient(TrackerType.APP_TRACKER).a(tracker.a());
	}

	@Override
	public final void achievementEarned(int id) {
		com.google.android.gms.a.g tracker = new com.google.android.gms.a.g();
		tracker.a("Achievement").b("Earned").c(String.valueOf(id));
		app.getClient(TrackerType.APP_TRACKER).a(tracker.a());
	}

	@Override
	public final void nextLevelStarted(int world, int stage) {
		com.google.android.gms.a.g tracker = new com.google.android.gms.a.g();
		// The label layout matches levelStarted; only the action string tells the two apart.
		tracker.a("Level").b("NextLevel").c(world + "," + stage);
		app.getClient(TrackerType.APP_TRACKER).a(tracker.a());
	}

	@Override
	public final void levelDied(int world, int stage, int difficulty, int seconds) {
		com.google.android.gms.a.g tracker = new com.google.android.gms.a.g();
		tracker.a("Level").b("Death").c(world + "," + stage + "," + difficulty + "x" + seconds);
		app.getClient(TrackerType.APP_TRACKER).a(tracker.a());
	}

	@Override
	public final void purchaseConfirmed(String label) {
		com.google.android.gms.a.g tracker = new com.google.android.gms.a.g();
		tracker.a("Shop").b("BuyConfirm").c(label);
		app.getClient(TrackerType.APP_TRACKER).a(tracker.a());
	}

	@Override
	public final void settingsViewed() {
		com.google.android.gms.a.g tracker = new com.google.android.gms.a.g();
		tracker.a("UI").b("View").c("Settings");
		app.getClient(TrackerType.APP_TRACKER).a(tracker.a());
	}

	@Override
	public final void levelSkipped(int count, int levelNumber) {
		com.google.android.gms.a.g tracker = new com.google.android.gms.a.g();
		// The label is the level number and the numeric value is the count.
		tracker.a("Level").b("Skip").c(String.valueOf(levelNumber)).a(count);
		app.getClient(TrackerType.APP_TRACKER).a(tracker.a());
	}

	@Override
	public final void shopViewed() {
		com.google.android.gms.a.g tracker = new com.google.android.gms.a.g();
		tracker.a("UI").b("View").c("Shop");
		app.getClient(TrackerType.APP_TRACKER).a(tracker.a());
	}

	@Override
	public final void creditsViewed() {
		com.google.android.gms.a.g tracker = new com.google.android.gms.a.g();
		tracker.a("UI").b("View").c("Credits");
		app.getClient(TrackerType.APP_TRACKER).a(tracker.a());
	}
}
