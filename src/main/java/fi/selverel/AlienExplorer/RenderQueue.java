/*
 * Collects points and integer indices in two growable arrays: enqueuePoint wraps each coordinate
 * pair in a QueuedPoint, and enqueueIndex boxes each index.
 */
package fi.selverel.AlienExplorer;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.Array;

public final class RenderQueue {
	com.badlogic.gdx.graphics.Mesh mesh;
	Matrix4 transform;
	com.badlogic.gdx.graphics.glutils.ShaderProgram shader;
	Array pointQueue;
	Array indexQueue;

	public RenderQueue() {
		mesh = null;
		pointQueue = new Array();
		indexQueue = new Array();
	}

	final void enqueuePoint(float x, float y) {
		pointQueue.add(new QueuedPoint(this, x, y));
	}

	final void enqueueIndex(int index) {
		indexQueue.add(new Integer(index));
	}
}
