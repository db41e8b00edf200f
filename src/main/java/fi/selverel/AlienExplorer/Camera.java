package fi.selverel.AlienExplorer;

import java.util.Random;

public final class Camera {

	/**
	 * The speed to which camera is centered to the player
	 * 0 turns the camera into a non-moving object
	 * 100 makes it follow all moves tightly
	 */
	private float smoothing;
	/**
	 * Camera modes:
	 * 0 - default mode
	 * 1 - dialogue mode
	 */
	public int mode;
	
	private LevelScreen listener;
	
	/**
	 * A 0 to 1f maximum brightness for a target object
	 */
	public float brightness = 0f;

	/**
	 * Current fade time in seconds
	 */
	public float fadeTime = 0f;

	/**
	 * Current phase
	 * 
	 * 0: Not in use
	 * 1: Showing the target object
	 * 2: Fading in target
	 * 3: Fading out target
	 * 4: Target visible
	 * 5: Target fading
	 * 6: Showing player
	 * 7: Fading in player
	 * 8: Fading out player
	 */
	int phase;
	
	/**
	 * How long to wait after hiding the label? (In milliseconds)
	 */
	int hideDelay;
	
	/**
	 * How long to show the label?
	 */
	int showTime;
	
	/**
	 * Time for phases
	 */
	float timer;
	
	/**
	 * Center point for dialog
	 */
	float anchorX, anchorY;
	
	/**
	 * Moving threshold offset for dialog
	 */
	float arrivalThreshold;
	
	/**
	 * Has dialogue input
	 */
	boolean hasInput;
	
	/**
	 * Fade of all objects
	 * 0: Not visible
	 * 255: Fully visible
	 */
	public float alpha;
	
	/**
	 * Fading controls
	 */
	float fade;
	int fadeTarget;
	int fadeSpeed;

	/**
	 * Camera coordinates
	 */
	private float inputX, inputY;
	private float viewWidth, viewHeight;
	private float baseX, baseY;

	public float centerX;
	public float centerY;
	
	float scaleX; // Screen width / level width
	float scaleY; // Screen height / level height
	
	private float shakeStrength;
	private boolean shaking;
	private long shakeStartTime; // When shake started
	private long lastShakeTime;
	private int shakeDuration; // How long to shake? (ms)
	private float shakeX, shakeY;

	private float dampingFactor;
	
	private Random random;
	
	public float distance;

	private int screenHeight;
	
	private final float minScale = 1f;
	private final float minStep = 0.25f;
	
	LevelMap level;

	/**
	 * Starts with full 100% smoothing and no damping.
	 */
	public Camera(LevelScreen listener) {
		this.listener = listener;
		
		random = new Random();
		resetState();
		setSmoothing(100, 0);
	}
	
	private final void resetState() {
		shaking = false;
		distance = 0;
		shakeX = shakeY = 0f;
		lastShakeTime = 0;
		mode = 0;
		fadeTarget = 0;
		fade = alpha = 0f;
	}
	
	/**
	 * Set the camera to new position
	 * 
	 * @param smoothingPct Smoothing factor in percents (0-100%)
	 *        0% turns it into a non-moving object
	 *        100% makes it follow all moves tightly
	 * @param smoothingDamping Smoothing damping (0-100%)
	 *        0% is same as 100%
	 */
	public final void setSmoothing(int smoothingPct, int smoothingDamping) {
		// 100% maps to 0.004 per time unit of delta. moveToward closes that fraction of the
		// remaining distance scaled by delta, so with delta 16 it closes about 6.4% per frame.
		smoothing = (smoothingPct * 0.004f) / 100f;
		arrivalThreshold = 0.6f;
		if (smoothingDamping == 0) {
			dampingFactor = 1f;
		} else {
			// Example: a damping value of 50 halves the distance term in dialog mode. Passing 0
			// keeps the full distance.
			dampingFactor = (float)smoothingDamping / 100f;
		}
	}

	/**
	 * Set camera layout
	 * 
	 * @param player Player object
	 * @param scaleX Viewport scaling in x direction
	 * @param scaleY Viewport scaling y direction
	 * @param baseWidth Viewport width before scaling
	 * @param baseHeight Viewport height before scaling
	 */
	public final void setViewport(Enemy player,
			float scaleX, float scaleY,
			int baseWidth, int baseHeight) {
		
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		screenHeight = baseHeight;
		// The view size is in level units: the screen size divided by the scale.
		viewWidth = baseWidth / scaleX;
		viewHeight = baseHeight / scaleY;
		
		resetState();
		baseX = player.drawX - (viewWidth / 2f);
		baseY = player.drawY - (viewHeight / 2f);
	}

