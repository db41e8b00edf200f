/*
 * Holds texture coordinates as fractions of the texture size. They can be given directly, from
 * pixel values and the texture size, or from a libGDX TextureRegion.
 */
package fi.selverel.AlienExplorer;

/**
 * UV rect class.
 */
public final class UvRect {
	float left;
	float top;
	float right;
	float bottom;

	public UvRect() {
	}

	/**
	 * Constructor for U,V params.
	 */
	public UvRect(float left, float top, float right, float bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	/**
	 * Constructor for params in pixels.
	 */
	public UvRect(float left, float top, float right, float bottom,
			int textureWidth, int textureHeight) {
		// Pixel values become fractions; left 64 on a 256-wide texture gives 0.25.
		this.left = left / textureWidth;
		this.top = top / textureHeight;
		this.right = right / textureWidth;
		this.bottom = bottom / textureHeight;
	}

	public UvRect(com.badlogic.gdx.graphics.g2d.TextureRegion region) {
		this(region, (byte) 0);
	}

	/**
	 * The byte parameter only tells this private constructor apart from the public ones; the
	 * region's size fields are read without applying any flip.
	 */
	private UvRect(com.badlogic.gdx.graphics.g2d.TextureRegion region, byte dummy) {
		final float textureWidth = region.getTexture().getWidth();
		final float textureHeight = region.getTexture().getHeight();
		this.left = region.getRegionX() / textureWidth;
		this.right = (region.getRegionX() + region.getRegionWidth()) / textureWidth;
		this.top = region.getRegionY() / textureHeight;
		this.bottom = (region.getRegionY() + region.getRegionHeight()) / textureHeight;
	}

	@Override
	public final String toString() {
		// Prints as "left x top - right x bottom", for example 0.0x0.0 - 0.5x1.0.
		return left + "x" + top + " - " + right + "x" + bottom;
	}
}
