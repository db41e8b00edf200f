/*
 * Builds the settings overlay and serves as its own listener, so every click and slider change
 * comes back to onClick() or onValueChanged(). The constructor lays out the bottom icon row
 * according to which optional features exist, a vibrator and a games client. It then creates the
 * widgets and adds them as children. Each toggle flips a flag in GameSettings or Vibration,
 * refreshes its label or icon, and sets settingsChanged. Every update() reads the scaled tilt,
 * clamps it to plus or minus 45, and moves the dot inside the ring image as a live preview.
 */
package fi.selverel.AlienExplorer;

import com.badlogic.gdx.graphics.Color;

// Settings overlay with tilt controls, sensitivity, calibration and audio options
// Place Settings scene and handle all interaction logic
public final class SettingsScreen extends UiContainer implements UiElement, SettingsListener {

	private int state;
	private ColorSwatch overlay = null;

	private MusicPlayer controller;

	FadeLabel sensitivityLabel, vibrationLabel;
	ValueSlider sensitivitySlider, vibrationSlider;
	TextButton recalibrateButton;
	TextButton gpsButton;

	private TextButton invertXButton, invertYButton, swapXYButton, soundButton, musicButton, vibrateButton, hideVirtualButton;
	
	private TextureWidget ringImage, dotImage;
	private float tiltY, tiltX, offsetX, offsetY;
	private int ringWidth, ringHeight, marginX, marginY, inset;
	/**
	 * Last dot position sent to dotImage, compared against in updateDot().
	 */
	private int lastOffsetX, lastOffsetY;

	public SettingsScreen(MusicPlayer player, int width, int height) {
		super(width, height);

		state = 0;
		controller = player;

		float margin = 40f;
		float sliderPos = 46f;
		
		// Without a vibrator, the sensitivity label and slider sit 10% lower.
		if(!GameSettings.vibratorAvailable) {
			margin = 50f;
			sliderPos = 56f;
		}

		// The stored sensitivity is shown as a whole percent, so 0.75 becomes 75%.
		sensitivityLabel = new FadeLabel("Tilt sensitivity " + (int) (GameSettings.tiltSensitivity * 100f) + "%", 0, RenderManager.fontLarge, 50f, margin);
		sensitivitySlider = new ValueSlider(sliderPos, 30, 250, 10);
		sensitivitySlider.setIndexFromValue((int) (GameSettings.tiltSensitivity * 100f));
		recalibrateButton = RenderManager.calibrateButton;

		Color mutedColor = GameSettings.mutedColor;
		invertXButton = new TextButton("", mutedColor, 60f, 24f);
		invertXButton.disableAutoPosition();
		invertYButton = new TextButton("", mutedColor, 60f, 24f);
		invertYButton.disableAutoPosition();
		swapXYButton = new TextButton("", mutedColor, 60f, 24f);
		swapXYButton.disableAutoPosition();

		float[] positions = new float[4];
		// Sound and music always take a slot, and a vibrator and a games client add one each. The
		// slots sit symmetrically around 50: 40/60 for two, 30/50/70 for three, and 20/40/60/80
		// for four.
		int bottomCount = 2;
		// Index of the slot for gpsButton. It moves up one when vibrateButton takes slot 2.
		int align = 2;
		if(GameSettings.vibratorAvailable) bottomCount++;
		if(GameData.gamesClient != null) bottomCount++;
		if(bottomCount == 2) {
			positions[0] = 40f;
			positions[1] = 60f;
		} else if(bottomCount == 3) {
			positions[0] = 30f;
			positions[1] = 50f;
			positions[2] = 70f;
		} else {
			positions[0] = 20f;
			positions[1] = 40f;
			positions[2] = 60f;
			positions[3] = 80f;
		}

		soundButton = new TextButton(RenderManager.uiAtlas, 19, positions[0], 80f);
		musicButton = new TextButton(RenderManager.uiAtlas, 21, positions[1], 80f);

		if(GameSettings.vibratorAvailable) {
			vibrateButton = new TextButton(RenderManager.uiAtlas, 23, positions[2], 80f);
			// With both a vibrator and a games client, bottomCount is 4 and vibrate takes slot 2
			// at 60. align then becomes 3, so gpsButton sits at 80.
			align++;
		}
		
		// The icon shows whether Play Games is already signed in.
		int settingsButtonOn = 76;
		if (GameData.gamesSignedIn) settingsButtonOn = 78;
		if (GameData.gamesClient != null) {
			gpsButton = new TextButton(RenderManager.uiAtlas, settingsButtonOn, positions[align], 80f);
			gpsButton.makeDim();
		}

		// Icons come in pairs: the even index (18, 20, 22) shows the feature on and the odd one
		// shows it off. onClick() uses the same pairing.
		if(GameSettings.soundsOn) {
			soundButton.setIconIndex(18);
		} else {
			soundButton.setIconIndex(19);
		}
		if(GameSettings.musicOn) {
			musicButton.setIconIndex(20);
		} else {
			musicButton.setIconIndex(21);
		}
		if(GameSettings.vibratorAvailable) {
			if(Vibration.isEnabled()) vibrateButton.setIconIndex(22);
			else vibrateButton.setIconIndex(23);

			vibrationLabel = new FadeLabel(Vibration.describe(), 0, RenderManager.fontLarge, 50f, 60f);
			vibrationSlider = new ValueSlider(66f, 40, 120, 4);
			vibrationSlider.setIndexFromValue(Vibration.getStrength());
		}

		// Each label reads one bit of controlFlags: 1 for invert X, 2 for invert Y, and 4 for
		// swap.
		refreshInvertXLabel();
		refreshInvertYLabel();
		refreshSwapLabel();

		// Every ring measurement is scaled on the Y axis, which keeps the ring square in pixels.
		ringWidth = RenderManager.scaleYInt(85);
		ringHeight = RenderManager.scaleYInt(85);
		marginX = RenderManager.scaleYInt(30);
		marginY = RenderManager.scaleYInt(30);
		inset = RenderManager.scaleYInt(10);

		int gapX = RenderManager.scaleYInt(20);
		int gapY = RenderManager.scaleYInt(30);
		ringImage = RenderManager.crosshairSprite;
		dotImage = RenderManager.dotSprite;

		// Some of these children can be null: gpsButton without GameData.gamesClient, and vibrateButton,
		// vibrationLabel and vibrationSlider without a vibrator.
		addChild(gpsButton);
		addChild(soundButton);
		addChild(musicButton);
		addChild(vibrateButton);
		addChild(recalibrateButton);
		addChild(invertXButton);
		addChild(invertYButton);
		addChild(swapXYButton);
		addChild(sensitivityLabel);
		addChild(sensitivitySlider);
		addChild(ringImage);
		addChild(dotImage);
		addChild(vibrationLabel);
		addChild(vibrationSlider);
		if(hideVirtualButton != null) addChild(hideVirtualButton);

		setListener(this);

		tiltY = 0f;
		tiltX = 0f;
		offsetX = 0f;
		offsetY = 0f;

		// The three toggles stack in a column to the right of the ring, gapY apart, starting at
		// marginY.
		invertXButton.setPosition(marginX + ringWidth + gapX, marginY + gapY * 0);
		invertYButton.setPosition(marginX + ringWidth + gapX, marginY + gapY * 1);
		swapXYButton.setPosition(marginX + ringWidth + gapX, marginY + gapY * 2);

		ringImage.setPosition(marginX, marginY);
		// updateDot() reads the ring and margin fields set above, so it has to run after them.
		updateDot();

		// A value of 0 in calibrated is treated as a first visit to this screen. It is set to 1 and
		// saved at once.
		if(GameSettings.calibrated == 0) {
			GameSettings.calibrated = 1;
			Prefs.save();
		}
	}

