/*
 * One pooled spark: its sprite, orbit angle and state, owned by a SparkEmitter.
 */
package fi.selverel.AlienExplorer;

final class Spark {

	CopyableState sprite;
	int angle;
	int frame;
	float speedX;
	float speedY;
	float lifeLeft;
	boolean active;
	final SparkEmitter owner;

	Spark(final SparkEmitter owner) {
		this.owner = owner;
		this.active = false;
	}
}
