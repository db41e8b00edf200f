/*
 * Contract for screen parts that draw each frame and accept a shared transition tween.
 */
package fi.selverel.AlienExplorer;

public interface UiElement {
	public void setTransition(Tween trans);

	public void render();
}