	/**
	 * Centers this camera on to given position immediately
	 * 
	 * @param x
	 * @param y
	 */
	public final void centerOn(float x, float y) {
		// If the view is larger than the level, maxX becomes negative and the clamp pins baseX to
		// that negative value.
		final float maxX = level.width - viewWidth;
		final float maxY = level.height - viewHeight;
		final float halfX = viewWidth / 2f;
		final float halfY = viewHeight / 2f;
		
		baseX = x - halfX;
		baseY = y - halfY;

		// Reached map limits?
		if (baseX < 0f) {
			baseX = 0f;
		} else
			if (baseX > maxX) {
				baseX = maxX;
			}
			
		if (baseY < 0f) {
			baseY = 0f;
		} else
			if (baseY > maxY) {
				baseY = maxY;
			}

		distance = 0f;
		centerX = baseX + halfX;
		centerY = baseY + halfY;
	}

	/**
	 * Activate shaking
	 * 
	 * @param shakeDuration
	 * @param shakeStrength 0 (no shaking) to 8f (maximum shaking)
	 */
	public final void shake(int shakeDuration, float shakeStrength) {
		if (!shaking) {
			this.shakeStrength = shakeStrength;
			this.shakeDuration = shakeDuration;
		} else {
			this.shakeStrength += shakeStrength;
			if (this.shakeStrength > 8f) {
				this.shakeStrength = 8f;
			}
			// Copy highest possible shake time
			if (shakeDuration > this.shakeDuration) {
				this.shakeDuration = shakeDuration;
			}
		}

		shaking = true;
		shakeStartTime = GameData.levelTime;
	}

	/**
	 * Shake camera according to target distance from center of the screen
	 * @param shakeDuration Maximum shake duration
	 * @param shakeStrength Maximum shake strength
	 * @param x Target X coordinate
	 * @param y Target Y coordinate
	 */
	public final void shakeByDistance(int shakeDuration, float shakeStrength, float x, float y) {
		// Strength falls linearly with the approximate distance from the view center and reaches
		// zero at 10 units. Beyond that there is no shake.
		float scale = 1f - Util.approxLength(x - (baseX + (viewWidth / 2f)),
				y - (baseY + (viewHeight / 2f))) / 10f;

		if (scale > 0f) {
			shake(shakeDuration, scale * shakeStrength);
		}
	}
	
