/*
 * Scrollable shop screen listing six product panels with a restore-purchases button below them.
 * The constructor stacks the panels at fixed fractions of screen height, adds buy buttons for the
 * consumable rewind and skip packs, and adds toggle-or-buy buttons for one-time products, plus
 * four colour slots for the disc. Touches go to a ScrollController, which reports taps back
 * through onTap; onClick then either flips an owned feature or asks PurchaseManager to buy.
 * onEntry receives completed purchases: it credits counters or switches features on, and
 * hideAdsAnimated removes the remove-ads row once anything one-time is owned. The static fields
 * hold feature flags and the disc colour for the rest of the game.
 */
package fi.selverel.AlienExplorer;

import com.badlogic.gdx.graphics.Color;

public final class ShopScreen extends UiContainer implements IntCallback, TapListener, AssetListener, UiElement, SettingsListener {
	/**
	 * Feature flags read elsewhere in the game. loadSettings restores them from preferences, and
	 * purchases and toggles in this screen update them.
	 */
	public static boolean armorPlatingActive = false;

	public static boolean discActive = false;

	public static int colorIndex = 0;

	public static Color selectedColor = null;

	public static boolean revealStoryActive = false;

	/**
	 * Four disc colours: red, green, blue and yellow, all at alpha 0.8. colorIndex always points
	 * into this array.
	 */
	private static Color[] PALETTE = null;

	/**
	 * One icon button per palette entry, in the same order, so a slot's array index is also its
	 * colour index.
	 */
	private TextButton[] discSlots;

	ShopItem skipItem;

	ShopItem rewindItem;

	private ShopItem armorItem;

	private ShopItem discItem;

	private ShopItem storyItem;

	private ShopItem removeAdsItem;

	private TextButton restoreButton;

	private UiComponent rewind300Button;

	private UiComponent rewind130Button;

	private UiComponent rewind50Button;

	private UiComponent skip10Button;

	private UiComponent skip20Button;

	private UiComponent skip3Button;

	private TextButton armorToggle;

	private TextButton discToggle;

	private TextButton storyToggle;

	private TextButton adsToggle;

	/**
	 * Scroll-space y positions, as fractions of screen height, for the restore button: adsY with
	 * the ads row gone, restoreY with it present.
	 */
	private float adsY, restoreY;

	/**
	 * Extra margin, 0.4 of a row height, that centerView adds below the last element.
	 */
	private float spacing;

	private PurchaseManager inputHandler;

	/**
	 * True once any one-time product is owned; from then on the remove-ads row is absent.
	 */
	private boolean purchased;

	/**
	 * Scroll controller shared by every panel and the restore button. It also turns pointer
	 * gestures into onTap calls.
	 */
	ScrollController stage;

