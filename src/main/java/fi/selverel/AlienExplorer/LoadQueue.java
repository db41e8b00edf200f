package fi.selverel.AlienExplorer;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.Array;

/**
 * Collects LoadRequests and holds the drawing state they share: a SpriteBatch sized for two
 * sprites, one Sprite, and an orthographic projection that maps display pixels with the origin at
 * the bottom left. enqueue only creates and stores a request tied to this queue and does not load
 * it. The last two enqueue arguments become the request's image width and height.
 */
public final class LoadQueue {
	public LoadQueue(int displayWidth, int displayHeight) {
		this.width = displayWidth;
		this.height = displayHeight;
		this.elapsed = 0.0F;
		this.requests = new Array();
		this.queued = 0;
		this.loaded = 0;
		this.batch = new com.badlogic.gdx.graphics.g2d.SpriteBatch(2);
		this.sprite = new com.badlogic.gdx.graphics.g2d.Sprite();
		this.projection = (new Matrix4()).setToOrtho2D(0, 0, displayWidth, displayHeight);
	}

	public void enqueue(int priority, LoadCallback callback, String name, int parallax, int assetType) {
		LoadRequest r = new LoadRequest(this, priority, callback, name, parallax, assetType);
		this.requests.add(r);
	}

	com.badlogic.gdx.graphics.g2d.SpriteBatch batch;
	com.badlogic.gdx.graphics.g2d.Sprite sprite;
	Array requests;
	int loaded;
	int queued;
	int width;
	int height;
	Matrix4 projection;
	float scale;
	float elapsed;
}
