/*
 * Holds one queued x, y point together with the queue that created it.
 */
package fi.selverel.AlienExplorer;

final class QueuedPoint {
	final RenderQueue owner;
	float x;
	float y;

	public QueuedPoint(RenderQueue parent, float px, float py) {
		owner = parent;
		x = px;
		y = py;
	}
}
