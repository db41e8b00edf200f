package fi.selverel.AlienExplorer;

import com.google.android.gms.a.l;
import com.google.android.gms.ads.f;
import com.google.android.gms.common.api.j;
import com.google.android.gms.games.achievement.Achievements;

import device.Device;
import stubs.billing.PlayStoreStandIn;

/**
 * What the menu-screen job tests share: a clean state (the stand-ins and the game's own static
 * state as a new process has them), the game started past its intro images and the menu's
 * fade-in, and where the toolbar buttons are on the 480x800 display.
 */
final class MenuJobs {
	/** Toolbar buttons (display pixels): x of each, and their y. */
	static final int STORY = 48, ACHIEVEMENTS = 144, SETTINGS = 240, SHOP = 336, INFO = 432, BAR_Y = 763;

	private MenuJobs() {
	}

	/** Every stand-in back to its defaults, and the game's static state as a new process has it. */
	static void reset() {
		j.reset();
		Achievements.reset();
		l.reset();
		f.reset();
		PlayStoreStandIn.reset();
		newProcess();
	}

	/** The game's static state that create() leaves alone, back to its initial values. */
	private static void newProcess() {
		ShopScreen.armorPlatingActive = false;
		ShopScreen.discActive = false;
		ShopScreen.revealStoryActive = false;
		ShopScreen.colorIndex = 0;
		GameSettings.animationsEnabled = true;
		GameSettings.particlesEnabled = true;
		Vibration.setEnabled(true);
		Vibration.setStrength(80);
		GameData.active = false;
	}

	/** Starts the game as a user does and waits for the menu to take touches. */
	static Device<AndroidLauncher> start() {
		return Device.start(AndroidLauncher.class).frames(240);
	}

	/** Starts the game again as a new process would: the saved preferences are kept. */
	static Device<AndroidLauncher> restart() {
		newProcess();
		return start();
	}

	/** Taps a toolbar button and lets its screen slide in. */
	static void open(Device<AndroidLauncher> device, int button) {
		device.tap(button, BAR_Y).frames(60);
	}

	/** Back, and the menu slides in again. */
	static void back(Device<AndroidLauncher> device) {
		device.back();
		device.frames(60);
	}
}
