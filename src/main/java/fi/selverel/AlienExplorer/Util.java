package fi.selverel.AlienExplorer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

/**
 * Small shared helpers: arithmetic, files, colours and text placed into font caches.
 */
public final class Util {

	/** Shared layout for callers that lay out text themselves. */
	public static final GlyphLayout layout = new GlyphLayout();

	/**
	 * Reused for every shadow. setColor copies it into the cache just before addText, so the next
	 * call may overwrite it.
	 */
	private static final Color shadowColor = new Color();

	public static float abs(float a) {
		return a < 0 ? -a : a;
	}

	public static float absDiff(float a, float b) {
		return abs(a - b);
	}

	public static float square(float a) {
		return a * a;
	}

	/**
	 * The curve of PowOutEase: power 1 is quadratic, otherwise the exponent is 2 * power.
	 */
	public static float easeOutPower(float t, float power) {
		// t = 0.5 gives 0.75 at power 1 and 1 - 0.5^4 = 0.9375 at power 2. t = 0 gives 0 and t = 1
		// gives 1 for any power.
		return power == 1.0f ? 1.0f - (1.0f - t) * (1.0f - t) : 1.0f - (float) Math.pow(1.0f - t, 2.0f * power);
	}

	/**
	 * Length of (dx, dy) without a square root, within about 4% of the true length.
	 */
	public static float approxLength(float dx, float dy) {
		dx = abs(dx);
		dy = abs(dy);
		// For (3, 4) this gives 0.96 * 4 + 0.4 * 3 = 5.04, against a true length of 5. The longer
		// side always takes the 0.96 weight.
		return dx > dy ? 0.96f * dx + 0.4f * dy : 0.96f * dy + 0.4f * dx;
	}

	/**
	 * Distance between two positions on one axis.
	 */
	public static int distance(int a, int b) {
		return a > b ? a - b : b - a;
	}

	public static int nextPowerOfTwo(int value) {
		return MathUtils.nextPowerOfTwo(value);
	}

	/**
	 * Texture size for an image of the given size: exact in fullscreen, else rounded up to a power
	 * of two.
	 */
	public static int adjustForTexture(int size) {
		// Outside fullscreen a 600 px image gets a 1024 px texture.
		return GameSettings.fullscreen ? size : nextPowerOfTwo(size);
	}

	public static FileHandle getFileHandle(String path) {
		return Gdx.files.internal(path);
	}

	/**
	 * Size of a srcW x srcH area scaled to fit dstW x dstH without changing its aspect.
	 */
	public static Vector2 fitToBounds(int srcW, int srcH, int dstW, int dstH) {
		// Scaling.apply returns a vector it reuses, so the result is copied. For example, 100x50
		// fitted into 200x200 gives 200x100.
		return new Vector2(Scaling.fit.apply(srcW, srcH, dstW, dstH));
	}

	/**
	 * Sets the colour from "rrggbb", fully opaque.
	 */
	public static void setColorFromHex(Color color, String hex) {
		// Six digits leave alpha at 1, eight digits set it as well, and a leading '#' is skipped.
		Color.valueOf(hex, color);
	}

	/**
	 * Adds text centred on x.
	 */
	public static void drawText(BitmapFontCache cache, String text, float x, float y, Color color) {
		addText(cache, text, x, y, color, Align.center);
	}

	/**
	 * Adds text whose right edge is at x.
	 */
	public static void drawTextBlock(BitmapFontCache cache, String text, float x, float y, Color color) {
		addText(cache, text, x, y, color, Align.right);
	}

	/**
	 * Adds text starting at x, after a dark copy offset down and right when shadow is set.
	 *
	 * @return the layout of the text, kept by the cache until it is cleared
	 */
	public static GlyphLayout drawTextShadowed(BitmapFontCache cache, String text, float x, float y, Color color,
			boolean shadow) {
		if (shadow) {
			// A 32 px line height gives a 2 px shadow offset.
			float offset = cache.getFont().getLineHeight() / 16f;
			// The shadow takes half the text's alpha, so fading text fades its shadow with it.
			shadowColor.set(0f, 0f, 0f, color.a * 0.5f);
			// Added before the text so that the text is drawn over its shadow.
			addText(cache, text, x + offset, y - offset, shadowColor, Align.left);
		}
		return addText(cache, text, x, y, color, Align.left);
	}

	/**
	 * Adds text at the origin, as drawTextShadowed does.
	 */
	public static GlyphLayout drawTextAtOrigin(BitmapFontCache cache, String text, Color color, boolean shadow) {
		return drawTextShadowed(cache, text, 0f, 0f, color, shadow);
	}

	private static GlyphLayout addText(BitmapFontCache cache, String text, float x, float y, Color color, int align) {
		cache.setColor(color);
		// A target width of 0 with no wrapping puts the alignment point at x itself: the text is
		// centred on x, or its right edge sits at x.
		return cache.addText(text, x, y, 0f, align, false);
	}
}
