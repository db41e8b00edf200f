/*
 * Drives vertical scrolling from a libGDX GestureDetector. A gesture counts only if touch-down
 * lands in the minIndex to maxIndex band. Pan then moves position by the negated deltaY, and fling
 * sets a velocity. While needsUpdate is set, updateMotion runs each frame: it applies friction
 * inside 0 to maxPosition and springs the position back when it is out of bounds. resetState
 * creates the detector, and the pointer methods do nothing until it has run. dispose unregisters
 * and drops the detector.
 */
package fi.selverel.AlienExplorer;

public class ScrollController implements com.badlogic.gdx.input.GestureDetector.GestureListener {
	private float velocity;
	protected boolean touched;
	protected boolean wasDragged;
	public float position;
	/**
	 * True only when the maximum position is above 0.
	 */
	protected boolean hasRange;
	protected float maxPosition;
	/**
	 * Vertical band, in touch coordinates, in which touchDown accepts a gesture; the lower bound
	 * is inclusive and the upper exclusive.
	 */
	protected int minIndex;
	protected int maxIndex;
	/**
	 * While true, updateMotion keeps animating the position.
	 */
	protected boolean needsUpdate = false;
	/**
	 * Set by touchDown inside the band; pan and pointerDragged ignore the gesture when it is
	 * false.
	 */
	protected boolean inside = false;
	private boolean autoRegister = false;
	public TapListener listener = null;
	protected com.badlogic.gdx.input.GestureDetector inputHandler = null;

	/**
	 * Default constructor: auto-register disabled.
	 */
	public ScrollController() {
		this(false);
	}

	/**
	 * Constructor allowing auto-register for input processing.
	 */
	public ScrollController(boolean autoRegister) {
		this.autoRegister = autoRegister;
	}

	/**
	 * Calculate how far out of bounds the scroll position is.
	 */
	private float overshoot() {
		float over = 0.0F;
		if (position < 0.0F) {
			over = -position;
		} else if (position > maxPosition) {
			over = position - maxPosition;
		}
		return over;
	}

	/**
	 * Check if scrolling has reached out-of-bound limits.
	 */
	private boolean isOutOfBounds() {
		return position < 0.0F || position > maxPosition;
	}

	/**
	 * Override to handle hit detection on scroll items.
	 */
	protected int findIndex(int x, int y) {
		return -1;
	}

	/**
	 * Define controller range with automatic update.
	 */
	public final void setBounds(float max, float min, float maxIdx) {
		setBounds(max, min, maxIdx, false);
	}

	/**
	 * Define controller range with optional deferred bounds update.
	 */
	public final void setBounds(float max, float min, float maxIdx,
			boolean deferUpdate) {
		maxPosition = max;
		// Both index bounds are truncated to int.
		minIndex = (int) min;
		maxIndex = (int) maxIdx;
		if (max > 0.0F) {
			hasRange = true;
		} else {
			hasRange = false;
		}
		// Deferring leaves an out-of-range position for updateMotion to spring back; otherwise it
		// is clamped at once and velocity is cleared.
		if (deferUpdate) {
			needsUpdate = true;
		} else {
			setPosition(position);
		}
	}

	@Override
	public final boolean touchDown(float x, float y, int pointer, int button) {
		boolean result = true;
		needsUpdate = false;
		velocity = 0.0F;
		// Outside the band the detector is cancelled, so it sends no further events for this
		// touch.
		if (y >= minIndex && y < maxIndex) {
			inside = true;
		} else {
			inside = false;
			inputHandler.cancel();
			result = false;
		}
		return result;
	}

	@Override
	public final boolean tap(float x, float y, int count, int button) {
		// The base findIndex returns -1, so unless a subclass overrides it, taps only reach the
		// listener.
		int index = findIndex((int) x, (int) y);
		boolean result;
		if (index >= 0) {
			Vibration.vibrateHit();
			SoundEffectManager.play(49);
			onIndexHit(index);
			result = true;
		} else {
			if (listener != null) {
				listener.onTap(x, y);
			}
			result = false;
		}
		return result;
	}

	@Override
	public final boolean fling(float pointerX, float pointerIndex, int count) {
		boolean result = true;
		if (onTouchDown(pointerX, pointerIndex, count)) {
			needsUpdate = true;
			// The vertical fling argument is negated, matching pan's subtraction of deltaY.
			velocity = -pointerIndex;
			inside = false;
		} else {
			result = false;
		}
		return result;
	}

	@Override
	public boolean pan(float x, float y, float deltaX, float deltaY) {
		if (!inside) {
			inputHandler.cancel();
		} else {
			position -= deltaY;
		}
		return true;
	}

	/**
	 * Initialize controller state and integrate with input processor.
	 */
	public void resetState() {
		// Clamps the position into range and creates the detector only once. It is added to
		// RenderManager.inputs only with autoRegister; otherwise events must come through
		// pointerDown, pointerDragged and pointerUp.
		velocity = 0.0F;
		needsUpdate = false;
		if (position < 0.0F) {
			position = 0.0F;
		} else if (position > maxPosition) {
			position = maxPosition;
		}
		if (inputHandler == null) {
			inputHandler = new com.badlogic.gdx.input.GestureDetector(this);
			if (autoRegister) {
				RenderManager.inputs.addProcessor(inputHandler);
			}
		}
	}