	public ShopScreen(GameContext activity, int width, int height) {
		super(width, height);
		inputHandler = new PurchaseManager(this);
		activity.purchases = inputHandler;
		float controlsScreenHeight = 1.0f;
		float controlsSpacing = 1.1f;
		// One row's height as a fraction of screen height: the panel skin height plus a 10% gap.
		// For example, a 300 px skin on a 1200 px screen gives 0.275.
		float controlsHeight = controlsScreenHeight * RenderManager.uiAtlas.getGroupHeight(38) * controlsSpacing / RenderManager.screenHeight;

		PALETTE = new Color[4];
		PALETTE[0] = new Color(1f, 0, 0, 0.8f);
		PALETTE[1] = new Color(0, 1f, 0, 0.8f);
		PALETTE[2] = new Color(0, 0, 1f, 0.8f);
		PALETTE[3] = new Color(0.93f, 0.87f, 0.07f, 0.8f);

		colorIndex = Prefs.getInt("discColor");
		// A stored colour outside 0–3 falls back to red, so refreshColors and selectColor never
		// index past the palette.
		if (colorIndex < 0 || colorIndex >= PALETTE.length) {
			colorIndex = 0;
			selectedColor = PALETTE[0];
		} else {
			selectedColor = PALETTE[colorIndex];
		}

		// From here the variable holds a running y fraction. Rows start at 0.02 and step by
		// controlsHeight: 0.02, 0.295, 0.57 and so on with the figure above.
		controlsScreenHeight = 0.02f;
		rewindItem = new ShopItem(RenderManager.getScreenHeight() * controlsScreenHeight, 70, "REWIND MACHINE",
		        "This incredible disposable machine rewinds time to the last save point. You can use it in especially dire situation.");

		controlsScreenHeight += controlsHeight;
		skipItem = new ShopItem(RenderManager.getScreenHeight() * controlsScreenHeight, 71, "SKIP A LEVEL",
		        "If you find yourself in an insurmountable situation, you can advance to next area using this Emergency Transporter System.");

		controlsScreenHeight += controlsHeight;
		armorItem = new ShopItem(RenderManager.getScreenHeight() * controlsScreenHeight, 72, "X-107 ARMOR PLATING",
		        "This advanced ship armor plating was designed to withstand hostile environments. It reduces damage taken and makes adventuring on alien planets a joy ride.");

		controlsScreenHeight += controlsHeight;
		discItem = new ShopItem(RenderManager.getScreenHeight() * controlsScreenHeight, 75, "ANCIENT STONE DISC",
		        "This ancient stone disc is somehow floating a few inches in the air by some mysterious power. You can use it to explore this strange planet.");

        controlsScreenHeight += controlsHeight;
        storyItem = new ShopItem(RenderManager.getScreenHeight() * controlsScreenHeight, 28, "HERO'S STORY",
                "Discover what has lead our alien hero to crash land on this strange planet? This unlocks the comic book panels in the main menu.");

		controlsScreenHeight += controlsHeight;
		adsY = controlsScreenHeight;
		removeAdsItem = new ShopItem(RenderManager.getScreenHeight() * controlsScreenHeight, 73, "REMOVE ADS",
		        "For a small funding our alien hero can continue the adventure without advertisements.");

		// Two restore positions. restoreY sits 1.2 rows below the ads row top, below that panel;
		// adsY is only 0.2 rows down, roughly where the ads panel would begin. With the ads row at
		// 1.395, restoreY is 1.725 and adsY is 1.45.
		adsY += controlsHeight * 0.2f;
		restoreY = controlsScreenHeight + controlsHeight * 1.2f;
		controlsScreenHeight = restoreY;
		if (anyPurchased()) {
			purchased = true;
		} else {
			purchased = false;
		}
		// When something is already owned the ads row is never added, so the restore button moves
		// up into its place.
		if (purchased) {
			controlsScreenHeight = adsY;
		}
		// x = 50 centres the button; y is converted from a fraction of height to TextButton's
		// percent units.
		restoreButton = new TextButton(RenderManager.fontTiny, "Restore purchases", GameSettings.whiteColor, 50, controlsScreenHeight * 100);
		restoreButton.setIcon(RenderManager.uiAtlas, 85);
		restoreButton.holdDelay = 0.15f;

		spacing = controlsHeight * 0.4f;

		addChild(skipItem);
		addChild(rewindItem);
		addChild(armorItem);
		addChild(discItem);
		addChild(storyItem);
		if (!purchased) {
			addChild(removeAdsItem);
		}
		addChild(restoreButton);

		// Each pack adds its button one slot further left, so rewind 300 ends up rightmost, then
		// 130, then 50.
		rewind300Button = addChild(rewindItem.createBuyButton(PurchaseManager.rewind300Product));
		rewind130Button = addChild(rewindItem.createBuyButton(PurchaseManager.rewind130Product));
		rewind50Button = addChild(rewindItem.createBuyButton(PurchaseManager.rewind50Product));
		skip20Button = addChild(skipItem.createBuyButton(PurchaseManager.skip20Product));
		skip10Button = addChild(skipItem.createBuyButton(PurchaseManager.skip10Product));
		skip3Button = addChild(skipItem.createBuyButton(PurchaseManager.skip3Product));

		armorToggle = addToggle(armorItem, PurchaseManager.armorPlatingProduct, armorPlatingActive);
		discToggle = addToggle(discItem, PurchaseManager.discProduct, discActive);
		storyToggle = addToggle(storyItem, PurchaseManager.revealStoryProduct, revealStoryActive);
		if (!purchased) {
			adsToggle = addToggle(removeAdsItem, PurchaseManager.removeAdsProduct, false);
		}

		discSlots = new TextButton[PALETTE.length];
		// Slots 1 to 4 sit left of the toggle button, carrying icon regions 79 to 82 in palette
		// order.
		discSlots[0] = (TextButton) addChild(discItem.createSideButton(79, 1));
		discSlots[1] = (TextButton) addChild(discItem.createSideButton(80, 2));
		discSlots[2] = (TextButton) addChild(discItem.createSideButton(81, 3));
		discSlots[3] = (TextButton) addChild(discItem.createSideButton(82, 4));
		refreshColors();

		armorItem.layoutText();
		discItem.layoutText();
		storyItem.layoutText();
		removeAdsItem.layoutText();

		// Routes button clicks to onClick.
		setListener(this);

		stage = new ScrollController();
		stage.listener = this;
		// The scroll range ends at the restore button's position, which is lower when the ads row
		// is shown.
		centerView(controlsScreenHeight);

		// Only panels and the restore button are given the controller; each panel forwards it to
		// its own buttons.
		skipItem.setShadow(stage);
		rewindItem.setShadow(stage);
		armorItem.setShadow(stage);
		discItem.setShadow(stage);
		storyItem.setShadow(stage);
		removeAdsItem.setShadow(stage);
		restoreButton.setShadow(stage);
	}

