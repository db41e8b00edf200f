package fi.selverel.AlienExplorer;

/**
 * Main menu panel with five navigation buttons, a back button, an optional sound toggle and a top
 * toolbar. It is its own click listener.
 */
public final class MenuPanel extends UiContainer implements UiElement,
		SettingsListener {
	private UiComponent current = null;
	private long lastChangeTime;
	private Scene manager;

	TextButton startButton;
	TextButton playButton;
	TextButton levelsButton;
	TextButton shopButton;
	TextButton helpButton;

	private TextButton soundButton;
	private TextButton backButton;
	ColorSwatch toolbar;

	public MenuPanel(Scene manager, int screenWidth, int screenHeight) {
		super(screenWidth, screenHeight);
		this.manager = manager;

		float vertOffset = RenderManager.getHudOffsetPercent();

		startButton = new TextButton(RenderManager.uiAtlas,
				28, 10.0f, vertOffset);
		playButton = new TextButton(RenderManager.uiAtlas,
				29, 30.0f, vertOffset);
		levelsButton = new TextButton(RenderManager.uiAtlas,
				32, 50.0f, vertOffset);

		shopButton = new TextButton(RenderManager.uiAtlas,
				31, 70.0f, vertOffset);
		helpButton = new TextButton(RenderManager.uiAtlas,
				30, 90.0f, vertOffset);

		// The sound icon is drawn at half the atlas size of group 76, and its position is that
		// size converted to screen percent.
		float iconWidth = RenderManager.uiAtlas.getGroupWidth(76) * 0.5f;
		float iconHeight = RenderManager.uiAtlas.getGroupHeight(76) * 0.5f;

		float screenWidthPercent = iconWidth
				/ (float) RenderManager.getScreenWidth() * 100.0f;
		float screenHeightPercent = iconHeight
				/ (float) RenderManager.getScreenHeight() * 100.0f;
		// The sound button exists only when settings exist, so every later use checks it for null.
		if (GameData.gamesClient != null) {
			soundButton = new TextButton(RenderManager.uiAtlas,
					77, screenWidthPercent,
					screenHeightPercent);
		}
		backButton = new TextButton(RenderManager.uiAtlas,
				24, 50.0f, vertOffset);
		if (soundButton != null) {
			soundButton.makeDim();
			soundButton.setVisible(false);
		}
		backButton.setVisible(false);

		// The toolbar sits at the top of the screen: its y is the screen height minus the top bar
		// height.
		toolbar = new ColorSwatch(
				(screenHeight - RenderManager.getTopBarHeight()), screenWidth,
				RenderManager.getTopBarHeight(), 204);

		addChild(backButton);
		addChild(helpButton);
		addChild(shopButton);
		addChild(startButton);
		addChild(playButton);
		addChild(levelsButton);
		if (soundButton != null) {
			addChild(soundButton);
		}

		PowOutEase inOutEase = new PowOutEase(2.0f);

		startButton.setOutBlend(inOutEase);
		helpButton.setOutBlend(inOutEase);
		shopButton.setOutBlend(inOutEase);
		playButton.setOutBlend(inOutEase);
		levelsButton.setOutBlend(inOutEase);
		backButton.setOutBlend(inOutEase);
		toolbar.setOutBlend(inOutEase);

		setListener(this);
	}

	private void refreshSound(boolean startFadeIn) {
		if (soundButton != null) {
			if (startFadeIn) {
				updateSoundIcon();
			} else if (soundButton.isVisible()) {
				soundButton.startFade(0.3f, false);
			}
		}
	}

	/**
	 * Switches the scene to the screen for the given code (1 intro, 2 play, 3 credits, 4 help, 5
	 * menu) or back out with -1. It returns false for an unknown code, or for -1 when no screen is
	 * active.
	 */
	private boolean applyScreenChange(int targetScreen) {
		boolean processed = true;
		// Back (-1) fades the menu buttons in and the back button out. Any other code does the
		// reverse, and this happens even for unknown codes.
		if (targetScreen == -1) {
			setButtonsVisible(false);
		} else {
			setButtonsVisible(true);
		}
		if (targetScreen == 1) {
			Scene scene = this.manager;
			scene.scheduler.start();
			scene.touchHandler.setEnabled(true);
			scene.overlayLayer = null;
			scene.activeScreen = scene.introScreen;
			if (scene.cameraRenderer != null) {
				scene.beginTransition(1, 0);
			} else {
				scene.showScreen();
			}

			FrameTimer.startDeadline();
			if (GameData.screen != null) {
				GameData.screen.end();
			}
		} else if (targetScreen == 2) {
			Scene scene = this.manager;
			StoryCarousel menu = scene.cameraState;
			SaveData save = scene.settings.saveData;
			// The save data and frame count are set only on the first entry. Later entries keep
			// the existing state.
			if (!menu.initialized) {
				menu.saveData = save;
				menu.frameCount = 0;
				menu.initialized = true;
			}
			// A new input processor is attached on every entry. The back path removes it again, so
			// play must not be entered twice without going back in between.
			menu.listener = new com.badlogic.gdx.input.GestureDetector(menu);
			RenderManager.inputs.addProcessor(menu.listener);
			menu.dragged = true;
			scene.overlayLayer = null;
			scene.activeScreen = scene.playScreen;
			scene.activeScreen.setTransition(null);
			if (scene.cameraRenderer != null) {
				scene.beginTransition(1, 0);
			} else {
				scene.showScreen();
			}

			FrameTimer.startDeadline();
			if (GameData.screen != null) {
				GameData.screen.begin();
			}
		} else if (targetScreen == 4) {
			Scene scene = this.manager;
			scene.overlayLayer = scene.touchListener;
			scene.activeScreen = scene.helpScreen;
			scene.activeScreen.setTransition(null);
			if (scene.cameraRenderer != null) {
				scene.beginTransition(-1, 0);
			} else {
				scene.showScreen();
			}
			FrameTimer.startDeadline();
			if (GameData.screen != null) {
				GameData.screen.hide();
			}
		} else if (targetScreen == 3) {
			Scene scene = this.manager;
			ShopScreen hud = scene.hud;
			hud.rewindItem.statusLabel = ShopScreen.skipText();
			hud.rewindItem.layoutText();
			hud.skipItem.statusLabel = ShopScreen.rewindText();
			hud.skipItem.layoutText();
			hud.stage.resetState();
			scene.overlayLayer = scene.hud;
			scene.activeScreen = scene.creditsScreen;
			scene.activeScreen.setTransition(null);
			if (scene.cameraRenderer != null) {
				scene.beginTransition(-1, 0);
			} else {
				scene.showScreen();
			}
			FrameTimer.startDeadline();
			if (GameData.screen != null) {
				GameData.screen.show();
			}
		} else if (targetScreen == 5) {
			Scene scene = this.manager;
			SettingsScreen gameState = scene.gameState;
			int selectedLevel = GameSettings.currentWorld;
			// A level index of -1 is treated as level 1, so the icon index is 51 + 1 - 1 = 51.
			if (selectedLevel == -1) {
				selectedLevel = 1;
			}
			gameState.recalibrateButton.setIcon(RenderManager.uiAtlas,
					51 + selectedLevel - 1);
			if (gameState.gpsButton != null) {
				if (GameData.gamesSignedIn) {
					gameState.gpsButton.setIconIndex(78);
					gameState.gpsButton.setBright(true);
				} else {
					gameState.gpsButton.setIconIndex(76);
					gameState.gpsButton.setBright(true);
				}
			}
			scene.overlayLayer = scene.gameState;
			scene.activeScreen = scene.menuScreen;
			if (scene.cameraRenderer != null) {
				scene.beginTransition(0, -1);
			} else {
				scene.showScreen();
			}
			FrameTimer.startDeadline();
			if (GameData.screen != null) {
				GameData.screen.clear();
			}
		} else if (targetScreen == -1) {

			// This must be checked before activeScreen is cleared below.
			processed = manager.activeScreen != null;

			// Per-screen teardown mirrors what the matching entry branch started: the input
			// processor, the scheduler with touch, or the shop stage.
			if (manager.activeScreen == manager.playScreen) {
				StoryCarousel state = manager.cameraState;
				if (state.listener != null) {
					RenderManager.inputs.removeProcessor(state.listener);
					state.listener = null;
				}
			}
			if (manager.activeScreen == manager.introScreen) {
				Scene scene = this.manager;
				scene.scheduler.stop();
				scene.touchHandler.setEnabled(false);
			}
			if (manager.activeScreen == manager.creditsScreen) {
				manager.hud.stage.dispose();
			}

			if (manager.cameraRenderer != null) {
				// The leaving screen is kept as overlayScreen so it can animate out. Each exit
				// direction is the opposite of the direction it entered with.
				manager.overlayScreen = manager.activeScreen;
				if (manager.activeScreen == manager.playScreen) {
					manager.endTransition(-1, 0);
					processed = true;
				} else if (manager.activeScreen == manager.introScreen) {
					manager.endTransition(-1, 0);
					processed = true;
				} else if (manager.activeScreen == manager.menuScreen) {
					manager.endTransition(0, 1);
					processed = true;
				} else if (manager.activeScreen == manager.creditsScreen) {
					manager.endTransition(1, 0);
					processed = true;
				} else if (manager.activeScreen == manager.helpScreen) {
					manager.endTransition(1, 0);
					processed = true;
				} else if (manager.activeScreen != null) {
					processed = true;
				}
			} else {
				manager.screenManager.startTransition(manager.activeScreen, -1);
			}
			manager.activeScreen = null;
			manager.overlayLayer = null;
			if (manager.cameraRenderer == null) {
				manager.screenManager.prepareTransition(false, true, false);
			}
		} else {
			processed = false;
		}
		// Without a camera renderer the screen manager is refreshed only after entering a screen,
		// because back leaves activeScreen null.
		if (manager.activeScreen != null && manager.cameraRenderer == null) {
			manager.screenManager.deactivateCurrentScreen();
		}
		return processed;
	}

	/**
	 * A true argument means the back state: the menu buttons fade out and the back button fades
	 * in.
	 */
	private void setButtonsVisible(boolean isBack) {
		startButton.startFade(0.3f, isBack == true ? false : true);
		helpButton.startFade(0.3f, isBack == true ? false : true);
		shopButton.startFade(0.3f, isBack == true ? false : true);
		playButton.startFade(0.3f, isBack == true ? false : true);
		levelsButton.startFade(0.3f, isBack == true ? false : true);
		backButton.startFade(0.3f, isBack == true ? true : false);
	}

	public final void showButtons() {
		startButton.startFade(0.5f, true);
		helpButton.startFade(0.5f, true);
		shopButton.startFade(0.5f, true);
		playButton.startFade(0.5f, true);
		levelsButton.startFade(0.5f, true);
		toolbar.startFade(0.5f, true);
	}

	@Override
	public final void setTransition(Tween transition) {
		toolbar.setTransition(transition);
		startButton.setTransition(transition);
		helpButton.setTransition(transition);
		shopButton.setTransition(transition);
		playButton.setTransition(transition);
		levelsButton.setTransition(transition);
	}

	@Override
	public final void onClick(UiComponent component) {
		// Repeated clicks on the same component are ignored for 5000 ms. A click on a different
		// component always goes through and restarts the timer.
		if (component != current
				|| System.currentTimeMillis() - lastChangeTime >= 5000) {
			lastChangeTime = System.currentTimeMillis();
			current = component;

			if (component == playButton) {
				this.applyScreenChange(1);
			} else if (component == startButton) {
				this.applyScreenChange(2);
			} else if (component == helpButton) {
				this.applyScreenChange(4);
			} else if (component == shopButton) {
				this.applyScreenChange(3);
			} else if (component == levelsButton) {
				this.applyScreenChange(5);
			} else if (component == backButton) {
				Tween oldTween = backButton.getTransition();
				// only go back once the previous transition has stopped
				if (oldTween == null || oldTween.isStopped()) {
					this.applyScreenChange(-1);
				}
			} else if (component == soundButton) {
				if (soundButton != null) {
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
	 * The sound button is visible only while GameData.gamesSignedIn is true.
	 */
	public final void updateSoundIcon() {
		if (soundButton != null) {
			if (GameData.gamesSignedIn) {
				soundButton.startFade(0.3f, true);
			} else {
				soundButton.startFade(0.3f, false);
			}
		}
	}

	/**
	 * The toolbar is not a child, so it is drawn here before the children.
	 */
	@Override
	public final void overshoot() {
		toolbar.overshoot();
		super.overshoot();
	}

	public final void goBack() {
		this.onClick(backButton);
	}
}
