package fi.selverel.AlienExplorer;

/** Handles Google Analytics. */
public final class AnalyticsTracker implements Renderer {

	private AlienExplorerApp app;

	/**
	 * Analytics tracker constructor.
	 * @param app an instance of the app.
	 */
	public AnalyticsTracker(AlienExplorerApp app) {
		this.app = app;
	}

	@Override
	public final void begin() {
		// A new builder is created for every call, so no event state is shared between calls.
		com.google.android.gms.a.g tracker = new com.google.android.gms.a.g();
		tracker.a("UI").b("View").c("Story");
		app.getClient(TrackerType.APP_TRACKER).a(tracker.a());
	}

	@Override
	public final void translate(float x, float y) {
		com.google.android.gms.a.g tracker = new com.google.android.gms.a.g();
		// The label joins the two values with an x, for example 1.5 and -0.25 give "1.5x-0.25".
		tracker.a("Settings").b("Calibrate").c(x + "x" + y);
		app.getClient(TrackerType.APP_TRACKER).a(tracker.a());
	}

	@Override
	public final void setColor(int t) {
		com.google.android.gms.a.g tracker = new com.google.android.gms.a.g();
		// Here the argument is the numeric event value instead of a label.
		tracker.a("Settings").b("Sensitivity").a(t);
		app.getClient(TrackerType.APP_TRACKER).a(tracker.a());
	}

	@Override
	public final void moveTo(int x, int y) {
		com.google.android.gms.a.g tracker = new com.google.android.gms.a.g();
		tracker.a("Level").b("StartMenu").c(x + "," + y);
		app.getClient(TrackerType.APP_TRACKER).a(tracker.a());
	}

	@Override
	public final void drawArc(int sweep, int x, float y, int size, int angle) {
		com.google.android.gms.a.g tracker = new com.google.android.gms.a.g();
		tracker.a("Level").b("Passed").c(sweep + "," + x + "," + y + "," + size + "," + angle);
		app.getClient(TrackerType.APP_TRACKER).a(tracker.a());
	}

	@Override
	public final void drawPixel(int width, int x, int y) {
		com.google.android.gms.a.g tracker = new com.google.android.gms.a.g();
		// Exit carries the position as the label, for example 3-7, and width as the numeric value.
		tracker.a("Level").b("Exit").c(x + "-" + y).a(width);
		app.getClient(TrackerType.APP_TRACKER).a(tracker.a());
	}

	@Override
	public final void fillRect(int x, int y, int width, int height) {
		com.google.android.gms.a.g tracker = new com.google.android.gms.a.g();
		tracker.a("Level").b("Retry").c(x + "," + y + "," + width + "x" + height);
		app.getClient(TrackerType.APP_TRACKER).a(tracker.a());
	}

	@Override
	public final void drawImage(int texture, int width, int height, int x, int y, int frame) {
		com.google.android.gms.a.g tracker = new com.google.android.gms.a.g();
		tracker.a("Level").b("Rewind").c(texture + "," + width + "," + height + "x" + x + "," + y + "x" + frame);
		app.getClient(TrackerType.APP_TRACKER).a(tracker.a());
	}

	@Override
	public final void drawText(String str) {
		com.google.android.gms.a.g tracker = new com.google.android.gms.a.g();
		tracker.a("Shop").b("BuyStart").c(str);
		app.getClient(TrackerType.APP_TRACKER).a(tracker.a());
	}

	@Override
	public final void playSound(String str, int width) {
		com.google.android.gms.a.g tracker = new com.google.android.gms.a.g();
		tracker.a("Application").b("Start").c(str).a(width);
		app.getClient(TrackerType.APP_TRACKER).a(tracker.a());
	}

	@Override
	public final void end() {
		com.google.android.gms.a.g tracker = new com.google.android.gms.a.g();
		tracker.a("UI").b("View").c("Achievements");
		app.getClient(TrackerType.APP_TRACKER).a(tracker.a());
	}

	@Override
	public final void setFont(int id) {
		com.google.android.gms.a.g tracker = new com.google.android.gms.a.g();
		tracker.a("Achievement").b("Earned").c(String.valueOf(id));
		app.getClient(TrackerType.APP_TRACKER).a(tracker.a());
	}

	@Override
	public final void lineTo(int x, int y) {
		com.google.android.gms.a.g tracker = new com.google.android.gms.a.g();
		tracker.a("Level").b("NextLevel").c(x + "," + y);
		app.getClient(TrackerType.APP_TRACKER).a(tracker.a());
	}

	@Override
	public final void drawLine(int height, int x, int y, int width) {
		com.google.android.gms.a.g tracker = new com.google.android.gms.a.g();
		tracker.a("Level").b("Death").c(height + "," + x + "," + y + "x" + width);
		app.getClient(TrackerType.APP_TRACKER).a(tracker.a());
	}

	@Override
	public final void loadTexture(String name) {
		com.google.android.gms.a.g tracker = new com.google.android.gms.a.g();
		tracker.a("Shop").b("BuyConfirm").c(name);
		app.getClient(TrackerType.APP_TRACKER).a(tracker.a());
	}

	@Override
	public final void clear() {
		com.google.android.gms.a.g tracker = new com.google.android.gms.a.g();
		tracker.a("UI").b("View").c("Settings");
		app.getClient(TrackerType.APP_TRACKER).a(tracker.a());
	}

	@Override
	public final void setSize(int id, int width) {
		com.google.android.gms.a.g tracker = new com.google.android.gms.a.g();
		// The label is width and the numeric value is id.
		tracker.a("Level").b("Skip").c(String.valueOf(width)).a(id);
		app.getClient(TrackerType.APP_TRACKER).a(tracker.a());
	}

	@Override
	public final void show() {
		com.google.android.gms.a.g tracker = new com.google.android.gms.a.g();
		tracker.a("UI").b("View").c("Shop");
		app.getClient(TrackerType.APP_TRACKER).a(tracker.a());
	}

	@Override
	public final void hide() {
		com.google.android.gms.a.g tracker = new com.google.android.gms.a.g();
		tracker.a("UI").b("View").c("Credits");
		app.getClient(TrackerType.APP_TRACKER).a(tracker.a());
	}
}
