/*
 * Draws a pressable button that shows either text cached as glyphs or an atlas icon, and reports
 * clicks to its listener. Setting text, icon, brightness or position recomputes bounds and flags a
 * rebuild; onPrepare then rebuilds the background quad and the optional selected-icon overlay at
 * the scaled size. Touch down, drag and up together track whether a press is still inside,
 * shifting the drawing a couple of scaled pixels while it is. Dim mode blocks presses and draws
 * text in a faded colour; flashDim dims for a fixed time that draw later ends.
 */
package fi.selverel.AlienExplorer;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix4;

/**
 * Button showing a text or an icon.
 */
public final class TextButton extends UiComponent {
	/**
	 * The faded colour is the text colour at quarter alpha, used while dim; setText runs last
	 * because it needs the glyph cache and colours set above.
	 */
	public TextButton(BitmapFont font, String text, Color color, float posX,
			float posY) {
		this.font = font;
		this.posX = posX;
		this.posY = posY;
		scaleWithParent = false;
		showsIcon = false;
		glyphCache = new BitmapFontCache(font);
		this.textColor = color;
		this.showsIcon = false;
		this.dimColor = new Color(0x969696ff);
		this.fadedColor = new Color(color);
		fadedColor.a = 0.25f;
		needsRebuild = true;
		setText(text);
	}

	/**
	 * Icon button: size comes from the atlas group, and text and glyph cache stay null, so draw
	 * skips the text pass.
	 */
	public TextButton(TileAtlas sheet, int group, float posX, float posY) {
		this.spriteSheet = sheet;
		this.posX = posX;
		this.posY = posY;
		iconWidth = sheet.getGroupWidth(group);
		iconHeight = sheet.getGroupHeight(group);
		fromList = true;
		scaleWithParent = false;
		showsIcon = false;
		setIconIndex(group);
	}

	public TextButton(String text, Color color, float posX, float posY) {
		this(RenderManager.fontLabel, text, color, posX, posY);
	}

	/**
	 * Center the text on the button
	 */
	private void centerText() {
		// Example: scaledWidth 130 and text width 60 give textOffsetX 35; the Y offset is negative
		// because draw adds it to an upward-growing y.
		if (text != null) {
			textOffsetX = scaledWidth / 2 - textLayout.width / 2f;
			textOffsetY = -scaledHeight / 2f + textLayout.height / 2f;
		}
	}

	public void setY(float newY) {
		// The horizontal position is reset to 50 whatever it was; bounds are rebuilt from the text
		// or, for icon buttons, the stored icon size.
		posX = 50;
		posY = newY;
		needsRebuild = true;
		if (text != null)
			setText(text);
		else
			setBounds(posX, posY, iconWidth, iconHeight);
	}

	@Override
	public void layout(float x, float y, float width, float height) {
		// Icon buttons take bounds from the current frame's atlas group before the parent layout
		// runs, so a frame changed by setIconIndex changes the size.
		if (spriteSheet != null)
			setBounds(posX, posY,
					spriteSheet.getGroupWidth(frameIndex),
					spriteSheet.getGroupHeight(frameIndex));
		super.layout(x, y, width, height);
	}

	private float posX;
	private float posY;
	/** true if touch was pressed and inside the button rect */
	private boolean touchDown = false;
	/** true if touch is currently on this button */
	private boolean touchInside = false;
	/** true if this is an icon button instead of a text button */
	private boolean showsIcon = true;
	private boolean fromList = false;
	private Color tint2;
	private Color dimColor;
	private Color fadedColor;

	@Override
	protected void renderTo(Pixmap spriteBatch) {
		// Only icon-mode buttons paint a background: the tint when bright, the dim colour
		// otherwise.
		if (showsIcon) {
			if (bright)
				spriteBatch.setColor(tint2);
			else
				spriteBatch.setColor(dimColor);
			spriteBatch.fillRectangle(0, 0, scaledWidth, scaledHeight);
		}
	}

	public void setIcon(TileAtlas atlas, int icon) {
		spriteSheet = atlas;
		frameIndex = icon;
		showsIcon = true;
		needsRebuild = true;
		// Re-running setText switches the bounds to the fixed icon-button size.
		if (text != null)
			setText(text);
	}

