/*
 * Shared item state: base value, default alpha of 0.6, selection flag and scale; isEnabled returns
 * true.
 */
package fi.selverel.AlienExplorer;

public class BaseItem {
	protected float baseValue;

	protected float defaultAlpha = 0.6f;

	public boolean selected;

	public float scale;

	public boolean isEnabled() {
		return true;
	}
}
