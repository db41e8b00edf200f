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
		this.left = left / textureWidth;
		this.top = top / textureHeight;
		this.right = right / textureWidth;
		this.bottom = bottom / textureHeight;
	}

	public UvRect(com.badlogic.gdx.graphics.g2d.s region) {
		this(region, (byte) 0);
	}

	private UvRect(com.badlogic.gdx.graphics.g2d.s region, byte dummy) {
		// The region's position plus its width or height gives the end edge, both divided by the
		// texture size.
		final float textureWidth = region.f.c();
		final float textureHeight = region.f.d();
		this.left = region.b() / textureWidth;
		this.right = (region.b() + region.k) / textureWidth;
		this.top = region.c() / textureHeight;
		this.bottom = (region.c() + region.l) / textureHeight;
	}

	@Override
	public final String toString() {
		return left + "x" + top + " - " + right + "x" + bottom;
	}
}
