package fi.selverel.AlienExplorer;

/**
 * Entry keyed by the pair key1 and key2.
 */
public final class Record {

	public int key1;
	public int key2;
	public int value;
	
	// Extra values associated with this key & value
	public int extra1;
	public int extra2;
}
