package fi.selverel.AlienExplorer;

import static fi.selverel.AlienExplorer.MenuTestSupport.*;
import static org.junit.Assert.*;

import com.google.android.gms.ads.f;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.Device;

/** Ads: an interstitial shown when GameData asks for one, then the next one loaded. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	/**
	 * Runs both before and after each test, so static state left by one test never reaches the
	 * next.
	 */
	@Before
	@After
	public void reset() {
		MenuTestSupport.reset();
	}

	@Test
	public void anInterstitialIsShownWhenAskedForAndTheNextOneLoadedWhenItCloses() {
		Device<AndroidLauncher> d = start();
		AdsHandler ads = (AdsHandler) GameData.adHandler;
		assertTrue("loaded at the start", ads.isReady());
		// As the level code asks between levels.
		assertTrue(GameData.tryShowInterstitial(false, false));
		// Five frames are enough for the ad to show, close, and load the next one.
		d.frames(5);
		assertEquals(1, f.shows);
		assertTrue("the next one loaded", ads.ad.isReady());
	}
}