	/**
	 * Update camera according to player's movements
	 * You should always call this method after moving the player
	 * 
	 * @param delta
	 * @param player Player object
	 */
	public final void update(float delta, Enemy player) {
		/*
		 * Shaking
		 */
		if (shaking) {
			if (GameData.levelTime - shakeStartTime < shakeDuration) {
				if (GameData.levelTime - lastShakeTime >= 10) {
					shakeX = (random.nextFloat() - 0.5f) * shakeStrength;
					shakeY = (random.nextFloat() - 0.5f) * shakeStrength;
					shakeStrength *= 0.8f;
					lastShakeTime = GameData.levelTime;
				}
			} else {
				shaking = false;
				shakeX = shakeY = 0f;
			}
		}

		/*
		 * Polling camera center coordinates to player's location
		 * This sets camera center to 50% of it's dimensions
		 */
		if (mode == 0) { // Normal mode
			moveToward(delta, player.drawX, player.drawY);
		} else {
			if (mode == 1) { // Show NPC
				if (phase == 1) { // Show object
					moveToward(delta, anchorX, anchorY); // Target object?
					
					brightness += ((delta / 1000f) * 0.3f) * 4f;
					
					fadeTime += delta / 1000f;
					if (fadeTime > 0.25f) {
						fadeTime = 0.25f;
					}
					// This overwrites the increment made above. The brightness actually used is
					// eased over 0.25 s up to 0.3.
					brightness = Util.easeOutPower(fadeTime / 0.25f, 1f) * 0.3f;

					if (distance <= arrivalThreshold) { // Reached object?
						brightness = 0.3f;
						distance = 0f;
						phase = 4; // Start showing object
						timer = showTime;
					}
				} else

				// Show the NPC
				if (phase == 4) {
					moveToward(delta,anchorX, anchorY); // Target object?

					timer -= delta;
					if (timer <= 0) {
						releaseCells();
						phase = 5;
						timer = hideDelay;
					}
				} else

				// Show player
				if (phase == 5) {
					if (hasInput) { // See user input?
						moveToward(delta,inputX, inputY); // Keep viewing input
					} else {
						moveToward(delta,anchorX, anchorY); // Viewing NPC
					}
					timer -= delta;
					if (timer <= 0) { // Show player?
						phase = 6;
						// releaseOneCell can change mode or phase, so the labels fade only if
						// phase is still 6.
						releaseOneCell();
						if (phase == 6) {
							listener.fadeOutLabels();
						}
					}
				} else

				// Move back to player
				if (phase == 6) {

					moveToward(delta, player.drawX, player.drawY); // Target player?

					fadeTime -= delta / 1000f;
					if (fadeTime < 0f) {
						fadeTime = 0f;
					}
					brightness = Util.square(fadeTime / 0.25f) * 0.3f;
					
					if (distance <= 1f) {
						mode = 0; // Move to mode 0
						brightness = 0f;
					}
				}
			} else
				if (phase == 2) { // Fade in
					// The timer runs as 0 to 255 at twice delta. With delta in ms that is about
					// 128 ms for a full fade.
					timer += delta * 2;
					if (timer >= 255) {
						brightness = 1f;
						timer = 255f;
						phase = 3;
						
						centerOn(anchorX, anchorY); // Target object?
					} else {
						brightness = (timer / 255f);
					}
				} else
					
					// Fade out
					if (phase == 3) {
						timer -= delta * 2f;
						if (timer <= 0) {
							brightness = 0.3f;
							phase = 4;
							timer = showTime;
						} else {
							brightness = 0.3f + (timer / 255f) * 0.7f;
						}
					} else

				// Show the NPC
				if (phase == 4) {
					timer -= delta;
					if (timer <= 0) {
						releaseCells();
						phase = 5;
						timer = hideDelay;
					}
				} else

				// Show player
				if (phase == 5) {
					if (hasInput) { // See user input?
						moveToward(delta,inputX, inputY); // Keep viewing input
					}
					timer -= delta;
					if (timer <= 0) { // Show player?
						phase = 7;
						timer = 0;
						releaseOneCell();
						// If the player is already in view, the fade-in is skipped. Starting the
						// fade-out at 76.5 matches the 0.3 brightness level.
						if (overlaps(player.drawX, player.drawY, 0, 0)) {
							phase = 8;
							timer = 255f * 0.3f;
							listener.fadeOutLabels();
						}
					}
				} else

				// Fade in (player)
				if (phase == 7) {
					timer += delta * 2f;
					if (timer >= 255) {
						brightness = 1f;
						timer = 255f;
						phase = 8;
						
						centerOn(player.drawX, player.drawY);
						listener.fadeOutLabels();
					} else {
						brightness = 0.3f + (timer / 255f) * 0.7f;
					}
				} else
					
				// Fade out (player)
				if (phase == 8) {
					
					timer -= delta * 2f;
					if (timer <= 0) {
						brightness = 0f;
						mode = 0; // Turn camera to normal mode
					} else {
						brightness = (timer / 255f);
					}
				}
				
			// Highlights are cleared on the frame the dialog ends.
			if (mode == 0) {
				level.resetSpriteHighlights();
			}
		}
		
		/*
		 * Fade in/out
		 */
		if (fade != fadeTarget) {
			
			float fadeChunk;
			if (fadeSpeed == 0) {
				// With fadeSpeed 0 the default is 0.2 alpha per unit of delta, which is 200 per
				// second when delta is in ms.
				fadeChunk = 0.20f * delta;
			} else {
				fadeChunk = (fadeSpeed * delta) / 1000f;
			}
			
			// Fade in
			if (fade < fadeTarget) {
				fade += fadeChunk;
				if (fade > fadeTarget) { // Fade complete?
					fade = fadeTarget;
				}
			} else {
				fade -= fadeChunk;
				if (fade < fadeTarget) { // Fade complete?
					fade = fadeTarget;
				}
			}
		}
	}
	
	private final void moveToward(float delta, float x, float y) {
		float halfX = viewWidth / 2f;
		float halfY = viewHeight / 2f;

		float distX = x - halfX - baseX;
		baseX += computeDelta(distX, smoothing) * delta;

		float distY = y - halfY - baseY;
		baseY += computeDelta(distY, smoothing) * delta;

		// distance is the larger of the two axis gaps measured before this step moves the camera.
		// It is what the phase arrival checks read.
		distance = Util.abs(distX);
		if (Util.abs(distY) > distance) {
			distance = Util.abs(distY);
		}

		centerX = baseX + halfX;
		centerY = baseY + halfY;
	}
	
