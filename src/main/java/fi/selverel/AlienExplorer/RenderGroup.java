package fi.selverel.AlienExplorer;

/**
 * Something drawn as one piece during a screen transition.
 */
public abstract class RenderGroup {

	/** Whether the group also draws its background's particle layer. */
	public boolean dirty;

	public RenderGroup(boolean dirty) {
		// ScreenTransition.start overwrites this: false for the group sliding out, true for the
		// one coming in.
		this.dirty = dirty;
	}

	/** Draws the group. */
	public abstract void render();
}
