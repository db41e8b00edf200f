package fi.selverel.AlienExplorer;

/**
 * State of one cell of the level grid; combineWith copies it for save points and rewinds.
 */
public final class CopyableState implements Combinable {

	/** The cell's position, commands and timers; null until needed. */
	SpawnSlot timeline;

	int type;

	/** Magnet strength: 1 to 127 push, 129 to 255 pull with strength power - 128, 0 and 128 off. */
	int power;

	/** GameData.frameTime of the last magnet hint. */
	long lastEmitTime;

	@Override
	public final void combineWith(Combinable other) {
		final CopyableState target = (CopyableState) other;

		// The scalar fields are always copied, even when the slot is then cleared.
		target.type = type;
		target.power = power;
		target.lastEmitTime = lastEmitTime;
		// A source without a slot leaves the target without one as well.
		if (timeline == null) {
			target.timeline = null;
			return;
		}
		// An existing target slot is reused, so repeated copies allocate only the first time.
		if (target.timeline == null) {
			target.timeline = new SpawnSlot();
		}
		final SpawnSlot to = target.timeline;
		to.kind = timeline.kind;
		to.count = timeline.count;
		to.timer = timeline.timer;
		to.index = timeline.index;
		to.alive = timeline.alive;
		to.flag = timeline.flag;
		to.velocityX = timeline.velocityX;
		to.velocityY = timeline.velocityY;
		to.frames = timeline.frames;
		// The rules are shared; the script fixes them at load.
		to.particles = timeline.particles;
	}
}
