/*
 * Stores a track's looping flag and its path under music/; a null name leaves the path null.
 */
package fi.selverel.AlienExplorer;

final class MusicTrack {
	boolean looping;
	String path;
	final TrackGroup group;

	public MusicTrack(TrackGroup trackgroup, String trackName, boolean loop) {
		group = trackgroup;
		looping = loop;
		if (trackName != null) {
			path = "music/" + trackName;
		} else {
			path = null;
		}
	}
}
