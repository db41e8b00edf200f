/*
 * Drives the main menu: five buttons each open a screen on the shared Scene, and a back button
 * closes it again. onClick ignores repeated clicks and maps each button to a numeric code for
 * applyScreenChange. That method swaps the menu buttons for the back button, sets up input,
 * analytics and layers for the chosen screen, and either slides the Scene or switches it at once.
 * An optional Play Games button exists only when a games client is present and follows the sign-in
 * state, while render draws the toolbar before the children.
 */
package fi.selverel.AlienExplorer;

/**
 * Main menu panel with five navigation buttons, a back button, an optional Play Games button and a top
 * toolbar. It is its own click listener.
 */
public final class MenuPanel extends UiContainer implements UiElement,
		SettingsListener {
	/**
	 * The last clicked component and its time in milliseconds, used by onClick to ignore repeats.
	 */
	private UiComponent current = null;
	private long lastChangeTime;
	private Scene manager;

	TextButton storyButton;
	TextButton achievementsButton;
	TextButton settingsButton;
	TextButton shopButton;
	TextButton creditsButton;

	private TextButton playGamesButton;
	private TextButton backButton;
	ColorSwatch toolbar;

	public MenuPanel(Scene manager, int screenWidth, int screenHeight) {
		super(screenWidth, screenHeight);
		this.manager = manager;

		float vertOffset = RenderManager.getHudOffsetPercent();

		// The five screen buttons share one row at vertOffset, spaced 20 percent apart from 10 to
		// 90.
		storyButton = new TextButton(RenderManager.uiAtlas,
				28, 10.0f, vertOffset);
		achievementsButton = new TextButton(RenderManager.uiAtlas,
				29, 30.0f, vertOffset);
		settingsButton = new TextButton(RenderManager.uiAtlas,
				32, 50.0f, vertOffset);

		shopButton = new TextButton(RenderManager.uiAtlas,
				31, 70.0f, vertOffset);
		creditsButton = new TextButton(RenderManager.uiAtlas,
				30, 90.0f, vertOffset);

		// The Play Games icon is drawn at half the atlas size of group 76, and its position is that
		// size converted to screen percent.
		float iconWidth = RenderManager.uiAtlas.getGroupWidth(76) * 0.5f;
		float iconHeight = RenderManager.uiAtlas.getGroupHeight(76) * 0.5f;

		float screenWidthPercent = iconWidth
				/ (float) RenderManager.getScreenWidth() * 100.0f;
		float screenHeightPercent = iconHeight
				/ (float) RenderManager.getScreenHeight() * 100.0f;
		// The Play Games button exists only with a games client, so every later use checks it for null.
		if (GameData.gamesClient != null) {
			playGamesButton = new TextButton(RenderManager.uiAtlas,
					77, screenWidthPercent,
					screenHeightPercent);
		}
		// The back button takes the middle slot of the row and starts hidden; setButtonsVisible
		// swaps it with the menu buttons.
		backButton = new TextButton(RenderManager.uiAtlas,
				24, 50.0f, vertOffset);
		if (playGamesButton != null) {
			playGamesButton.makeDim();
			playGamesButton.setVisible(false);
		}
		backButton.setVisible(false);

		// The toolbar spans the full width at the top bar's height, placed at screenHeight minus
		// that height.
		toolbar = new ColorSwatch(
				(screenHeight - RenderManager.getTopBarHeight()), screenWidth,
				RenderManager.getTopBarHeight(), 204);

		// Children are drawn in this order, and touch events go to the first visible child that
		// handles them.
		addChild(backButton);
		addChild(creditsButton);
		addChild(shopButton);
		addChild(storyButton);
		addChild(achievementsButton);
		addChild(settingsButton);
		if (playGamesButton != null) {
			addChild(playGamesButton);
		}

		// One curve instance is shared as the fade curve of the buttons and the toolbar; the Play
		// Games button gets none.
		PowOutEase inOutEase = new PowOutEase(2.0f);

		storyButton.setOutBlend(inOutEase);
		creditsButton.setOutBlend(inOutEase);
		shopButton.setOutBlend(inOutEase);
		achievementsButton.setOutBlend(inOutEase);
		settingsButton.setOutBlend(inOutEase);
		backButton.setOutBlend(inOutEase);
		toolbar.setOutBlend(inOutEase);

		// Called after all addChild calls so every child gets this panel as its listener.
		setListener(this);
	}

	/**
	 * With true the button's visibility follows the sign-in state; with false a visible button
	 * fades out over 0.3 seconds and a hidden one is left alone.
	 */
	private void refreshPlayGamesButton(boolean startFadeIn) {
		if (playGamesButton != null) {
			if (startFadeIn) {
				updatePlayGamesButton();
			} else if (playGamesButton.isVisible()) {
				playGamesButton.startFade(0.3f, false);
			}
		}
	}

	/**
	 * Switches the scene to the screen for the given code (1 achievements, 2 story, 3 shop, 4
	 * credits, 5 settings) or back out with -1. It returns false for an unknown code, or for -1 when
	 * no screen is active.
	 */
	private boolean applyScreenChange(int targetScreen) {
		boolean processed = true;
		// -1 brings the menu buttons back; every other code fades them out and shows the back
		// button.
		if (targetScreen == -1) {
			setButtonsVisible(false);
		} else {
			setButtonsVisible(true);
		}
		// Achievements and story slide in with (1, 0), shop and credits with (-1, 0) and settings
		// with (0, -1); closing below uses the opposite direction for each.
		if (targetScreen == 1) {
			Scene scene = this.manager;
			scene.achievementsControl.start();
			scene.touchHandler.setEnabled(true);
			scene.overlayLayer = null;
			scene.activeScreen = scene.achievementsLayer;
			if (scene.slideTransition != null) {
				scene.beginTransition(1, 0);
			} else {
				scene.showScreen();
			}

			FrameTimer.startDeadline();
			if (GameData.analytics != null) {
				GameData.analytics.achievementsViewed();
			}
		} else if (targetScreen == 2) {
			Scene scene = this.manager;
			StoryCarousel menu = scene.storyCarousel;
			SaveData save = scene.game.saveData;
			// Save data and frame count are set only on the first opening; later openings keep the
			// carousel's state.
			if (!menu.initialized) {
				menu.saveData = save;
				menu.frameCount = 0;
				menu.initialized = true;
			}
			// A fresh gesture detector is registered on every opening and removed again when the
			// story screen is closed with -1.
			menu.listener = new com.badlogic.gdx.input.GestureDetector(menu);
			RenderManager.inputs.addProcessor(menu.listener);
			menu.dragged = true;
			scene.overlayLayer = null;
			scene.activeScreen = scene.storyLayer;
			scene.activeScreen.setTransition(null);
			if (scene.slideTransition != null) {
				scene.beginTransition(1, 0);
			} else {
				scene.showScreen();
			}

			FrameTimer.startDeadline();
			if (GameData.analytics != null) {
				GameData.analytics.storyViewed();
			}
		} else if (targetScreen == 4) {
			Scene scene = this.manager;
			// Credits and shop set an overlay layer, while achievements and story clear it.
			scene.overlayLayer = scene.creditsScreen;
			scene.activeScreen = scene.creditsLayer;
			scene.activeScreen.setTransition(null);
			if (scene.slideTransition != null) {
				scene.beginTransition(-1, 0);
			} else {
				scene.showScreen();
			}
			FrameTimer.startDeadline();
			if (GameData.analytics != null) {
				GameData.analytics.creditsViewed();
			}
		} else if (targetScreen == 3) {
			Scene scene = this.manager;
			ShopScreen hud = scene.shopScreen;
			hud.rewindItem.statusLabel = ShopScreen.skipText();
			hud.rewindItem.layoutText();
			hud.skipItem.statusLabel = ShopScreen.rewindText();
			hud.skipItem.layoutText();
			// The shop stage is reset here and disposed when the shop screen is closed.
			hud.stage.resetState();
			scene.overlayLayer = scene.shopScreen;
			scene.activeScreen = scene.shopLayer;
			scene.activeScreen.setTransition(null);
			if (scene.slideTransition != null) {
				scene.beginTransition(-1, 0);
			} else {
				scene.showScreen();
			}
			FrameTimer.startDeadline();
			if (GameData.analytics != null) {
				GameData.analytics.shopViewed();
			}
		} else if (targetScreen == 5) {
			Scene scene = this.manager;
			SettingsScreen gameState = scene.settingsScreen;
			int selectedLevel = GameSettings.currentWorld;
			// With no current world (-1) the first world is used; world 3 gives icon 51 + 3 - 1 =
			// 53.
			if (selectedLevel == -1) {
				selectedLevel = 1;
			}
			gameState.recalibrateButton.setIcon(RenderManager.uiAtlas,
					51 + selectedLevel - 1);
			// Icon 78 is chosen when signed in and 76 otherwise; both are shown bright.
			if (gameState.gpsButton != null) {
				if (GameData.gamesSignedIn) {
					gameState.gpsButton.setIconIndex(78);
					gameState.gpsButton.setBright(true);
				} else {
					gameState.gpsButton.setIconIndex(76);
					gameState.gpsButton.setBright(true);
				}
			}
			scene.overlayLayer = scene.settingsScreen;
			scene.activeScreen = scene.settingsLayer;
			if (scene.slideTransition != null) {
				scene.beginTransition(0, -1);
			} else {
				scene.showScreen();
			}
			FrameTimer.startDeadline();
			if (GameData.analytics != null) {
				GameData.analytics.settingsViewed();
			}
		} else if (targetScreen == -1) {

			// processed starts as whether any screen is open.
			processed = manager.activeScreen != null;

			// Each screen undoes what its opening set up: the story input processor, the
			// achievements control and touch handler, or the shop stage.
			if (manager.activeScreen == manager.storyLayer) {
				StoryCarousel state = manager.storyCarousel;
				if (state.listener != null) {
					RenderManager.inputs.removeProcessor(state.listener);
					state.listener = null;
				}
			}
			if (manager.activeScreen == manager.achievementsLayer) {
				Scene scene = this.manager;
				scene.achievementsControl.stop();
				scene.touchHandler.setEnabled(false);
			}
			if (manager.activeScreen == manager.shopLayer) {
				manager.shopScreen.stage.dispose();
			}

			if (manager.slideTransition != null) {
				// The closing screen is kept in overlayScreen before activeScreen is cleared
				// below.
				manager.overlayScreen = manager.activeScreen;
				if (manager.activeScreen == manager.storyLayer) {
					manager.endTransition(-1, 0);
					processed = true;
				} else if (manager.activeScreen == manager.achievementsLayer) {
					manager.endTransition(-1, 0);
					processed = true;
				} else if (manager.activeScreen == manager.settingsLayer) {
					manager.endTransition(0, 1);
					processed = true;
				} else if (manager.activeScreen == manager.shopLayer) {
					manager.endTransition(1, 0);
					processed = true;
				} else if (manager.activeScreen == manager.creditsLayer) {
					manager.endTransition(1, 0);
					processed = true;
				} else if (manager.activeScreen != null) {
					processed = true;
				}
			} else {
				// Without a slide transition the game screen is handed the closing screen with
				// direction -1 instead.
				manager.gameScreen.startTransition(manager.activeScreen, -1);
			}
			manager.activeScreen = null;
			manager.overlayLayer = null;
			if (manager.slideTransition == null) {
				manager.gameScreen.prepareTransition(false, true, false);
			}
		} else {
			processed = false;
		}
		// Skipped after -1, which clears activeScreen; after an opening without a slide
		// transition, the game screen's current screen is deactivated.
		if (manager.activeScreen != null && manager.slideTransition == null) {
			manager.gameScreen.deactivateCurrentScreen();
		}
		return processed;
	}

	/**
	 * A true argument means a screen is open: the menu buttons fade out and the back button fades
	 * in.
	 */
	private void setButtonsVisible(boolean screenOpen) {
		// Example: screenOpen true fades the five buttons out (fadeIn false) and the back button
		// in, each over 0.3 seconds.
		storyButton.startFade(0.3f, !screenOpen);
		creditsButton.startFade(0.3f, !screenOpen);
		shopButton.startFade(0.3f, !screenOpen);
		achievementsButton.startFade(0.3f, !screenOpen);
		settingsButton.startFade(0.3f, !screenOpen);
		backButton.startFade(0.3f, screenOpen);
	}

	/**
	 * Fades the five buttons and the toolbar in over 0.5 seconds, leaving the back button as it
	 * is.
	 */
	public final void showButtons() {
		storyButton.startFade(0.5f, true);
		creditsButton.startFade(0.5f, true);
		shopButton.startFade(0.5f, true);
		achievementsButton.startFade(0.5f, true);
		settingsButton.startFade(0.5f, true);
		toolbar.startFade(0.5f, true);
	}

	/**
	 * Overrides the container version: only the toolbar and the five menu buttons get the tween,
	 * not the back or Play Games button.
	 */
	@Override
	public final void setTransition(Tween transition) {
		toolbar.setTransition(transition);
		storyButton.setTransition(transition);
		creditsButton.setTransition(transition);
		shopButton.setTransition(transition);
		achievementsButton.setTransition(transition);
		settingsButton.setTransition(transition);
	}

	@Override
	public final void onClick(UiComponent component) {
		// A repeat click on the same component is ignored for 5000 ms. For example, story at t=0
		// and again at t=3000 is dropped, while at t=5000 it runs; a different button always runs.
		if (component != current
				|| System.currentTimeMillis() - lastChangeTime >= 5000) {
			// Recorded before the back button's tween check, so a back press refused there still
			// starts the five-second window.
			lastChangeTime = System.currentTimeMillis();
			current = component;

			if (component == achievementsButton) {
				this.applyScreenChange(1);
			} else if (component == storyButton) {
				this.applyScreenChange(2);
			} else if (component == creditsButton) {
				this.applyScreenChange(4);
			} else if (component == shopButton) {
				this.applyScreenChange(3);
			} else if (component == settingsButton) {
				this.applyScreenChange(5);
			} else if (component == backButton) {
				Tween oldTween = backButton.getTransition();
				// only go back once the previous transition has stopped
				if (oldTween == null || oldTween.isStopped()) {
					this.applyScreenChange(-1);
				}
			} else if (component == playGamesButton) {
				// Play Games runs the platform action only when signed in.
				if (playGamesButton != null) {
					if (GameData.platform != null) {
						if (GameData.gamesSignedIn) {
							GameData.platform.run();
						}
					}
				}
			}
		}
	}

	@Override
	public final void onValueChanged(UiComponent component, int value,
			boolean finished) {
	}

	/**
	 * The Play Games button is visible only while GameData.gamesSignedIn is true.
	 */
	public final void updatePlayGamesButton() {
		if (playGamesButton != null) {
			if (GameData.gamesSignedIn) {
				playGamesButton.startFade(0.3f, true);
			} else {
				playGamesButton.startFade(0.3f, false);
			}
		}
	}

	@Override
	public final void render() {
		// The toolbar is not a child, so it is drawn here first, beneath the buttons.
		toolbar.render();
		super.render();
	}

	/**
	 * Goes through onClick, so the five-second repeat rule and the transition check apply to back
	 * presses from here too.
	 */
	public final void goBack() {
		this.onClick(backButton);
	}
}
