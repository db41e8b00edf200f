/*
 * Opens five menu screens from the main menu, returning after each, then reads the hits the
 * analytics tracker recorded in l.hits and checks that the UI View events carry each screen's
 * label in the order the screens were opened.
 */
package fi.selverel.AlienExplorer;

import static fi.selverel.AlienExplorer.MenuTestSupport.*;
import static org.junit.Assert.*;

import com.google.android.gms.a.l;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.Device;

/** Analytics: each menu screen opened is reported to the tracker with its label. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
	/**
	 * Runs both before and after each test so that statics left by other tests cannot add hits.
	 */
	@Before
	@After
	public void reset() {
		MenuTestSupport.reset();
	}

	@Test
	public void eachScreenOpenedSendsItsViewEvent() {
		Device<AndroidLauncher> d = start();
		for (int button : new int[] {STORY, ACHIEVEMENTS, SETTINGS, SHOP, INFO}) {
			open(d, button);
			back(d);
		}
		List<String> views = new ArrayList<String>();
		for (Map<String, String> hit : l.hits) {
			// In analytics hit parameters, &ec is the event category, &ea the action and &el the
			// label.
			if ("UI".equals(hit.get("&ec")) && "View".equals(hit.get("&ea"))) {
				views.add(hit.get("&el"));
			}
		}
		// The INFO button reports its screen as Credits.
		assertEquals(Arrays.asList("Story", "Achievements", "Settings", "Shop", "Credits"), views);
	}
}