	/**
	 * If the product's handle reports isOddValue, the row gets an Active/Inactive toggle
	 * reflecting the current flag; otherwise it gets a buy button. Either way the button carries
	 * the product, which onClick reads back.
	 */
	private TextButton addToggle(ShopItem item, AssetEntry product, boolean active) {
		TextButton btn;
		if (!product.handle.isOddValue()) {
			btn = item.createBuyButton(product);
		} else {
			btn = item.createButton(statusText(active), toggleRegion(active), false);
		}
		btn.userData = product;
		return (TextButton) addChild(btn);
	}

	private static String statusText(boolean active) {
		return active ? "Active" : "Inactive";
	}

	private void centerView(float yPosition) {
		// Converts the fraction to pixels and adds the top bar and spacing. The first bound is how
		// far the content extends past one screen. For example, y 1.725, spacing 0.11, a 1200 px
		// screen and a 100 px bar give 2302 − 1200 = 1102.
		float targetY = (yPosition + spacing) * RenderManager.getScreenHeight() + RenderManager.getTopBarHeight();
		stage.setBounds(targetY - RenderManager.getScreenHeight(), 0, RenderManager.getScreenHeight() - RenderManager.getTopBarHeight(), true);
	}

	public static boolean anyPurchased() {
		// True if any of the four one-time products is loaded; consumable packs do not count.
		return PurchaseManager.removeAdsProduct.isLoaded() || PurchaseManager.armorPlatingProduct.isLoaded() || PurchaseManager.discProduct.isLoaded()
		        || PurchaseManager.revealStoryProduct.isLoaded();
	}

	/**
	 * Updates the toggle's text and icon, persists the state under key, and returns it so callers
	 * can assign the static flag in the same statement.
	 */
	private static boolean applyToggle(TextButton btn, String key, boolean newState) {
		btn.setText(statusText(newState));
		btn.setIcon(RenderManager.uiAtlas, toggleRegion(newState));
		Prefs.putBoolean(key, newState);
		return newState;
	}

	private static int toggleRegion(boolean newState) {
		// Region 41 marks an active toggle; region 43 marks an inactive one.
		return newState ? 41 : 43;
	}

	public static void loadSettings() {
		// Flags are read back only for owned products. Unowned features keep their current static
		// value, which starts out false.
		if (PurchaseManager.armorPlatingProduct.isLoaded()) {
			armorPlatingActive = Prefs.getBoolean("armorPlatingActive");
		}
		if (PurchaseManager.discProduct.isLoaded()) {
			discActive = Prefs.getBoolean("discActive");
		}
		if (PurchaseManager.revealStoryProduct.isLoaded()) {
			revealStoryActive = Prefs.getBoolean("revealStoryActive");
		}
	}

	private void selectColor(int index) {
		// Out-of-range indexes are ignored, so colorIndex and the stored preference stay valid.
		if (index >= 0 && index < PALETTE.length) {
			colorIndex = index;
			selectedColor = PALETTE[index];
			Prefs.putInt("discColor", index);
			refreshColors();
		}
	}

