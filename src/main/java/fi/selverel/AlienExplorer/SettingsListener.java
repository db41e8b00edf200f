/*
 * Receives button clicks and slider values. SettingsScreen sends analytics only when complete is
 * true.
 */
package fi.selverel.AlienExplorer;

public interface SettingsListener {
	public void onClick(UiComponent button);
	public void onValueChanged(UiComponent slider, int value, boolean complete);
}
