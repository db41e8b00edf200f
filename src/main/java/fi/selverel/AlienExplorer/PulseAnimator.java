package fi.selverel.AlienExplorer;

/**
 * Drives pulsing brightness animations for a fixed number of slots. Each slot steps
 * through a rest, fade-in, hold and fade-out phase.
 */
public final class PulseAnimator {

	/** Timing values. */
	final int shortDelay = 500;

	final int mediumDelay = 500;

	final int longDelay = 500;

	final int holdDelay = 500;

	final int fadeDelay = 1000;

	final int restDelay = 200;

	final int pulseDelay = 500;

	final int burstDelay = 1000;

	final int spinDelay = 300;

	final int sweepDelay = 700;

	final int cycleDelay = 600;

	final int resetDelay = 200;

	final int loopDelay = 1000;

	final int tickDelay = 100;

	final int holdLength = 800;

	final int stepLength = 500;

	/** Array of pulse slots. */
	PulseSlot[] slots = new PulseSlot[30];

	/** Brightness levels per slot ranging from 0 (dark) to 8 (full brightness). */
	public int[] levels = new int[30];

	/**
	 * Creates a PulseAnimator with 30 pulse slots.
	 */
	public PulseAnimator() {
		for (int i = 0; i < this.slots.length; ++i) {
			this.slots[i] = new PulseSlot(this);
		}
	}

	/**
	 * Advances the pulse state machine for the given slot.
	 *
	 * @param idx   Index of the pulse slot to advance
	 * @param delta Time elapsed since last update
	 */
	final void advance(final int idx, final int delta) {
		// The phases run 0 rest, 1 fade in, 2 hold, 3 fade out, then back to 0. Phases 0, 1 and 2
		// last 500 ms each. Phase 3 counts down from 499.
		PulseSlot slot = this.slots[idx];
		if (slot.phase == 0) {
			slot.timer += delta;
			if (slot.timer >= 500) {
				// Leftover time above 500 is dropped when the phase changes, so phase lengths are
				// not exact for large deltas.
				slot.timer = 0;
				slot.phase = 1;
			}
		} else if (slot.phase == 1) {
			slot.timer += delta;
			if (slot.timer >= 500) {
				slot.phase = 2;
				slot.timer = 0;
			} else {
				// The fade reaches at most level 6, because 499 * 7 / 500 is 6. Full level 8 is
				// set only in the hold phase.
				this.levels[idx] = slot.timer * 7 / 500;
			}
		} else if (slot.phase == 2) {
			slot.timer += delta;
			if (slot.timer >= this.pulseDelay) {
				slot.phase = 3;
				// Starting the countdown at 499 makes the fade out mirror the fade in, from level
				// 6 down to 0.
				slot.timer = this.pulseDelay - 1;
			} else {
				this.levels[idx] = 8;
			}
		} else if (slot.phase == 3) {
			slot.timer -= delta;
			if (slot.timer <= 0) {
				slot.phase = 0;
				slot.timer = 0;
				this.levels[idx] = 0;
			} else {
				this.levels[idx] = slot.timer * 7 / 500;
			}
		}
	}
}
