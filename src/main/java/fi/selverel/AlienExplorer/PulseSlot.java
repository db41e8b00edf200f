/*
 * One slot's phase and timer, stepped by PulseAnimator.advance.
 */
package fi.selverel.AlienExplorer;

final class PulseSlot {

	byte phase;
	int timer;
	final PulseAnimator owner;

	PulseSlot(final PulseAnimator owner) {
		this.owner = owner;
	}
}
