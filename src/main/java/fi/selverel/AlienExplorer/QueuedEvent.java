/*
 * Holds one EventQueue entry: its id, duration, elapsed time, loop flag, payload and optional
 * chained ids. Chained ids receive the same callbacks as the main id. fire sends onEventLooped for
 * the main id, then for each chained id in insertion order, with the same loop flag and data.
 */
package fi.selverel.AlienExplorer;

import com.badlogic.gdx.utils.Array;

public final class QueuedEvent {
	public QueuedEvent(EventQueue ownerX, int eventId, float duration, boolean repeat, Object data) {
		this.owner = ownerX;
		this.triggers = null;
		this.eventId = eventId;
		this.duration = duration;
		this.loop = repeat;
		this.started = false;
		this.data = data;
		this.elapsed = 0.0F;
		this.immediate = false;
	}

	public QueuedEvent chain(int eventId) {
		if (this.triggers == null) {
			this.triggers = new Array();
		}
		Integer trigger = new Integer(eventId);
		this.triggers.add(trigger);
		// Returning this lets several chain calls be strung together.
		return this;
	}
	public void fire() {
		this.owner.sink.onEventLooped(this.eventId, this.loop, this.data);
		if ((this.triggers != null) && (this.triggers.size > 0)) {
			for (Integer id : (Iterable<Integer>) this.triggers) {
				this.owner.sink.onEventLooped(id.intValue(), this.loop, this.data);
			}
		}
	}
	final EventQueue owner;
	Array triggers;
	int eventId;
	float duration;
	float elapsed;
	boolean loop;
	boolean started;
	Object data;
	boolean immediate;
}
