/*
 * Bundle of display state whose combineWith copies every field into another StateSnapshot,
 * overwriting its values rather than merging them.
 */
package fi.selverel.AlienExplorer;

public final class StateSnapshot implements Combinable {

	short type;
	float speed;
	float angle;
	short life;
	short level;
	short count;
	float scale;
	long timestamp;
	boolean visible;
	byte red;
	byte green;
	byte blue;
	byte alpha;
	
	@Override
	public final void combineWith(Combinable other) {
		// Passing any other Combinable type makes this cast throw ClassCastException; all thirteen
		// fields are copied.
		final StateSnapshot target = (StateSnapshot) other;
		
		target.type = type;
		target.speed = speed;
		target.angle = angle;
		target.life = life;
		target.level = level;
		target.count = count;
		target.scale = scale;
		target.timestamp = timestamp;
		target.red = red;
		target.green = green;
		target.blue = blue;
		target.visible = visible;
		target.alpha = alpha;
	}
}
