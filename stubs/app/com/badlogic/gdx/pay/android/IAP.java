/*
 * Stand-in for gdx-pay's Android store module: gdx-pay's PurchaseSystem.getManager() looks this class up by
 * reflection on Android and calls setup(), which registers the store. Here the store is the Play billing
 * stand-in (stubs.billing.PlayStoreStandIn), which answers every product as not purchased.
 */
package com.badlogic.gdx.pay.android;

import com.badlogic.gdx.pay.PurchaseSystem;

import stubs.billing.PlayStoreStandIn;

public final class IAP {
	public static void setup() {
		PurchaseSystem.setManager(new PlayStoreStandIn());
	}
}