	public static void consumeRewind() {
		TamperProofCounter counter = PurchaseManager.extraProductG.handle;
		// Decrements the rewind counter by one and persists it immediately.
		counter.setValue(counter.getValue() - 1);
		counter.save();
	}

	public static void consumeSkip() {
		TamperProofCounter counter = PurchaseManager.extraProductH.handle;
		counter.setValue(counter.getValue() - 1);
		counter.save();
	}

	public static int rewindCount() {
		return PurchaseManager.extraProductG.handle.getValue();
	}

	public static int skipCount() {
		return PurchaseManager.extraProductH.handle.getValue();
	}

	public static String rewindText() {
		// For example, "You have 3".
		return "You have " + rewindCount();
	}

	public static String skipText() {
		return "You have " + skipCount();
	}

	private void refreshColors() {
		// Clears the highlight on every slot and then sets region 83 on the chosen slot, so
		// exactly one slot is marked.
		for (int i = 0; i < discSlots.length; i++) {
			discSlots[i].selectedIndex = -1;
			discSlots[i].invalidate();
		}
		discSlots[colorIndex].selectedIndex = 83;
	}

	private void hideAdsAnimated() {
		// The purchased guard makes this run at most once, even when several one-time purchases
		// arrive.
		if (!purchased) {
			BackInEase fade = new BackInEase();
			removeAdsItem.setInBlend(fade);
			adsToggle.setInBlend(fade);
			// Fades the ads panel and its toggle out over 0.45 s.
			removeAdsItem.startTransition(0.45f, -1, 0, false, false);
			adsToggle.holdDelay = 0;
			adsToggle.setTransition((Tween) null);
			adsToggle.startTransition(0.45f, -1, 0, false, false);
			restoreButton.setInBlend(fade);
			// Places the restore button at adsY, then animates it by restoreY − adsY. The
			// animation starts after a 0.45 s delay, once the fade has finished.
			restoreButton.setY(adsY * 100);
			restoreButton.startTransition(0.45f, 0, restoreY - adsY, true, true);
			restoreButton.getTransition().setDelay(0.45f);
			// Shrinks the scroll range to the shorter layout.
			centerView(adsY);
			ItemPool pool = RenderManager.timers;
			// Schedules a one-shot pooled timer 0.45 s ahead that calls back into this screen. If
			// the pool has no free task, none is scheduled.
			if (pool.free.size > 0) {
				PooledItem task = (PooledItem) pool.free.pop();
				task.callback = this;
				task.time = 0.45f;
				task.count = 1;
				pool.active.add(task);
			}
			purchased = true;
		}
	}

    @Override
	public final void render() {
		// Advances scrolling before the children draw, so they use this frame's scroll position.
		stage.updateMotion();
		super.render();
	}

    @Override
	public final void onTap(float x, float y) {
		// Replays the tap as down, drag and up through the container's own handlers, which deliver
		// it to the children. Calling the overrides here would feed it back into the scroll
		// controller.
		super.onTouchDown((int) x, (int) y);
		super.onTouchDragged((int) x, (int) y);
		super.onTouchUp((int) x, (int) y);
	}

    @Override
	public final boolean onTouchDown(int x, int y) {
		// Every raw touch goes to the scroll controller and is reported as handled. Children only
		// see input that comes back through onTap.
		stage.pointerDown(x, y);
		return true;
	}

    @Override
	public final boolean onTouchUp(int x, int y) {
		stage.pointerUp(x, y);
		return true;
	}

    @Override
	public final boolean onTouchDragged(int x, int y) {
		stage.pointerDragged(x, y);
		return true;
	}

    @Override
	public final void accept(int msg) {
		// Message 1 detaches the ads panel and its toggle. Fields are nulled so setTransition
		// skips them afterwards.
		if (msg == 1) {
			removeChild(removeAdsItem);
			removeChild(adsToggle);
			removeAdsItem = null;
			adsToggle = null;
		}
	}