	private void refreshInvertXLabel() {
		String prefix = "{";
		// A leading } marks the bit as set and { marks it as clear.
		if((GameSettings.controlFlags & 1) == 1) {
			prefix = "}";
		}
		invertXButton.setText(prefix + " Invert X");
	}
	
	private void refreshInvertYLabel() {
		String prefix = "{";
		if((GameSettings.controlFlags & 2) == 2) {
			prefix = "}";
		}
		invertYButton.setText(prefix + " Invert Y");
	}
	
	private void refreshSwapLabel() {
		String prefix = "{";
		if((GameSettings.controlFlags & 4) == 4) {
			prefix = "}";
		}
		swapXYButton.setText(prefix + " Swap X/Y");
	}
	
	/**
	 * Maps tilt in -45..45 onto the ring. With ringWidth 85, marginX 30 and inset 10, tiltX 0
	 * gives 0 + 30 + 42 - 10 = 62, and tiltX 45 gives -42 + 62 = 20. X is negated, so positive
	 * tilt moves the dot toward smaller x, while Y is not negated.
	 */
	private void updateDot() {
		int dotX = -(int) ((tiltX / 45f) * (ringWidth / 2)) + marginX + ringWidth / 2 - inset;
		int dotY = (int) ((tiltY / 45f) * (ringHeight / 2)) + marginY + ringHeight / 2 - inset;

		// Only a changed position is pushed to dotImage and recorded.
		if(dotX != lastOffsetX || dotY != lastOffsetY) {
			dotImage.setPosition(dotX, dotY);
			lastOffsetX = dotX;
			lastOffsetY = dotY;
			FrameTimer.startDeadline();
		}
	}

	@Override
	public void render() {
		if(overlay != null) overlay.draw(screenHeight);
		super.render();
	}

