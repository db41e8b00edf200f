/*
 * Draws a Pixmap through the buffered UiComponent path. renderTo() copies the whole pixmap into
 * the component's buffer. onPrepare() builds one quad of the pixmap's size, with UVs taken from
 * that buffer. Layout uses the pixmap's own pixel size and centers it on the percent position.
 * Percent sizes apply only when there is no pixmap.
 */
package fi.selverel.AlienExplorer;

import com.badlogic.gdx.graphics.Pixmap;

// Component that displays a pixmap
public final class TextureWidget extends UiComponent {
	private Pixmap region = null;

	public TextureWidget(Pixmap nativeRegion, float x, float y) {
		super(x, y);

		region = nativeRegion;
		useBuffer = true;
		needsRebuild = true;
	}

	@Override
	public void layout(float parentX, float parentY, float parentWidth, float parentHeight) {
		if(region == null) {
			scaledWidth = (int) (percentWidth * parentWidth / 100f);
			scaledHeight = (int) (percentHeight * parentHeight / 100f);
			onLayout();
		} else {
			scaledWidth = region.getWidth();
			scaledHeight = region.getHeight();
		}
		// Centering example: percentX 50 in a 400-wide parent at 0, with a 100-wide pixmap, gives
		// 200 - 50 = 150.
		screenX = (int) ((percentX * parentWidth / 100f) + parentX - (scaledWidth / 2f));
		screenY = (int) ((percentY * parentHeight / 100f) + parentY - (scaledHeight / 2f));

		layoutNeeded = false;
	}

	@Override
	protected void renderTo(Pixmap batch) {
		batch.drawPixmap(region, 0, 0, region.getWidth(), region.getHeight(), 0, 0, region.getWidth(), region.getHeight());
	}

	@Override
	public void dispose() {
		super.dispose();
		if(region != null) region = FrameBuffers.dispose(region);
	}

	@Override
	protected void onPrepare() {
		// The quad is built only on the first prepare and reused afterward.
		if(sprite == null) {
			sprite = new QuadBatch(1, false, true, false);
			sprite.addQuad(0, 0, region.getWidth(), -region.getHeight());
			sprite.setQuadUV(0, new UvRect(buffer), (byte) 0);
			sprite.flush(false);
		}
	}

	@Override
	protected int getScaledWidth() {
		return region.getWidth();
	}

	@Override
	protected int getScaledHeight() {
		return region.getHeight();
	}
}
