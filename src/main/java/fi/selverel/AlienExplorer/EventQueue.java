/*
 * Runs scheduled events one at a time against an EventSink. update drains the queue, sending
 * onEvent for each event and its chained ids. Zero-duration events fire at once, while the first
 * timed event is held as current and gets progress reports each frame until its duration has
 * passed and fire sends onEventLooped. Immediate events also record their loop flag in a per-id
 * array that isTriggered reads.
 */
package fi.selverel.AlienExplorer;

import com.badlogic.gdx.utils.Array;

public final class EventQueue {
	public EventQueue(EventSink sink) {
		this.sink = sink;
		this.queue = new Array(true, 20);
		this.current = null;
		// Indexed by event id, so immediate events need ids from 0 to 49.
		this.fired = new boolean[50];
		for (int i = 0; i < 50; i++) {
			this.fired[i] = false;
		}
	}

	public QueuedEvent schedule(int eventId, float duration, boolean loop) {
		return this.schedule(eventId, duration, loop, null);
	}
	public QueuedEvent schedule(int eventId, float duration, boolean loop, Object data) {
		QueuedEvent qe = new QueuedEvent(this, eventId, duration, loop, data);
		this.queue.add(qe);
		return qe;
	}

	public QueuedEvent scheduleImmediate(int sfxId, Object data) {
		QueuedEvent qe = new QueuedEvent(this, sfxId, 0.0F, false, data);
		qe.immediate = true;
		this.queue.add(qe);
		return qe;
	}

	public QueuedEvent scheduleOnce(int eventId, boolean loop) {
		QueuedEvent qe = new QueuedEvent(this, eventId, 0.0F, loop, null);
		qe.immediate = true;
		this.queue.add(qe);
		return qe;
	}
	public void update(float delta) {
		// Example: schedule(5, 1.0F, false) with delta 0.5 sends onEvent(5) and progress 0 on the
		// first call, then progress 0.5 on the second call, which reaches elapsed 1.0 and fires.
		if ((this.queue.size > 0) || (this.current != null)) {
			if (this.current == null) {
				while (this.queue.size > 0) {
					QueuedEvent qe = (QueuedEvent) this.queue.get(0);
					this.queue.removeIndex(0);
					qe.owner.sink.onEvent(qe.eventId, qe.data);
					if ((qe.triggers != null) && (qe.triggers.size > 0)) {
						for (Integer triggered : (Iterable<Integer>) qe.triggers) {
							qe.owner.sink.onEvent(triggered.intValue(), qe.data);
						}
					}
					if (qe.immediate) {
						this.fired[qe.eventId] = qe.loop;
					}
					// Zero or negative durations fire here and draining goes on; the first timed
					// event ends the loop, so later events wait until it finishes.
					if (qe.duration <= 0.0F) {
						qe.fire();
						continue;
					}
					this.current = qe;
					break;
				}
			}
			if (this.current != null) {
				if (this.current.eventId != -1) {
					// Progress is reported before elapsed grows, so the first report is 0.
					float t = this.current.elapsed / this.current.duration;
					QueuedEvent e = this.current;
					e.owner.sink.onEventProgress(e.eventId, e.loop, e.data, t);
					if ((e.triggers != null) && (e.triggers.size > 0))
						for (Integer triggered : (Iterable<Integer>) e.triggers) {
							e.owner.sink.onEventProgress(triggered.intValue(), e.loop, e.data, t);
						}
					this.current.elapsed += delta;
					if (this.current.elapsed >= this.current.duration) {
						this.current.fire();
						this.current = null;
					}
				} else {
					// Id -1 skips progress reporting and fires at once.
					this.current.fire();
					this.current = null;
				}
			}
		}
	}

	public boolean isBusy() {
		return (this.queue.size > 0) || (this.current != null);
	}
	public boolean isTriggered() {
		// Returns the loop flag last recorded by an immediate event with id 2.
		return this.fired[2];
	}
	Array queue;
	EventSink sink;
	private QueuedEvent current;
	boolean[] fired;
}