	@Override
	public void onClick(UiComponent button) {
		if(button == recalibrateButton) {
			GameSettings.calibrated = 1;
			
			// The offset stores the negated current raw tilt, so a raw X of 12 gives tiltOffsetX
			// -12. The screen then saves, refreshes the direction and redraws the dot.
			GameSettings.tiltOffsetX = -GameSettings.getRawTiltX();
			GameSettings.tiltOffsetY = -GameSettings.getRawTiltY();

			Prefs.save();
			GameSettings.updateDirection();
			updateDot();

			if(GameData.analytics != null) GameData.analytics.calibrated(GameSettings.tiltOffsetX, GameSettings.tiltOffsetY);
		} else if(button == gpsButton && gpsButton != null && GameData.gamesClient != null) {
			// If it's already active, we need to disable
			if(GameData.gamesSignedIn) {
				Prefs.putBoolean("gpsautoconnect", false);
				if(GameData.gamesClient != null) GameData.gamesClient.signOut();
			} else {
				// Signing in only dims and fades the button; its icon is not changed here.
				gpsButton.setBright(false);
				gpsButton.startFade(0.3f, true);
				GameData.gamesClient.signIn();
			}
		} else if(button == invertXButton) {
			if((GameSettings.controlFlags & 1) == 1) {
				// Each toggle clears its bit with & ~mask or sets it with | mask. It then
				// refreshes its label, calls updateDirection() and marks settings as changed.
				GameSettings.controlFlags = GameSettings.controlFlags & ~1;
			} else {
				GameSettings.controlFlags = GameSettings.controlFlags | 1;
			}
			refreshInvertXLabel();
			GameSettings.updateDirection();
			GameSettings.settingsChanged = true;
		} else if(button == invertYButton) {
			if((GameSettings.controlFlags & 2) == 2) {
				GameSettings.controlFlags = GameSettings.controlFlags & ~2;
			} else {
				GameSettings.controlFlags = GameSettings.controlFlags | 2;
			}
			refreshInvertYLabel();
			GameSettings.updateDirection();
			GameSettings.settingsChanged = true;
		} else if(button == swapXYButton) {
			if((GameSettings.controlFlags & 4) == 4) {
				GameSettings.controlFlags = GameSettings.controlFlags & ~4;
			} else {
				GameSettings.controlFlags = GameSettings.controlFlags | 4;
			}
			refreshSwapLabel();
			GameSettings.updateDirection();
			GameSettings.settingsChanged = true;
		} else if(button == hideVirtualButton) {
			if(GameSettings.hideVirtualButtons) {
				GameSettings.hideVirtualButtons = false;
			} else {
				GameSettings.hideVirtualButtons = true;
			}
			String prefix = "{";
			if(GameSettings.hideVirtualButtons) {
				prefix = "}";
			}
			hideVirtualButton.setText(prefix + " Hide virtual buttons in game");
			GameSettings.settingsChanged = true;
		} else if(button == soundButton) {
			if(GameSettings.soundsOn) {
				GameSettings.soundsOn = false;
				soundButton.setIconIndex(19);
				SoundEffectManager.stop(true);
			} else {
				GameSettings.soundsOn = true;
				soundButton.setIconIndex(18);
				SoundEffectManager.start();
			}
			GameSettings.settingsChanged = true;
		} else if(button == musicButton) {
			if(GameSettings.musicOn) {
				GameSettings.musicOn = false;
				musicButton.setIconIndex(21);
				// Turning music off requests silence before stopping the player. Turning it on
				// first makes sure the player thread exists, then requests playback.
				controller.requestSilence();
				controller.stop();
			} else {
				GameSettings.musicOn = true;
				musicButton.setIconIndex(20);
				controller.ensureThread();
				controller.requestPlay();
			}
			GameSettings.settingsChanged = true;
		} else if(button == vibrateButton) {
			if(Vibration.isEnabled()) {
				Vibration.disable();
				vibrateButton.setIconIndex(23);
			} else {
				Vibration.enable();
				// Enabling vibration plays a soft vibration at once.
				Vibration.vibrateSoft();
				vibrateButton.setIconIndex(22);
			}
			GameSettings.settingsChanged = true;
		}
	}

	@Override
	public void onValueChanged(UiComponent slider, int value, boolean complete) {
		if(slider == sensitivitySlider) {
			sensitivityLabel.setText("Sensitivity " + value + "%");
			// The slider value is a whole percent, so 80 stores a tiltSensitivity of 0.8.
			GameSettings.tiltSensitivity = (float) value / 100f;
			GameSettings.settingsChanged = true;
			GameSettings.updateDirection();
			updateDot();
			// Analytics receives only the completed value, not each intermediate one.
			if(complete) {
				if(GameData.analytics != null) GameData.analytics.sensitivityChanged(value);
			}
		} else if(slider == vibrationSlider) {
			// Strength is set before the label is rebuilt, so describe() is called after the
			// change.
			Vibration.setStrength(value);
			vibrationLabel.setText(Vibration.describe());
			GameSettings.settingsChanged = true;
		}
	}

	@Override
	public void update() {
		super.update();

		tiltX = GameSettings.getScaledTiltX();
		tiltY = GameSettings.getScaledTiltY();
		// The clamp keeps the dot within the ring, since updateDot() maps exactly 45 to half the
		// ring size. A tilt of 60 is drawn as 45.
		if(tiltX < -45f) {
			tiltX = -45f;
		} else if(tiltX > 45f) {
			tiltX = 45f;
		}
		if(tiltY < -45f) {
			tiltY = -45f;
		} else if(tiltY > 45f) {
			tiltY = 45f;
		}

		updateDot();
		FrameTimer.startDeadline();
	}
}