	/**
	 * Set scroll position within valid range and reset velocity.
	 */
	protected final void setPosition(float position) {
		velocity = 0.0F;
		this.position = position;
		if (this.position < 0.0F) {
			this.position = 0.0F;
		} else if (this.position > maxPosition) {
			this.position = maxPosition;
		}
	}

	/**
	 * Called when an index item is hit.
	 */
	protected void onIndexHit(int index) {
	}

	/**
	 * Decides whether fling(float, float, int) starts the release motion.
	 */
	protected boolean onTouchDown(float x, float y, int pointer) {
		return true;
	}

	public final boolean pointerDown(int x, int y) {
		if (inputHandler != null) {
			// Forwarded as pointer 0, button 0; this method always returns false.
			inputHandler.touchDown(x, y, 0, 0);
		}
		return false;
	}

	public final boolean pointerDragged(int x, int y) {
		// Drags from a touch that started outside the band are not forwarded.
		if (inputHandler != null && inside) {
			inputHandler.touchDragged(x, y, 0);
		}
		return false;
	}

	@Override
	public final boolean panStop(float x, float y, int pointer, int button) {
		if (isOutOfBounds()) {
			needsUpdate = true;
			velocity = 0.0F;
		}
		inside = false;
		return true;
	}

	@Override
	public boolean longPress(float x, float y) {
		return false;
	}

	@Override
	public boolean zoom(float initialDistance, float distance) {
		return false;
	}

	@Override
	public boolean pinch(com.badlogic.gdx.math.Vector2 initialPointer1,
			com.badlogic.gdx.math.Vector2 initialPointer2,
			com.badlogic.gdx.math.Vector2 pointer1, com.badlogic.gdx.math.Vector2 pointer2) {
		return false;
	}

	@Override
	public void pinchStop() {
	}

	public final boolean pointerUp(int x, int y) {
		if (inputHandler != null) {
			inputHandler.touchUp(x, y, 0, 0);
		}
		touched = false;
		// Releasing past either edge starts the spring-back from zero velocity.
		if (isOutOfBounds()) {
			needsUpdate = true;
			velocity = 0.0F;
		}
		inside = false;
		return false;
	}

	public void dispose() {
		if (inputHandler != null) {
			if (autoRegister) {
				RenderManager.inputs.removeProcessor(inputHandler);
			}
			// Cancelling and resetting clear any half-finished gesture, and nulling the field lets
			// resetState build a new detector.
			inputHandler.cancel();
			inputHandler.reset();
			inputHandler = null;
		}
	}

	/**
	 * Update scroll motion and apply friction and bounds correction.
	 */
	public final void updateMotion() {
		float delta = FrameTimer.averageDelta();
		if (needsUpdate) {
			int maxVelocity = 1500;
			// Negative velocity moves further past the top edge. Example: velocity -100 at delta
			// 0.016 gains 0.64 + 64, leaving about -35.4.
			if (position < 0.0F) {
				if (velocity < 0.0F) {
					// Past the top edge, outward speed is braked and inward pull grows with the
					// overshoot; the speed cap is 1500 times 2% of the overshoot, rounded up, so 10
					// units out allows 300.
					velocity += delta * 40.0F + 40.0F * delta * Math.abs(velocity);
				} else {
					velocity += 90.0F * delta * overshoot();
					maxVelocity = (int) Math.ceil(1500.0F * (overshoot() * 0.02F));
				}
				if (velocity > maxVelocity) {
					velocity = maxVelocity;
				}
				// Movement is scaled by both the frame delta and RenderManager's frame rate.
				position += delta * velocity * RenderManager
						.getFrameRate();
				// Once the pull carries the position back past 0, it snaps to 0 and the animation
				// stops.
				if (position > 0.0F) {
					position = 0.0F;
					velocity = 0.0F;
					needsUpdate = false;
				}
			} else if (position > maxPosition) {
				// Mirror of the top-edge case: positive velocity moves further past maxPosition.
				if (velocity > 0.0F) {
					velocity -= delta * 40.0F + 40.0F * delta * Math.abs(velocity);
				} else {
					velocity -= 90.0F * delta * overshoot();
					maxVelocity = (int) Math.ceil(1500.0F * (overshoot() * 0.02F));
				}
				if (velocity < -maxVelocity) {
					velocity = -maxVelocity;
				}
				position += delta * velocity * RenderManager
						.getFrameRate();
				if (position < maxPosition) {
					position = maxPosition;
					velocity = 0.0F;
					needsUpdate = false;
				}
			} else {
				position += velocity * delta * RenderManager.getFrameRate();
				double factor = velocity;
				// Velocity keeps 0.2 to the power delta of its value each frame; delta 0.5 keeps
				// about 0.447 of it.
				velocity = (float) (Math.pow(0.20000000298023224, delta) * factor);
				// Below 0.01 inside the range, motion stops and needsUpdate clears.
				if (Math.abs(velocity) < 0.01F && !isOutOfBounds()) {
					velocity = 0.0F;
					needsUpdate = false;
				}
			}
			FrameTimer.startDeadline();
		}
	}
}