    @Override
	public final void onEntry(AssetEntry product) {
		// Called with a completed purchase; null is ignored.
		if (product != null) {
			if (product == PurchaseManager.rewind50Product || product == PurchaseManager.rewind130Product || product == PurchaseManager.rewind300Product) {
				// A pack's priority is its unit count. It is added to the stored counter, saved,
				// and the panel's status line is rebuilt to show the new total.
				int count = product.priority;
				TamperProofCounter secCounter = PurchaseManager.extraProductH.handle;
				secCounter.setValue(count + secCounter.getValue());
				secCounter.save();

				rewindItem.statusLabel = skipText();
				rewindItem.layoutText();
			} else if (product == PurchaseManager.skip3Product || product == PurchaseManager.skip10Product || product == PurchaseManager.skip20Product) {
				int count = product.priority;
				TamperProofCounter counter = PurchaseManager.extraProductG.handle;
				counter.setValue(count + counter.getValue());
				counter.save();

				skipItem.statusLabel = rewindText();
				skipItem.layoutText();
            } else if (product == PurchaseManager.revealStoryProduct) {
                // One-time products switch their feature on and persist it. Because any such
                // purchase counts as owned, the ads row is also removed.
                revealStoryActive = applyToggle(storyToggle, "revealStoryActive", true);
                GameSettings.soundEnabled = true;
                hideAdsAnimated();
            } else if (product == PurchaseManager.discProduct) {
                discActive = applyToggle(discToggle, "discActive", true);
                hideAdsAnimated();
            } else if (product == PurchaseManager.armorPlatingProduct) {
                armorPlatingActive = applyToggle(armorToggle, "armorPlatingActive", true);
                hideAdsAnimated();
			} else if (product == PurchaseManager.removeAdsProduct) {
				// Remove-ads changes no flag here. It updates the product's handle, saves it, and
				// hides the ads row.
				product.handle.randomizeOffset();
				product.handle.save();
				hideAdsAnimated();
			}
		}
	}

	@Override
	public final void setTransition(Tween blend) {
		// Clears the in-blend of every unfinished child, so the screen transition is not combined
		// with an earlier fade.
		for (UiComponent child : (Iterable<UiComponent>) children) {
			if (!child.finished) {
				child.setInBlend((FloatCurve) null);
			}
		}
		armorItem.setTransition(blend);
		discItem.setTransition(blend);
		rewindItem.setTransition(blend);
		skipItem.setTransition(blend);
		storyItem.setTransition(blend);
		// The ads panel is gone after accept(1).
		if (removeAdsItem != null) {
			removeAdsItem.setTransition(blend);
		}
		restoreButton.setTransition(blend);
	}

    @Override
    public final void onValueChanged(UiComponent source, int id, boolean dynamic) {
    }

    @Override
    public final void onClick(UiComponent control) {
        if (control != null) {
            // Toggles are checked before the generic userData branch, because they also carry an
            // AssetEntry and would otherwise always request a purchase. An owned product flips its
            // flag; an unowned one opens the purchase flow.
            if (control == armorToggle) {
                AssetEntry product = (AssetEntry) armorToggle.userData;
                if (product.isLoaded()) {
                    armorPlatingActive = !armorPlatingActive;
                    applyToggle(armorToggle, "armorPlatingActive", armorPlatingActive);
                } else {
                    inputHandler.requestPurchase(product);
                }
            } else if (control == discToggle) {
                AssetEntry product = (AssetEntry) discToggle.userData;
                if (product.isLoaded()) {
                    discActive = !discActive;
                    applyToggle(discToggle, "discActive", discActive);
                } else {
                    inputHandler.requestPurchase(product);
                }
            } else if (control == storyToggle) {
                AssetEntry product = (AssetEntry) storyToggle.userData;
                if (product.isLoaded()) {
                    revealStoryActive = !revealStoryActive;
                    applyToggle(storyToggle, "revealStoryActive", revealStoryActive);
                    GameSettings.soundEnabled = true;
                } else {
                    inputHandler.requestPurchase(product);
                }
            } else if (control == discSlots[0]) {
                selectColor(0);
            } else if (control == discSlots[1]) {
                selectColor(1);
            } else if (control == discSlots[2]) {
                selectColor(2);
            } else if (control == discSlots[3]) {
                selectColor(3);
            } else if (control == restoreButton) {
                inputHandler.restorePurchases();
            } else if (control.userData instanceof AssetEntry) {
                inputHandler.requestPurchase(((AssetEntry) control.userData));
            }
        }
    }
}
