/*
 * The start command's runner (part of the device stand-in): Robolectric, standing in for Android, creates
 * AlienExplorerApp and AndroidLauncher as a phone would; the device stand-in then brings up the GL surface
 * and plays the script given as -Dplay="..." (see Device.play), printing what the game logs.
 */
package device;

import fi.selverel.AlienExplorer.AndroidLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Play {
	@Test
	public void play() {
		Device.start(AndroidLauncher.class).play(System.getProperty("play"));
	}
}
