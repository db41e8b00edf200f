package fi.selverel.AlienExplorer;

import com.badlogic.gdx.math.MathUtils;

/**
 * Shake animation tween with decaying random offsets
 */
public final class Shake extends Tween {

	public Shake(float intensity) {
		this.intensity = intensity;
		this.duration = 0.2f;
	}

	/** Random horizontal offset */
	private float offsetX2;
	/** Random vertical offset */
	private float offsetY2;
	/** intensity of the shake, decays on every step */
	private float intensity;

	@Override
	public float getOffsetX(FloatCurve curve) {
		return offsetX2;
	}

	@Override
	public float getOffsetY(FloatCurve curve) {
		return offsetY2;
	}

	@Override
	public boolean advance(float dt) {
		elapsed += dt;
		// The decay runs per call, so a shake spread over more frames ends weaker; with 0.8 per
		// call, ten calls leave about 0.11 of the starting intensity.
		intensity *= 0.8f;
		if (elapsed > duration) {
			elapsed = duration;
			active = false;
			// Offsets return to zero so the target rests where it started once the shake ends.
			offsetY2 = offsetX2 = 0;
		} else {
			offsetX2 = MathUtils.random(-1f, 1f) * intensity;
			offsetY2 = MathUtils.random(-1f, 1f) * intensity;
		}
		return isFinished();
	}

	@Override
	public boolean isFinished() {
		// Also finished once elapsed reaches duration, even while still active.
		return !active || elapsed < duration == false;
	}

	public void start() {
		stopped = true;
		elapsed = 0f;
		active = true;
	}
}
