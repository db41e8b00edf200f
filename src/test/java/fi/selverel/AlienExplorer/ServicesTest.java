package fi.selverel.AlienExplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;

import com.google.android.gms.ads.f;
import com.google.android.gms.common.api.j;
import com.google.android.gms.games.achievement.Achievements;

import device.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.billing.PlayStoreStandIn;

/** Purchases, restore, sign-in and interstitials through the game's own objects. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

	/**
	 * This runs before and after each test because the store, client, server and ad count are
	 * static and would carry over.
	 */
	@Before
	@After
	public void freshServices() {
		PlayStoreStandIn.reset();
		j.reset();
		Achievements.reset();
		f.reset();
		// What a new process starts with.
		ShopScreen.armorPlatingActive = false;
		ShopScreen.discActive = false;
	}

	/**
	 * A purchase asks the store: cancelled, the item stays unowned; approved, it is granted. A
	 * consumable pack is granted once per approved purchase.
	 */
	@Test
	public void purchaseIsGrantedOnlyWhenTheStoreApproves() {
		MenuTestSupport.start();
		PurchaseManager purchases = GameContext.instance.purchases;
		// Nothing has been approved yet, so the store cancels and nothing is granted.
		purchases.requestPurchase(PurchaseManager.armorPlatingProduct);
		assertFalse(PurchaseManager.armorPlatingProduct.isLoaded());
		assertFalse(ShopScreen.armorPlatingActive);
		assertFalse(ShopScreen.anyPurchased());

		PlayStoreStandIn.approve("armor_plating");
		purchases.requestPurchase(PurchaseManager.armorPlatingProduct);
		assertTrue(PurchaseManager.armorPlatingProduct.isLoaded());
		assertTrue(ShopScreen.armorPlatingActive);

		PlayStoreStandIn.approve("rewind_50");
		// One approval covers one purchase. Only the first of the two requests is granted, so the
		// count is 50, not 100.
		purchases.requestPurchase(PurchaseManager.rewind50Product);
		purchases.requestPurchase(PurchaseManager.rewind50Product);
		assertEquals(50, PurchaseManager.extraProductH.handle.getValue());
		// A consumable is counted and never kept as owned.
		assertFalse(PurchaseManager.rewind50Product.isLoaded());
	}

	@Test
	public void restoreGrantsOwnedAndSkipsRefunded() {
		MenuTestSupport.start();
		PurchaseManager purchases = GameContext.instance.purchases;
		PlayStoreStandIn.approve("armor_plating");
		purchases.requestPurchase(PurchaseManager.armorPlatingProduct);
		PlayStoreStandIn.addRefunded("disc");
		// The device's record of the purchase is lost (as after reinstalling).
		TamperProofCounter armor = PurchaseManager.armorPlatingProduct.handle;
		// Zero is saved so that only the store can bring the item back.
		armor.setValue(0);
		armor.save();
		ShopScreen.armorPlatingActive = false;
		assertFalse(PurchaseManager.armorPlatingProduct.isLoaded());

		purchases.restorePurchases();
		assertTrue(PurchaseManager.armorPlatingProduct.isLoaded());
		assertTrue(ShopScreen.armorPlatingActive);
		assertFalse("refunded", PurchaseManager.discProduct.isLoaded());
		assertFalse(ShopScreen.discActive);

		// A second restore must not grant the owned item again, so the toggle switched off here
		// stays off.
		ShopScreen.armorPlatingActive = false;
		purchases.restorePurchases();
		assertFalse("granted twice", ShopScreen.armorPlatingActive);
	}

	/**
	 * Signing in from the settings posts 1: after a frame the game is signed in and connects itself on
	 * the next start. Progress made while signed out goes up to the server, a server ahead stays.
	 */
	@Test
	public void signInPostsSignedInAndSyncsProgressUpward() {
		// Not the first start and no autoconnect: the game does not sign in by itself.
		RuntimeEnvironment.getApplication().getSharedPreferences("aeconf", Context.MODE_PRIVATE).edit()
				.putInt("startcount", 1).commit();
		Device<AndroidLauncher> d = MenuTestSupport.start();
		assertFalse(GameData.gamesSignedIn);

		AchievementManager achievements = GameContext.instance.achievements;
		// Local progress is 30 steps on 9, 20 steps on 8, and 1 unlocked. The server below holds
		// 10, 50 and a revealed 1.
		for (int i = 0; i < 30; i++) {
			achievements.incrementProgress(9);
		}
		for (int i = 0; i < 20; i++) {
			achievements.incrementProgress(8);
		}
		achievements.incrementProgress(1);
		achievements.checkGroupAchievements();
		Achievements.put("ACHIEVEMENT_ID_9", 1, 1, 10);
		Achievements.put("ACHIEVEMENT_ID_8", 1, 1, 50);
		Achievements.put("ACHIEVEMENT_ID_1", 0, 1, 0);

		// The frames between the taps let the first tap take effect before the second.
		d.tap(240, 763).frames(40).tap(384, 640).frames(5);
		assertTrue(GameData.gamesSignedIn);
		assertTrue(Prefs.getBoolean("gpsautoconnect"));
		assertEquals("local ahead is pushed", 30, Achievements.get("ACHIEVEMENT_ID_9").n());
		assertEquals("server ahead stays", 50, Achievements.get("ACHIEVEMENT_ID_8").n());
		assertEquals("unlocked here is unlocked there", 0, Achievements.get("ACHIEVEMENT_ID_1").m());
	}

	/**
	 * A failed reconnect (back from the background) posts 2: the game is signed out and the fallback
	 * dialog tells why. A licence failure from the sign-in activity shows its own dialog.
	 */
	@Test
	public void failedConnectPostsFailureAndShowsFallbackDialog() {
		Device<AndroidLauncher> d = MenuTestSupport.start();
		assertTrue("first start signs in", GameData.gamesSignedIn);

		// The switch is read when the posted connect runs, so setting it before the resume is
		// enough.
		j.failConnect = true;
		d.pauseAndResume().frames(5);
		assertFalse(GameData.gamesSignedIn);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		assertEquals(d.activity.getString(R.string.signin_other_error),
				shadowOf(dialog).getMessage().toString());

		// The latest dialog is read again, so this checks the licence dialog and not the earlier
		// one.
		d.activity.onActivityResult(9001, 10003, null);
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(d.activity.getString(R.string.license_failed),
				shadowOf(dialog).getMessage().toString());
	}

	/**
	 * An interstitial is shown when one is loaded and the cooldown is over (30 s when stopping or
	 * forced, else 240 s), never within it, and never once anything has been bought.
	 */
	@Test
	public void interstitialKeepsCooldownAndStopsAfterPurchase() {
		Device<AndroidLauncher> d = MenuTestSupport.start();
		assertTrue(GameData.adHandler.isReady());
		assertTrue(GameData.tryShowInterstitial(false, false));
		// Two frames let the posted close and the next load run.
		d.frames(2);
		assertEquals(1, f.shows);
		assertTrue("next one loaded", GameData.adHandler.isReady());

		// An ad was just shown, so even the 30 s cooldown refuses.
		assertFalse(GameData.tryShowInterstitial(true, false));
		// 31 s ago is past the 30 s cooldown but within the 240 s one.
		GameData.lastAdTime = System.currentTimeMillis() - 31000;
		assertFalse("240 s", GameData.tryShowInterstitial(false, false));
		assertTrue("30 s", GameData.tryShowInterstitial(false, true));
		d.frames(2);
		assertEquals(2, f.shows);

		PlayStoreStandIn.approve("disc");
		GameContext.instance.purchases.requestPurchase(PurchaseManager.discProduct);
		// With the cooldown long over, only the purchase can refuse the ad.
		GameData.lastAdTime = 0;
		assertFalse("after a purchase", GameData.tryShowInterstitial(true, true));
		d.frames(2);
		assertEquals(2, f.shows);
	}
}
