/*
 * Holds up to ten weighted tracks for one music group and picks one at random. addTrack builds
 * cumulative thresholds, and pickTrack returns the first track whose threshold exceeds a roll of 0
 * to 99, as group * 100 + index, or -1.
 */
package fi.selverel.AlienExplorer;

final class TrackGroup {
	int index;
	MusicTrack tracks[];
	int thresholds[];
	int trackCount;
	final MusicPlayer owner;

	public TrackGroup(MusicPlayer driver, int groupId) {
		owner = driver;
		index = groupId;
		tracks = new MusicTrack[10];
		thresholds = new int[10];
		trackCount = 0;
	}

	/**
	 * Example: weights 60 and 40 give thresholds 60 and 100, so a roll of 75 picks index 1. If the
	 * thresholds total under 100, high rolls return -1.
	 */
	public final int pickTrack() {
		int randomValue = owner.random.nextInt(100);
		for (int i = 0; i < trackCount; i++)
			if (randomValue < thresholds[i]) {
				if (tracks[i].path == null)
					return -1;
				return i + index * 100;
			}
		return -1;
	}

	public final void addTrack(int probability, boolean looping,
			String trackName) {
		String path = trackName + ".ogg";
		int threshold;
		// Each later track adds its probability to the previous threshold.
		if (trackCount > 0)
			threshold = thresholds[trackCount - 1] + probability;
		else
			threshold = probability;
		tracks[trackCount] = new MusicTrack(this, path, looping);
		thresholds[trackCount] = threshold;
		trackCount++;
	}
}
