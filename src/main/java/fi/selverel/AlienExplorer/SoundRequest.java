package fi.selverel.AlienExplorer;

/**
 * Pooled and reused; every field is overwritten each time a request is queued.
 */
final class SoundRequest {

	/** The sound ID. */
	int soundIndex;

	/** The sound playing volume. */
	float volume;

	/** The stereo panning value. */
	float pan;

	/** The sound instance the request should be queued to. */
	SoundInstance instance;

	/** The sound manager to which this request belongs. */
	final SoundEffectManager owner;

	/** Creates a new sound request. */
	SoundRequest(SoundEffectManager owner) {
		this.owner = owner;
	}
}
