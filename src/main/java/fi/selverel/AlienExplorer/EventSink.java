package fi.selverel.AlienExplorer;

/**
 * Receives callbacks from EventQueue and QueuedEvent; in the two methods with a boolean, callers
 * pass the event's loop flag.
 */
public interface EventSink {
	void onEvent(int eventId, Object data);
	void onEventLooped(int eventId, boolean durationOver, Object data);
	void onEventProgress(int eventId, boolean isActive, Object data, float progress);
}
