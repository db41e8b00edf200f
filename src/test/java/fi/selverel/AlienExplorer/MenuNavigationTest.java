package fi.selverel.AlienExplorer;

import static fi.selverel.AlienExplorer.MenuTestSupport.field;
import static fi.selverel.AlienExplorer.MenuTestSupport.tap;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.gms.common.api.j;
import com.google.android.gms.games.achievement.Achievements;

import device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each toolbar button opens its screen, back closes it, a second click within 5 s is ignored. */
@RunWith(RobolectricTestRunner.class)
public class MenuNavigationTest {
	@Test
	public void toolbarButtonsOpenTheirScreensBackClosesThemAndRepeatsWithin5sAreIgnored() {
		j.reset(); // the sign-in stand-in connects
		Achievements.reset();
		Device<AndroidLauncher> d = MenuTestSupport.start();
		Scene scene = GameContext.instance.scene;
		MenuPanel bar = scene.menuPanel;
		TextButton[] buttons = { bar.storyButton, bar.achievementsButton, bar.settingsButton, bar.shopButton, bar.creditsButton };
		Class<?>[] screens = { StoryCarousel.class, ResultsPanel.class, SettingsScreen.class, ShopScreen.class, CreditsScreen.class };
		// Buttons and screens are paired by index.
		for (int i = 0; i < buttons.length; i++) {
			tap(d, buttons[i]);
			// 30 frames let the screen slide in, and after back slide out.
			d.frames(30);
			assertTrue(screens[i].getSimpleName(), screens[i].isInstance(scene.activeScreen.element));
			d.back().frames(30);
			assertNull(scene.activeScreen);
		}
		// A toolbar button can't be clicked again so soon (its screen slides in, it fades out); the Play Games
		// button, shown once signed in, opens no screen: tapped twice at once, it opens Play Games once.
		TextButton playGames = (TextButton) field(bar, "playGamesButton");
		// Two taps with no frame between them.
		tap(d, playGames);
		tap(d, playGames);
		assertNotNull(shadowOf(d.activity).getNextStartedActivityForResult());
		// The second tap started no activity.
		assertNull(shadowOf(d.activity).getNextStartedActivityForResult());
	}
}
