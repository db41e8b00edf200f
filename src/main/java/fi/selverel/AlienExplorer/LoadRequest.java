package fi.selverel.AlienExplorer;

import com.badlogic.gdx.graphics.g2d.l;
import com.badlogic.gdx.graphics.g2d.s;
import com.badlogic.gdx.graphics.u;
import com.badlogic.gdx.graphics.w;
import com.badlogic.gdx.math.h;

final class LoadRequest {
	public LoadRequest(LoadQueue ownerX, int priority, LoadCallback callback, String name, int parallax, int assetType) {
		this.owner = ownerX;
		this.loaded = false;
		this.index = priority;
		this.callback = callback;
		this.path = name;
		this.pivotX = 0.5F;
		this.pivotY = 0.5F;
		this.durationMs = 1500L;
		this.width = parallax;
		this.height = assetType;
		this.frame = 0;
	}
	/**
	 * Tries path.png first and falls back to path.etc1. Either file is loaded through the matching
	 * texture path.
	 */
	public void load() {
		u tex = null;
		com.badlogic.gdx.c.a fh = Util.getFileHandle(this.path + ".png");
		if ((fh == null) || (!fh.d())) {
			fh = Util.getFileHandle(this.path + ".etc1");
		}
		// If neither file exists, tex stays null and the filter call below throws.
		if (fh.d()) {
			if (fh.h().indexOf(".etc1") != -1) {
				com.badlogic.gdx.graphics.glutils.a etc1data = new com.badlogic.gdx.graphics.glutils.a(fh);
				com.badlogic.gdx.graphics.glutils.b etc1texture = new com.badlogic.gdx.graphics.glutils.b(etc1data);
				tex = new u(etc1texture);
			} else {
				tex = new u(fh);
			}
		}
		this.texture = tex;
		this.texture.b(w.Linear, w.Linear);
		this.loaded = true;
	}
	/**
	 * Fits the image into the screen, keeping the aspect of width by height, and centres it.
	 */
	public void draw(l batch, int screenWidth, int screenHeight) {
		h totalImages = Util.fitToBounds(this.width, this.height, screenWidth, screenHeight);
		batch.a(new s(this.texture, this.width, this.height, (byte) 0));
		batch.a(totalImages.d, totalImages.e);
		batch.b(screenWidth / 2.0F - totalImages.d / 2.0F, screenHeight / 2.0F - totalImages.e / 2.0F);
		batch.a();
	}
	final LoadQueue owner;
	int index;
	boolean loaded;
	LoadCallback callback;
	int width;
	int height;
	u texture;
	String path;
	float pivotX;
	float pivotY;
	int frame;
	long durationMs;
}
