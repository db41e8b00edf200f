/*
 * Loads one texture, preferring a .png file and falling back to an .etc1 file. It then sets up a
 * Sprite so that the image region is sized by Util.fitToBounds and centred on the screen.
 */
package fi.selverel.AlienExplorer;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.math.Vector2;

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
	public void load() {
		Texture tex = null;
		com.badlogic.gdx.files.FileHandle fh = Util.getFileHandle(this.path + ".png");
		// The .etc1 file is tried only when no .png handle exists.
		if ((fh == null) || (!fh.exists())) {
			fh = Util.getFileHandle(this.path + ".etc1");
		}
		if (fh.exists()) {
			if (fh.path().indexOf(".etc1") != -1) {
				// ETC1 files are decoded into ETC1Data and wrapped without mipmaps (false) before
				// the Texture is made.
				com.badlogic.gdx.graphics.glutils.ETC1.ETC1Data etc1data = new com.badlogic.gdx.graphics.glutils.ETC1.ETC1Data(fh);
				com.badlogic.gdx.graphics.glutils.ETC1TextureData etc1texture = new com.badlogic.gdx.graphics.glutils.ETC1TextureData(etc1data, false);
				tex = new Texture(etc1texture);
			} else {
				tex = new Texture(fh);
			}
		}
		this.texture = tex;
		this.texture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		this.loaded = true;
	}
	public void draw(Sprite batch, int screenWidth, int screenHeight) {
		Vector2 totalImages = Util.fitToBounds(this.width, this.height, screenWidth, screenHeight);
		// Only the top-left width by height pixels of the texture are used.
		batch.setRegion(new TextureRegion(this.texture, 0, 0, this.width, this.height));
		batch.setSize(totalImages.x, totalImages.y);
		// Example: on an 800x480 screen, a fitted size of 600x480 places the sprite at (100, 0).
		batch.setPosition(screenWidth / 2.0F - totalImages.x / 2.0F, screenHeight / 2.0F - totalImages.y / 2.0F);
		// The origin is centred so that later rotation or scaling pivots on the image middle.
		batch.setOriginCenter();
	}
	final LoadQueue owner;
	int index;
	boolean loaded;
	LoadCallback callback;
	int width;
	int height;
	Texture texture;
	String path;
	float pivotX;
	float pivotY;
	int frame;
	long durationMs;
}