	private final float computeDelta(float distance, float smoo) {
		if (mode != 0) { // Dialog mode
			// In dialog mode a constant push of (1-dampingFactor)*10 is added toward the target.
			// Example: at 50% damping a 20 unit gap becomes 10+5=15 before smoothing.
			final float damp = (1f - dampingFactor) * 10f;
			float sign = 0f;
			if (distance > 0) {
				sign = 1f;
			} else if (distance < 0) {
				sign = -1f;
			}
			distance *= dampingFactor;
			distance += sign * damp;
		}
		return smoo * distance;
	}
	
	public final int getAlpha() {
		// The total can exceed 255 and is capped there. No lower bound is applied.
		int endAlpha = (int)(alpha + fade);
		if (endAlpha > 255) endAlpha = 255;
		return endAlpha;
	}
	
	/**
	 * Releases delayed trigger cells up to the first marker
	 */
	private final void releaseCells() {
		int tempMode = mode;
		mode = 0;
		int released = 0;
		for (int i = 0, len = level.pendingCount; i < len && !level.pendingTriggers[i].isMarker(); i++) {
			level.applyTrigger(level.pendingTriggers[i], 0, true);
			released++;
		}
		level.popTriggers(released);
		mode = tempMode;
	}

	/**
	 * Releases a single trigger
	 */
	private final void releaseOneCell() {
		// Ignore triggers here?
		int tempMode = mode;
		mode = 0;
		if (level.pendingCount > 0 && level.pendingTriggers[0].isMarker()) {
			level.applyTrigger(level.pendingTriggers[0], 0, true);
			level.popTriggers(1);
		}
		if (mode == 0) {
			mode = tempMode;
		}
	}
	
	public final boolean overlaps(float spriteX, float spriteY, int offsetX, int offsetY) {
		float cameraWidth  = baseX + viewWidth;
		float cameraHeight = baseY + viewHeight;
		
		return !(spriteX < baseX - offsetX ||
				spriteX > cameraWidth + offsetX ||
				spriteY < baseY - offsetY ||
				spriteY > cameraHeight + offsetY
				);
	}
	
	/**
	 * With pending input in phase 5, the remaining wait is cut to at most 700. In every other case
	 * the dialog is reset.
	 */
	public final void hurryCutscene() {
		if (!hasInput) {
			reset();
		} else {
			if (phase == 5) {
				if (timer > 700) {
					timer = 700;
				}
			} else {
				reset();
			}
		}
	}

	/**
	 * Applies all non-permanent pending triggers with mode forced to 0, then empties the queue.
	 * The next phase is chosen by the mode the dialog had before, and the timer is kept.
	 */
	public final void reset() {
		int tempMode = mode;
		float tempTimer = timer;
		
		// Disable dialog mode
		mode = 0;

		// Reset state of the triggers
		int oldCount = level.pendingCount;
		for (int i = 0; i < oldCount; i++) {
			// Permanent trigger?
			if (!level.pendingTriggers[i].flagP) {
				level.applyTrigger(level.pendingTriggers[i], 0, true);
			}
			level.fx.state = 0;
		}
		level.pendingCount = 0;
		
		mode = tempMode;
		timer = tempTimer;
		
		if (mode == 1) {
			phase = 6;
		} else {
			phase = 7;
		}
		
		level.resetSpriteHighlights();
	}
	
	/**
	 * Converts X-coordinate to screen coordinate
	 * 
	 * @param x
	 * @return X-coordinate on the screen
	 */
	public final int toScreenX(float x) {
		// Uses the shaken position, so drawn objects jitter with the camera.
		return (int)((x - getX()) * scaleX);
	}
	
	/**
	 * Converts Y-coordinate to camera coordinate
	 * @param y
	 * @return Y-coordinate on the screen
	 */
	public final int toScreenY(float y) {
		// 0 Is at the top of the screen
		return (int)(screenHeight - ((y - getY() ) * scaleY));
	}

	public final float getX() {
		return baseX + shakeX;
	}

	public final float getY() {
		return baseY + shakeY;
	}

	public final void setInput(float x, float y) {
		inputX = x;
		inputY = y;
		hasInput = true;
	}
}