	public void setText(String text) {
		this.text = text;
		glyphCache.clear();
		// Bright buttons draw in the text colour, dim ones in the faded copy, so a brightness
		// change must call this again to recolour the glyphs.
		if (bright)
			textLayout = Util.drawTextAtOrigin(glyphCache, text, textColor,
					true);
		else
			textLayout = Util.drawTextAtOrigin(glyphCache, text, fadedColor,
					false);
		float Width, Height;
		// Icon buttons use a fixed 130 by 45 size scaled by screen height; text buttons fit the
		// measured text.
		if (showsIcon) {
			Width = RenderManager.scaleYInt(130);
			Height = RenderManager.scaleYInt(45);
		} else {
			Width = textLayout.width;
			Height = textLayout.height;
		}
		setBounds(posX, posY, Width, Height);
		needsRebuild = true;
		FrameTimer.startDeadline();

	}

	private String text = null;
	private Color textColor;
	private BitmapFont font = null;
	private BitmapFontCache glyphCache = null;
	private com.badlogic.gdx.graphics.g2d.GlyphLayout textLayout = null;
	boolean bright = true;

	/**
	 * Set the button mode
	 * 
	 * @param bright
	 *            true for full brightness
	 */
	public void setBright(boolean bright) {
		// Work happens only on a real change; the release time is cleared either way, cancelling a
		// pending restore from flashDim.
		if (this.bright != bright) {
			this.bright = bright;
			if (this.bright)
				setTint(tint2);
			else
				setTint(dimColor);
			if (text != null)
				setText(text);
			needsRebuild = true;
			FrameTimer.startDeadline();
		}
		releaseTime = 0;
	}

	@Override
	public boolean onTouchDown(int x, int y) {
		boolean hit = false;
		// Dim or disabled buttons ignore presses. The 2-pixel shift gives the pressed look and is
		// undone when the touch leaves or lifts.
		if (!disabled && bright && hitTest(x, y)) {
			Vibration.vibrateHit();
			touchDown = true;
			touchInside = true;
			offsetX = RenderManager.scaleYInt(2);
			offsetY = RenderManager.scaleYInt(2);
			hit = true;
			FrameTimer.startDeadline();
		}
		return hit;
	}

	/** Change icon index, don't set image source */
	public void setIconIndex(int index) {
		frameIndex = index;
		layoutNeeded = true;
		needsRebuild = true;
		FrameTimer.startDeadline();
	}

	@Override
	public boolean onTouchDragged(int x, int y) {
		boolean hit = false;
		// Returns true only when the inside state flips: re-entering after a press re-applies the
		// shift, leaving removes it.
		if (touchDown && !touchInside && hitTest(x, y)) {
			touchInside = true;
			offsetX = RenderManager.scaleYInt(2);
			offsetY = RenderManager.scaleYInt(2);
			FrameTimer.startDeadline();
			hit = true;
		} else if (touchInside && !hitTest(x, y)) {
			touchInside = false;
			offsetX = offsetY = 0;
			FrameTimer.startDeadline();
			hit = true;
		}
		return hit;
	}

	public void makeDim() {
		if (dimColor == null)
			dimColor = new Color();
		dimColor.set(1, 1, 1, 0.25f);
	}

	@Override
	public void draw(int ortho2DHeight) {
		super.draw(ortho2DHeight);
		if (!visible)
			return;
		// Ends a flashDim: once the stored time passes, the button becomes bright again.
		if (!bright && releaseTime > 0 && System.currentTimeMillis() >= releaseTime) {
			setBright(true);
			releaseTime = 0;
		}
		float shadowPos = 0;
		if (shadow != null) {
			shadowPos = (int) shadow.position;
		}
		if (glyphCache != null) {
			SpriteBatch batch = RenderManager.gameBatch;
			if (alpha != 1)
				batch = RenderManager.uiBatch;
			// RenderManager.identityMatrix is reused as scratch and overwritten with the view
			// matrix on each call; text with partial alpha goes through the UI batch so the mask
			// shader's alpha uniform applies.
			Matrix4 modelMatrix = RenderManager.identityMatrix;
			modelMatrix.set(RenderManager.viewMatrix);
			modelMatrix.translate(screenX + offsetX + textOffsetX + (int) animOffsetX,
					ortho2DHeight - screenY - offsetY + (int) textOffsetY
							- (int) animOffsetY + shadowPos, 0);
			batch.setProjectionMatrix(modelMatrix);
			batch.begin();
			if (alpha != 1)
				RenderManager.shaderMask.setUniformf("u_alpha", alpha);
			glyphCache.draw(batch);
			batch.end();
		}
		if (iconMesh != null && selectedIndex >= 0) {
			// The overlay is placed by the selected icon's own height so its top lines up with the
			// button's top edge.
			int imageHeight = spriteSheet.getGroupHeight(selectedIndex);
			float drawX = screenX + offsetX + (int) animOffsetX;
			float drawY = shadowPos + (ortho2DHeight - screenY - imageHeight
					- offsetY - (int) animOffsetY);
			spriteSheet.upload();
			FrameTimer.enableNormalBlend();
			iconMesh.draw(drawX, drawY);
			FrameTimer.disableBlend();
		}
	}

