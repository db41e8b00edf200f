package fi.selverel.AlienExplorer;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.google.android.gms.a.l;
import com.google.android.gms.ads.f;
import com.google.android.gms.common.api.j;
import com.google.android.gms.games.achievement.Achievements;

import device.Device;

import java.lang.reflect.Field;

import stubs.billing.PlayStoreStandIn;

/**
 * What the menu-screen tests share: a clean state (the stand-ins and the game's own static
 * state as a new process has them), the game started past its intro images and the menu's
 * fade-in, and where the toolbar buttons are on the 480x800 display.
 */
final class MenuTestSupport {
	/** Toolbar buttons (display pixels): x of each, and their y. */
	static final int STORY = 48, ACHIEVEMENTS = 144, SETTINGS = 240, SHOP = 336, INFO = 432, BAR_Y = 763;

	private MenuTestSupport() {
	}

	/** Every stand-in back to its defaults, and the game's static state as a new process has it. */
	static void reset() {
		j.reset();
		Achievements.reset();
		l.reset();
		f.reset();
		PlayStoreStandIn.reset();
		// start() runs newProcess again; the other resets are only done here.
		newProcess();
	}

	/** The game's static state that create() leaves alone, back to its initial values. */
	private static void newProcess() {
		// Static fields outlive a test. Without this, values set by an earlier test would carry
		// over.
		ShopScreen.armorPlatingActive = false;
		ShopScreen.discActive = false;
		ShopScreen.revealStoryActive = false;
		ShopScreen.colorIndex = 0;
		GameSettings.soundsOn = true;
		GameSettings.musicOn = true;
		Vibration.setEnabled(true);
		Vibration.setStrength(80);
		GameData.gamesSignedIn = false;
	}

	/**
	 * Starts the game as a user does, as a new process would (saved preferences are kept), and waits past
	 * the intro images and the menu's fade-in. Robolectric keeps the game's threads from test to test: the
	 * last game's audio threads are stopped first.
	 */
	static Device<AndroidLauncher> start() {
		newProcess();
		// The last game's audio threads are stopped before a new activity starts.
		if (MusicPlayer.instance != null) {
			MusicPlayer.instance.stop();
		}
		SoundEffectManager.stop(true);
		Device<AndroidLauncher> d = Device.start(AndroidLauncher.class);
		Object game = d.activity.getApplicationListener();
		// Waits while the intro field is still set or the screen is busy, for at most 600 frames.
		// After that it returns without failing.
		for (int i = 0; i < 600 && (field(game, "intro") != null || GameContext.instance.gameScreen.isBusy()); i++) {
			d.frames(1);
		}
		// Ten more frames for the menu's fade-in to finish.
		return d.frames(10);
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

	/** A tap in the middle of a widget, where the game laid it out. */
	static void tap(Device<?> d, UiComponent widget) {
		d.tap(widget.screenX + widget.scaledWidth / 2, widget.screenY + widget.scaledHeight / 2);
	}

	/** One finger event (MotionEvent.ACTION_DOWN, _MOVE or _UP) at display pixel (x, y), with no frame after it. */
	static void finger(Device<?> d, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// A single pointer, down and event time the same, meta state 0.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		((View.OnTouchListener) d.activity.getInput()).onTouch(((AndroidGraphics) d.activity.getGraphics()).getView(), event);
		// The event goes back to Android's pool once the listener returns.
		event.recycle();
	}

	/** A private field's value, looked up from the object's class upwards. */
	static Object field(Object owner, String name) {
		// getDeclaredField sees only a class's own fields, hence the walk up. A field in a
		// subclass hides one of the same name above it.
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(owner);
			} catch (NoSuchFieldException e) {
				// look further up
			} catch (IllegalAccessException e) {
				// After setAccessible(true), this is reached only if access is still refused.
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("no field " + name + " in " + owner.getClass());
	}
}
