/*
 * Animates a screen offset and a fade over time. startMove or startMoveWithFlags sets the target
 * offset, startFade sets up the fade, and advance adds frame time after any delay has run out.
 * getOffsetX and getOffsetY return the eased fraction of the offset, and getFade returns an alpha.
 * setProgress and reverse move the timeline directly.
 */
package fi.selverel.AlienExplorer;

public class Tween {
	protected float offsetX;
	protected float offsetY;
	protected float elapsed;
	protected float duration;
	protected FloatCurve easing;
	protected FloatCurve fadeEasing;
	protected boolean active;
	protected boolean fading;
	protected boolean reverseX;
	protected boolean reverseY;
	protected boolean fadeIn;
	protected float fadeDuration;
	protected float fadeProgress;
	protected boolean stopped;
	protected float delay;
	
	public TweenCallback callback;
	
	{
		this.offsetX = 0f;
		this.offsetY = 0f;
		this.elapsed = 0f;
		this.duration = 0f;
		this.easing = null;
		this.fadeEasing = null;
		this.active = false;
		this.fading = false;
		this.delay = 0f;
		this.callback = null;
	}
	 	
	/**
	 * The tween's own easing overrides the curve passed in. Callers reach this only while elapsed
	 * is below duration, so a zero duration never gets here.
	 */
	private float applyEasing(FloatCurve curve, boolean reversed) {
		float progress = elapsed / duration;
		if (reversed) {
			progress = 1.0f - progress;
		}
		if (easing != null) {
			progress = easing.apply(progress);
		} else if (curve != null) {
			progress = curve.apply(progress);
		}
		return progress;
	}

	/**
	 * After stop, a finished tween reports offsetX for x but 0 for y.
	 */
	public final void stop() {
		reverseX = false;
		reverseY = true;
		stopped = true;
	}

	public final void setDelay(float delay) {
		this.delay = delay;
	}

	public final void startMove(float duration, float offsetX, float offsetY) {
		stopped = false;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		reverseY = reverseX = false;
		elapsed = 0f;
		this.duration = duration;
		active = true;
	}

	/**
	 * Ratios are of the screen size, so xRatio 0.5 on a 1080-wide screen gives offsetX 540.
	 */
	public final void startMoveWithFlags(float duration, float xRatio, float yRatio,
			boolean reverseX, boolean reverseY, boolean stopped) {
		this.stopped = stopped;
		offsetX = xRatio * RenderManager.getScreenWidth();
		offsetY = yRatio * RenderManager.getScreenHeight();
		this.reverseX = reverseX;
		this.reverseY = reverseY;
		elapsed = 0f;
		this.duration = duration;
		active = true;
	}

	public final void startFade(float duration, boolean fadeIn) {
		this.stopped = fadeIn;
		this.fadeDuration = duration;
		this.fadeIn = fadeIn;
		fadeProgress = 0f;
		fading = true;		
	}

	public final void setEasing(FloatCurve curve) {
		this.easing = curve;
	}

	public float getOffsetX(FloatCurve curve) {
		float x = 0f;
		if (active) {
			if (elapsed >= duration) {
				// With reverseX set, the offset runs back toward 0. For example, elapsed 0.25 of
				// 1, offset 100 and no easing give 75.
				x = reverseX ? 0f : offsetX;
			} else {
				x = applyEasing(curve, reverseX) * offsetX;				
			}
		}
		return x;
	}

	public final void reverse() {
		// Mirrors both timelines; elapsed 0.3 of 1 becomes 0.7.
		elapsed = duration - elapsed;
		fadeProgress = fadeDuration - fadeProgress;
	}

	public final void setProgress(float progress) {
		// Fixes both durations at 1, so progress 0..1 sets the position directly.
		duration = 1f;
		elapsed = progress;
		fadeProgress = progress;
		fadeDuration = 1f;
	}

	public final float getProgress() {
		float ratio = elapsed / duration;		
		return (easing != null) ? easing.apply(ratio) : ratio;
	}

	public float getOffsetY(FloatCurve curve) {
		float y = 0f;
		if (active) {
			if (elapsed >= duration) {
				y = reverseY ? 0f : offsetY;
			} else {
				y = applyEasing(curve, reverseY) * offsetY;				
			}
		}
		return y;
	}

	public boolean advance(float deltaSeconds) {
		boolean finished = true;
		// The part of a delta that outlasts the delay is dropped. Delay 0.1 with delta 0.25 ends
		// the delay, but elapsed does not move this call.
		if (delay > 0f) {
			delay -= deltaSeconds;
			if (delay <= 0f) {
				delay = 0f;
			}
			finished = false;
		} else {
			if (active && elapsed < duration) {
				elapsed += deltaSeconds;
				finished = false;
				if (elapsed > duration) {
					elapsed = duration;
				}
			}
			if (fading && fadeProgress < fadeDuration) {
				fadeProgress += deltaSeconds;
				finished = false;
				if (fadeProgress > fadeDuration) {
					fadeProgress = fadeDuration;
				}
			}
		}
		// finished is true only when neither the move nor the fade advanced; the callback is then
		// cleared.
		if (finished && callback != null) {
			callback = null;
		}
		return finished;
	}

	public final float getFade(FloatCurve curve) {
		float alpha = 1f;
		if (!fading) {
			alpha = 1f;
		} else if (fadeProgress < fadeDuration) {			
			// Here the explicit curve takes precedence over fadeEasing, the opposite of
			// applyEasing's order.
			alpha = fadeProgress / fadeDuration;
			if (curve != null) {
				alpha = curve.apply(alpha);
			} else if (fadeEasing != null) {
				alpha = fadeEasing.apply(alpha);
			}
			// During a fade-out the value falls from 1 to 0, and during a fade-in it rises to 1.
			if (!fadeIn) {
				alpha = 1f - alpha;
			}
		} else {
			alpha = fadeIn ? 1f : 0f;
		}
		return alpha;
	}

	public boolean isFinished() {
		// Ignores any remaining delay.
		boolean finished = !active || !(elapsed < duration);
		if (fading && fadeProgress < fadeDuration) {
			finished = false;
		}
		return finished;
	}

	public final boolean isStopped() {
		return stopped;
	}

	public final boolean isFading() {
		return fading;
	}
}
