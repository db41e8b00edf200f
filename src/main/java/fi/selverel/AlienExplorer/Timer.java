package fi.selverel.AlienExplorer;

public final class Timer {

	int id;				// Timer id
	int interval;	// Interval in milliseconds
	Rule[] children = null;
	long nextTime;		// Next time the timer triggers
	int state;
	boolean active;
	
	public Timer() {
	}

	/**
	 * Constructor
	 * @param id Timer id
	 * @param interval Trigger interval in milliseconds
	 */
	public Timer(int id, int interval) {
		this.id = id;
		this.interval = interval;
		// The first trigger time is measured from the current GameData.levelTime, not from zero.
		nextTime = GameData.levelTime + interval;
	}
	
	/**
	 * Copies state into other, creating Rule objects for it on first use. If other already has a
	 * shorter children array, the loop overruns it.
	 */
	public final void copyTo(Timer other) {
		other.id = id;
		other.interval = interval;
		other.nextTime = nextTime;
		other.state = state;
		other.active = active;
		
		if (children != null && other.children == null) {
			other.children = new Rule[children.length];
			for (int i = 0; i < children.length; i++) {
				other.children[i] = new Rule();
			}
		}
		
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				children[i].copyTo(other.children[i]);
			}
		}

	}

	/**
	 * Resets this timer to run
	 */
	final void reset(short state) {
		nextTime = GameData.levelTime + interval;
		active = true;
		this.state = state;
		for (int i = children.length - 1; i >= 0; i--) {
			children[i].enabled = true;
			children[i].execTimes = state;
		}
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public final String toString() {
		return "ID " + id + " interval " + interval + "ms";
	}

}