	@Override
	public boolean onTouchUp(int x, int y) {
		boolean hit = true;
		// Returns false only for a release not ending a press inside the button; a matching
		// release clicks, then starts a fade for holdDelay when set.
		if (touchInside) {
			offsetX = offsetY = 0;
			FrameTimer.startDeadline();
		}
		if (touchDown && hitTest(x, y)) {
			// A click ends the press, so a later release needs a new one.
			touchDown = touchInside = false;
			if (listener != null && bright) {
				Vibration.vibrateHit();
				SoundEffectManager.play(49);
				listener.onClick(this);
				if (holdDelay > 0) {
					startFade(holdDelay, true);
				}
			}
		} else {
			offsetX = offsetY = 0;
			touchDown = false;
			touchInside = false;
			hit = false;
		}
		return hit;
	}

	public boolean disabled = false;
	public float holdDelay = 0;

	public void flashDim() {
		setBright(false);
		// Dims now and lets draw restore brightness 2000 ms later.
		releaseTime = System.currentTimeMillis() + 2000;
	}

	private long releaseTime = 0;
	private float textOffsetX = 0;
	private float textOffsetY = 0;
	// Mesh for drawing the selected icon over the button
	private QuadBatch iconMesh = null;

	@Override
	public void dispose() {
		super.dispose();
		if (iconMesh != null) {
			iconMesh.dispose();
			iconMesh = null;
		}
	}

	// Icon drawn over the button, -1 for none
	int selectedIndex = -1;

	@Override
	protected void onLayout() {
	}

	@Override
	public void invalidate() {
		super.invalidate();
	}

	@Override
	protected void onPrepare() {
		// Rebuilds the background quad at the scaled size; UVs come from the atlas frame, or span
		// the whole texture with the light shader for icon buttons without a sheet.
		if (spriteSheet != null || showsIcon) {
			if (sprite == null)
				sprite = new QuadBatch(1, false, true, false);
			else
				sprite.reset();
			sprite.addQuad(0, scaledHeight, scaledWidth, scaledHeight);
			if (spriteSheet != null) {
				sprite.setQuadUV(0,
						spriteSheet.getFirstRegion(frameIndex),
						(byte) 0);
				centerText();
			} else if (showsIcon) {
				shader = RenderManager.shaderLight;
				sprite.setQuadUV(0, new UvRect(0f, 0f, 1f,
						1f), (byte) 0);
				centerText();
			} else {
				if (buffer != null) {
					sprite.setQuadUV(0, new UvRect(
							buffer), (byte) 0);
				}
			}
			sprite.flush(false);
			// The overlay reads its region from spriteSheet, so a selection needs an atlas; with
			// none the old mesh is emptied and draw skips it because selectedIndex is negative.
			if (selectedIndex != -1) {
				if (iconMesh == null)
					iconMesh = new QuadBatch(1, false, true, false);
				else
					iconMesh.reset();
				iconMesh.addQuad(0, scaledHeight, scaledWidth, scaledHeight);
				iconMesh.setQuadUV(0,
						spriteSheet.getFirstRegion(selectedIndex),
						(byte) 0);
			} else if (iconMesh != null)
				iconMesh.reset();
		}
	}

	private float iconWidth;
	private float iconHeight;
}
