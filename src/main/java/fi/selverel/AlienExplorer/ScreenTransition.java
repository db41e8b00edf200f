package fi.selverel.AlienExplorer;

/**
 * Slides one group out and another in. scale is the progress from 0 to 1; while selected is set
 * update() advances it with time, otherwise the owner sets it.
 */
public final class ScreenTransition extends BaseItem {

	/** Length of a time-driven slide in seconds. */
	private static final float DURATION = 0.4f;

	private RenderGroup first;

	private RenderGroup second;

	private int direction;

	/**
	 * Starts a time-driven slide of first out and second in. Direction 1 moves both up, 2 down, 3
	 * left and 4 right.
	 */
	public final void start(RenderGroup first, RenderGroup second, int direction) {
		this.first = first;
		this.second = second;
		this.direction = direction;
		// Groups on the same background must not both draw its particle layer.
		first.dirty = false;
		second.dirty = true;
		// Progress restarts at 0, and selected marks the slide as time-driven.
		scale = 0f;
		selected = true;
		FrameTimer.startDeadline();
	}

	public final void update(float delta) {
		if (selected && scale < 1f) {
			// With delta 0.1 s, progress grows by 0.25, so four such frames end the 0.4 s slide.
			scale += delta / DURATION;
			if (scale > 1f) {
				scale = 1f;
			}
			FrameTimer.startDeadline();
		}
	}

	/** Whether a time-driven slide has ended; one driven by its owner never ends here. */
	public final boolean isFinished() {
		return selected && scale >= 1f;
	}

	public final void draw() {
		float dx = 0f;
		float dy = 0f;
		if (direction == 1) {
			dy = RenderManager.screenHeight;
		} else if (direction == 2) {
			dy = -RenderManager.screenHeight;
		} else if (direction == 3) {
			dx = -RenderManager.screenWidth;
		} else {
			dx = RenderManager.screenWidth;
		}
		// First moves from its place to a full screen away; second comes from a full screen away
		// back to its place. At 0.5, going right on an 800 px screen, they sit at +400 and -400.
		drawMoved(first, dx * scale, dy * scale);
		drawMoved(second, dx * (scale - 1f), dy * (scale - 1f));
	}

	// Everything drawn through RenderManager.viewMatrix is shifted by (x, y).
	private static void drawMoved(RenderGroup group, float x, float y) {
		// The matrix is shifted back by the same amount afterwards, so each group starts from the
		// unshifted view.
		RenderManager.viewMatrix.translate(x, y, 0f);
		group.render();
		RenderManager.viewMatrix.translate(-x, -y, 0f);
	}
}
