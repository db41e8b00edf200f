/*
 * Mutable per-slot state; resetTimers clears timer, alive and index, and resetAll also zeroes the
 * velocities, frames and flag.
 */
package fi.selverel.AlienExplorer;

public final class SpawnSlot {

	short kind;
	short count;
	int timer;
	int index;
	byte alive;
	byte flag;
	float velocityX;
	float velocityY;
	int frames;
	
	Rule[] particles = null;
	
	final void resetTimers() {
		timer = 0;
		alive = 0;
		index = 0;
	}

	final void resetAll() {
		resetTimers();
		velocityX = 0;
		velocityY = 0;
		frames = 0;
		flag = 0;
	}
}
