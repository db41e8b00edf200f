package fi.selverel.AlienExplorer;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.a_2;

/**
 * Holds pending load requests, plus a batch and a projection matching the display size.
 */
public final class LoadQueue {
	public LoadQueue(int displayWidth, int displayHeight) {
		this.width = displayWidth;
		this.height = displayHeight;
		this.elapsed = 0.0F;
		this.requests = new a_2();
		this.queued = 0;
		this.loaded = 0;
		this.buffer = new com.badlogic.gdx.graphics.g2d.m(2);
		this.batch = new com.badlogic.gdx.graphics.g2d.l();
		// The projection is set for displayWidth by displayHeight, in the usual screen space.
		this.projection = (new Matrix4()).b(displayWidth, displayHeight);
	}

	/**
	 * Requests are only appended; nothing here runs them.
	 */
	public void enqueue(int priority, LoadCallback callback, String name, int parallax, int assetType) {
		LoadRequest r = new LoadRequest(this, priority, callback, name, parallax, assetType);
		this.requests.a(r);
	}

	com.badlogic.gdx.graphics.g2d.m buffer;
	com.badlogic.gdx.graphics.g2d.l batch;
	a_2 requests;
	int loaded;
	int queued;
	int width;
	int height;
	Matrix4 projection;
	float scale;
	float elapsed;
}
