package fi.selverel.AlienExplorer;

/**
 * Pooled messages carry commands from any thread to the sound thread, which handles them in its
 * loop.
 */
final class SoundMessage {

	/** The sound instance the message applies to. */
	SoundInstance instance;

	/** The message type: 2 release, 3 pause, 4 resume. */
	int type;

	/** The sound manager to which this message belongs. */
	final SoundEffectManager owner;

	/** Creates a new sound message. */
	SoundMessage(SoundEffectManager owner) {
		this.owner = owner;
	}
}
