/*
 * Shows one line of shadowed text cached in a BitmapFontCache, and can replace it with a
 * cross-fade. queueText() stores the next string and starts a half-second timer. Each draw()
 * advances that timer: it fades out, swaps the text through applyText() at the midpoint, then
 * fades back in. applyText() rebuilds the glyph cache and recomputes the draw position from the
 * new layout, so setText(), onLayout() and the midpoint swap share one path. Below full alpha the
 * label draws through the UI batch and passes the alpha to the mask shader.
 */
package fi.selverel.AlienExplorer;

import com.badlogic.gdx.graphics.Color;

// Label that can fade text
public final class FadeLabel extends UiComponent {

	private Color color;
	com.badlogic.gdx.graphics.g2d.GlyphLayout layout;
	private com.badlogic.gdx.graphics.g2d.BitmapFontCache renderer;
	private Color pendingColor = null;
	private String pendingText = null;
	private com.badlogic.gdx.graphics.g2d.BitmapFont atlas;
	private int alignment, drawX, drawY;

	private float anchorX, anchorY;
	private float fadeTime, fadeDuration;

	String text;
	
	public FadeLabel(String text, int align, com.badlogic.gdx.graphics.g2d.BitmapFont fontTexture, float x, float y) {
		super(x, y);

		atlas = fontTexture;
		anchorX = x;
		anchorY = y;
		alignment = align;
		this.text = text;

		scaleWithParent = false;
		renderer = new com.badlogic.gdx.graphics.g2d.BitmapFontCache(fontTexture);
		color = GameSettings.selectedColor;
	}

	public void setColorValue(int rgbHex) {
		color = new Color(rgbHex);
	}
	
	@Override
	public void setTint(Color col) {
		color = col;
	}

	public void queueText(String text) {
		pendingColor = null;
		pendingText = text;
		fadeDuration = 0.5f;
		fadeTime = 0f;
	}

	public void setText(String text) {
		applyText(text, true);
	}

	/**
	 * With instant set, any queued fade is cancelled and the text shows at full opacity. The
	 * midpoint swap passes false so that the running fade continues.
	 */
	private void applyText(String text, boolean instant) {
		this.text = text;
		if(instant) {
			pendingText = null;
			fadeDuration = 0f;
			alpha = 1f;
		}
		// The cache is cleared first so the old glyphs are not drawn along with the new text.
		renderer.clear();
		layout = Util.drawTextShadowed(renderer, text, 0, 0, color, true);
		updatePosition();
		FrameTimer.startDeadline();
	}

	@Override
	protected void onLayout() {
		applyText(text, true);
	}

	// Alignment 0 centers the text horizontally, 1 offsets it by the text height
	public void updatePosition() {
		if(alignment == 0) {
			drawX = screenX - (int) (layout.width / 2f);
			drawY = screenY;
		} else if(alignment == 1) {
			drawX = screenX;
			drawY = screenY + (int) layout.height;
		} else {
			drawX = screenX;
			drawY = screenY;
		}
	}

	@Override
	public void draw(int screenHeight) {
		if(renderer == null) return;
		com.badlogic.gdx.graphics.g2d.SpriteBatch batch = RenderManager.gameBatch;
		updateTransition();
		if(!visible) return;
		// Alpha runs 1 to 0 over the first half and 0 to 1 over the second. With a duration of
		// 0.5, at fadeTime 0.05 alpha is 0.8, and at 0.3 it is 0.2.
		if(fadeDuration > 0f) {
			fadeTime += FrameTimer.getSmoothedDelta();
			if(fadeTime >= fadeDuration) {
				fadeDuration = 0f;
				alpha = 1f;
			} else if(fadeTime >= fadeDuration / 2f) {
				// The swap happens only once per fade, because pendingText is nulled on the first
				// frame past the midpoint.
				if(pendingText != null) {
					if(pendingColor != null) {
						color = pendingColor;
						pendingColor = null;
					}
					applyText(pendingText, false);
					pendingText = null;
				}
				// Example: duration 0.5 and fadeTime 0.4 give (0.4 - 0.25) * 2 / 0.5 = 0.6.
				alpha = (fadeTime - fadeDuration / 2f) * 2f / fadeDuration;
			} else {
				alpha = 1f - fadeTime * 2f / fadeDuration;
			}
		}
		
		if (alpha != 1f) {
			batch = RenderManager.uiBatch;
		}
		batch.setProjectionMatrix(RenderManager.viewMatrix);
		batch.begin();
		if (alpha != 1f) {
			RenderManager.shaderMask.setUniformf("u_alpha", alpha);
		}
		// The layout uses y-down coordinates, flipped here against screenHeight, plus any
		// animation offset from the transition.
		renderer.setPosition(drawX + (int) animOffsetX, screenHeight - drawY - (int) animOffsetY);	
		renderer.draw(batch);
		batch.end();
	}
}
