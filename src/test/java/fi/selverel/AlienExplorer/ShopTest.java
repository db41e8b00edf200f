package fi.selverel.AlienExplorer;

import static fi.selverel.AlienExplorer.MenuTestSupport.*;
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.Device;
import stubs.billing.PlayStoreStandIn;

/** The shop, as a user taps its buttons. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
	/** The left "Buy 50" button of the Rewind Machine, and the armor plating's buy/toggle button. */
	private static final int BUY_50_X = 219, BUY_50_Y = 157, ARMOR_X = 406, ARMOR_Y = 534;
	/** The disc's blue colour (third of the four swatches). */
	private static final int BLUE_X = 206, DISC_Y = 722;

	@Before
	@After
	public void reset() {
		// This runs before and after each test so one test's purchases and toggles cannot reach
		// the next.
		MenuTestSupport.reset();
	}

	@Test
	public void aTapOnABuyButtonBuysThePackAndItsItemShowsTheNewCount() {
		Device<AndroidLauncher> d = start();
		open(d, SHOP);
		// The approval comes before the tap, or the store would cancel the purchase.
		PlayStoreStandIn.approve("rewind_50");
		d.tap(BUY_50_X, BUY_50_Y).frames(30);
		// Rewind packs add to the counter that skipCount() reads (the two are cross-named).
		assertEquals(50, ShopScreen.skipCount());
		assertEquals("You have 50", GameContext.instance.scene.shopScreen.rewindItem.statusLabel);
	}

	@Test
	public void anOwnedItemsToggleAndTheDiscColourAreKeptOverARestart() {
		Device<AndroidLauncher> d = start();
		open(d, SHOP);
		PlayStoreStandIn.approve("armor_plating");
		// The first tap buys the item. Later taps on the owned item only toggle it.
		d.tap(ARMOR_X, ARMOR_Y).frames(30);
		assertTrue(ShopScreen.armorPlatingActive);
		d.tap(ARMOR_X, ARMOR_Y).frames(30);
		assertFalse("an owned item's button toggles it", ShopScreen.armorPlatingActive);
		d.tap(ARMOR_X, ARMOR_Y).frames(30);
		assertTrue(ShopScreen.armorPlatingActive);
		d.tap(BLUE_X, DISC_Y).frames(30);
		// Index 2 is the third swatch, counting from 0.
		assertEquals(2, ShopScreen.colorIndex);

		// A new start must read ownership, the toggle and the colour from storage.
		start();
		assertTrue(PurchaseManager.armorPlatingProduct.isLoaded());
		assertTrue(ShopScreen.armorPlatingActive);
		assertEquals(2, ShopScreen.colorIndex);
	}
}
