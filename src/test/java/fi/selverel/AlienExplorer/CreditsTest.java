/*
 * Opens the info screen and taps the Facebook link, then checks that the activity started a VIEW
 * intent whose data is the studio's web page.
 */
package fi.selverel.AlienExplorer;

import static fi.selverel.AlienExplorer.MenuTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.Device;

/** Info/credits: the Facebook link. */
@RunWith(RobolectricTestRunner.class)
public class CreditsTest {
	private static final String WEB_PAGE = "https://www.facebook.com/ExampleStudio-0000000000/";
	/**
	 * Screen position of the Facebook link on the info screen.
	 */
	private static final int FACEBOOK_X = 240, FACEBOOK_Y = 648;

	@Before
	@After
	public void reset() {
		MenuTestSupport.reset();
	}

	@Test
	public void theLinkOpensTheWebPageWhenNoAppTakesTheFacebookAddress() {
		// The phone (the device stand-in) has a web browser but no Facebook app.
		Device<AndroidLauncher> d = start();
		open(d, INFO);
		// Five frames let the tap be handled before the started activity is read.
		d.tap(FACEBOOK_X, FACEBOOK_Y).frames(5);
		// Null here would mean the tap started no activity.
		Intent opened = shadowOf(d.activity).getNextStartedActivity();
		assertNotNull(opened);
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(WEB_PAGE, opened.getDataString());
	}
}
