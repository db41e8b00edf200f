package fi.selverel.AlienExplorer;

/**
 * A pooled handle for a sound that is played, paused, resumed and released
 * through the sound manager. Instances must be released once they're no
 * longer needed.
 */
final class SoundInstance {

	/** The sound being played. */
	int soundIndex;

	/** The sound playing volume. */
	float volume;

	/** The sound instance ID. */
	int id;

	/** The sound currently playing on this instance. */
	com.badlogic.gdx.audio.Sound sound;

	/** The ID returned when the sound started playing; -1 if none. */
	long streamId;

	/** The sound manager to which this instance belongs. */
	final SoundEffectManager owner;

	/**
	 * Sound instance constructor.
	 * @param id the ID of this instance.
	 */
	public SoundInstance(SoundEffectManager owner, int id) {
		this.owner = owner;
		this.streamId = -1;
		this.id = id;
	}
}
