/*
 * Base class for positioned, drawable UI pieces. layout turns percentage bounds into a pixel
 * position and size, and hitTest checks touches against the same box. draw advances any tween,
 * rebuilds lazily and draws the sprite with a shader chosen by tint and alpha. Implementing
 * TextureData lets a component be its own texture source: rebuild passes it to a new Texture,
 * which asks consumePixmap for a pixmap filled by renderTo. Tweens from startFade or
 * startTransition are advanced by the component itself; ones passed through setTransition(Tween)
 * are only read.
 */
package fi.selverel.AlienExplorer;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.GdxRuntimeException;

public class UiComponent implements TextureData {
	public int depth;
	protected int frameIndex;
	protected int screenX;
	protected int screenY;
	protected int scaledWidth;
	protected int scaledHeight;
	protected boolean needsRebuild = true;
	protected Color tint = null;
	protected ShaderProgram shader = null;
	protected int offsetX = 0;
	protected int offsetY = 0;
	protected ScrollController shadow = null;
	protected float animOffsetX = 0.0f;
	protected float animOffsetY = 0.0f;
	protected Tween transition = null;
	protected SettingsListener listener = null;
	protected TileAtlas spriteSheet = null;
	protected QuadBatch sprite = null;
	protected TextureRegion buffer = null;
	protected boolean useBuffer = false;
	protected Pixmap.Format format = Pixmap.Format.RGBA8888;
	protected FloatCurve inBlend = null;
	protected FloatCurve outBlend = null;
	protected float alpha = 1.0f;
	/**
	 * True when this component advances transition itself each frame; false when it only reads a
	 * tween advanced elsewhere.
	 */
	private boolean hasTransition;
	public boolean finished = false;
	/**
	 * Turned into finished when the current tween is released.
	 */
	protected boolean pendingFinish = false;
	public Object userData = null;
	/**
	 * 1 centres on the percentage point; 2 (horizontal) or 3 (vertical) puts the left or top edge
	 * there; other values leave the position as set.
	 */
	protected int horizontalAlign;
	protected int verticalAlign;
	protected boolean autoPosition;
	/**
	 * When false, percentWidth and percentHeight are read as pixels.
	 */
	protected boolean scaleWithParent;
	protected boolean visible;
	protected float percentX;
	protected float percentY;
	protected float percentWidth;
	protected float percentHeight;
	protected boolean layoutNeeded;

	public UiComponent() {
		horizontalAlign = 1;
		verticalAlign = 1;
		autoPosition = true;
		scaleWithParent = true;
		needsRebuild = true;
		visible = true;
	}

	// absolute percentages layout ctor.
	public UiComponent(float h, float v) {
		percentX = h;
		percentY = v;
		// Size starts at zero; setBounds gives the component a width and height.
		percentWidth = 0.0f;
		percentHeight = 0.0f;
		horizontalAlign = 1;
		verticalAlign = 1;
		autoPosition = true;
		scaleWithParent = true;
		layoutNeeded = true;
		visible = true;
	}

	@Override
	public final void consumeCustomData(int depth) {
		throw new GdxRuntimeException("This TextureData implementation does not support custom data!");
	}

	public void setTint(Color tint) {
		this.tint = tint;
	}

	protected void renderTo(Pixmap pixmap) {

	}

	public final void setInBlend(FloatCurve curve) {
		this.inBlend = curve;
	}

	public void setShadow(ScrollController controller) {
		shadow = controller;
	}

	public void setTransition(Tween trans) {
		setTransition(trans, false);
	}

	public final void setTransition(Tween trans, boolean hasTransition) {
		// A non-null tween records whether this component should advance it and, if already
		// stopped, shows the component; null releases the current tween, resetting alpha, offsets
		// and visibility.
		if (trans != null) {
			this.hasTransition = hasTransition;
			if (trans.isStopped()) {
				setVisible(true);
			}
		} else if (transition != null) {
			releaseTransition(transition);
		}
		transition = trans;
	}

	public final void setListener(SettingsListener listener) {
		this.listener = listener;
	}

	@Override
	public final boolean isPrepared() {
		return true;
	}

	public boolean onTouchDown(int x, int y) {
		return false;
	}

	@Override
	public final void prepare() {
		throw new GdxRuntimeException(
				"prepare() must not be called on a UIComponent instance as it is already prepared.");
	}

	/**
	 * Clamped to 0..1: 1.5 becomes 1 and -0.2 becomes 0.
	 */
	public final void setAlpha(float alpha) {
		this.alpha = alpha;
		if (this.alpha > 1.0f) {
			this.alpha = 1.0f;
		} else if (this.alpha < 0.0f) {
			this.alpha = 0.0f;
		}
	}

	protected final void setBounds(float percentX, float percentY,
			float percentWidth, float percentHeight) {
		this.percentX = percentX;
		this.percentY = percentY;
		this.percentWidth = percentWidth;
		this.percentHeight = percentHeight;
		layoutNeeded = true;
	}

	private void releaseTransition(Tween tween) {
		// A fading tween leaves alpha at 1 if stopped and 0 otherwise; a tween that is not stopped
		// also hides the component.
		if (tween.isFading() && tween.isStopped()) {
			alpha = 1.0f;
		} else if (tween.isFading() && !tween.isStopped()) {
			alpha = 0.0f;
		}
		if (!tween.isStopped() && isVisible()) {
			setVisible(false);
		}
		// A finish requested during the tween is reported only now, on release.
		if (pendingFinish) {
			pendingFinish = false;
			finished = true;
		}
		animOffsetY = 0.0f;
		animOffsetX = 0.0f;
	}

	public final Tween startTransition(float targetX, float targetY,
			float seconds, boolean offsetX, boolean offsetY) {
		transition = new Tween();
		transition.startMoveWithFlags(targetX, targetY, seconds, false, offsetX,
				offsetY);
		hasTransition = true;
		return transition;
	}

	public final void setOutBlend(FloatCurve curve) {
		this.outBlend = curve;
	}

	public final void setVisible(boolean visible) {
		this.visible = visible;
	}

	public final Tween startFade(float seconds, boolean fadeIn) {
		// A new fade cancels any finish still pending from the previous tween.
		pendingFinish = false;
		transition = new Tween();
		transition.startFade(seconds, fadeIn);
		// Fading in shows the component at once so it is drawn during the fade; fading out leaves
		// it visible until release.
		if (fadeIn) {
			setVisible(true);
		}
		hasTransition = true;
		return transition;
	}

	public boolean onTouchDragged(int x, int y) {
		return false;
	}

	public void draw(int screenHeight) {
		// The tween is advanced before the visibility check, so a release can change visibility
		// this same frame.
		updateTransition();
		if (visible) {
			rebuild();
			FrameTimer.enableNormalBlend();
			if (sprite != null) {
				// Height is the atlas group height for frameIndex, else the buffer's region
				// height, else scaledHeight.
				int height = scaledHeight;
				if (spriteSheet != null) {
					spriteSheet.upload();
					height = spriteSheet.getGroupHeight(frameIndex);
				} else if (buffer != null) {
					buffer.getTexture().bind();
					height = buffer.getRegionHeight();
				}
				float x = screenX + offsetX + (int) animOffsetX;
				// screenY counts down from the top, so it is flipped: with screenHeight 1000,
				// screenY 100 and height 50, y is 850. Animation offsets are truncated to whole
				// pixels.
				float y = screenHeight - screenY - height - offsetY
						- (int) animOffsetY;
				if (shadow != null) {
					// A scroll position moves the sprite up, and hitTest subtracts the same amount
					// so touches follow it.
					y += (int) shadow.position;
				}
				// No tint at full alpha draws plainly. Below full alpha, shaderGrey is used with
				// u_alpha. With a tint, shaderOutline is used with u_color as well, or drawTinted
				// at full alpha.
				if (tint == null) {
					if (alpha != 1.0f) {
						ShaderProgram shader = RenderManager.shaderGrey;
						shader.bind();
						shader.setUniformf("u_alpha", alpha);
						sprite.drawWithShader(shader, x, y);
						shader.end();
					} else {
						sprite.draw(x, y);
					}
				} else {
					if (alpha != 1.0f) {
						ShaderProgram shader = RenderManager.shaderOutline;
						shader.bind();
						shader.setUniformf("u_alpha", alpha);
						shader.setUniformf("u_color", tint);
						sprite.drawWithShader(shader, x, y);
						shader.end();
					} else {
						sprite.drawTinted(x, y, tint);
					}
				}
			}
			FrameTimer.disableBlend();
		}
	}

	public boolean onTouchUp(int x, int y) {
		return false;
	}

	@Override
	public final int getWidth() {
		// Must match the pixmap size that consumePixmap creates for the texture.
		return Util.adjustForTexture(getScaledWidth());
	}

	public void dispose() {
		if (buffer != null) {
			buffer.getTexture().dispose();
			buffer = null;
		}
		if (sprite != null) {
			sprite.dispose();
			sprite = null;
		}
		// Freed resources are recreated by rebuild on the next draw.
		needsRebuild = true;
	}

	protected boolean hitTest(int x, int y) {
		if (shadow != null) {
			float shadowPadding = -shadow.position;
			if (x >= screenX && x < screenX + scaledWidth
					&& y >= screenY + shadowPadding
					&& y < screenY + shadowPadding + scaledHeight) {
				return true;
			}
			return false;
		}
		if (x >= screenX && x < screenX + scaledWidth && y >= screenY
				&& y < screenY + scaledHeight) {
			return true;
		}
		return false;
	}

	@Override
	public final int getHeight() {
		return Util.adjustForTexture(getScaledHeight());
	}

	public final void setPosition(int x, int y) {
		screenX = x;
		screenY = y;
	}

	protected void onLayout() {
	}

	@Override
	public final boolean isManaged() {
		return true;
	}

	@Override
	public final TextureData.TextureDataType getType() {
		return TextureData.TextureDataType.Pixmap;
	}

	@Override
	public final Pixmap consumePixmap() {
		// Sized with the same adjustment as getWidth and getHeight; renderTo, empty here, fills
		// it.
		Pixmap pixmap = new Pixmap(Util.adjustForTexture(getScaledWidth()), Util.adjustForTexture(getScaledHeight()), format); 
		pixmap.setFilter(Pixmap.Filter.BiLinear); 
		renderTo(pixmap);
		return pixmap;
	}

	@Override
	public final boolean disposePixmap() {
		// True tells the texture to dispose the pixmap after upload, so each consume makes a fresh
		// one.
		return true;
	}

	@Override
	public final Pixmap.Format getFormat() {
		return format;
	}

	@Override
	public final boolean useMipMaps() {
		return false;
	}

	public void invalidate() {
		layoutNeeded = true;
		needsRebuild = true;
	}

	protected void onPrepare() {

	}

	public final void disableAutoPosition() {
		this.autoPosition = false;
	}

	public void rebuild() {
		if (!needsRebuild) {
			return;
		}
		// Any previous buffer texture is disposed before a new one is created from this component.
		if (useBuffer) {
			if (buffer != null) {
				buffer.getTexture().dispose();
				buffer = null;
			}
			buffer = new TextureRegion(new Texture(
					this), getScaledWidth(), getScaledHeight());
			buffer.getTexture().setFilter(Texture.TextureFilter.Linear,
					Texture.TextureFilter.Linear);
			buffer.getTexture().setWrap(Texture.TextureWrap.ClampToEdge,
					Texture.TextureWrap.ClampToEdge);
		}
		onPrepare();
		// A set shader wins; otherwise a tint selects shaderGlow and no tint calls
		// updateAttributes.
		if (sprite != null) {
			if (shader == null) {
				if (tint == null) {
					sprite.updateAttributes();
				} else {
					sprite.shader = RenderManager.shaderGlow;
				}
			} else {
				sprite.shader = shader;
			}
		}
		needsRebuild = false;
	}

	protected final void updateTransition() {
		if (transition != null) {
			if (hasTransition) {
				transition.advance(FrameTimer.averageDelta());
			}
			// Offsets follow inBlend and alpha follows outBlend; a null curve is passed to the
			// tween as it is.
			animOffsetX = transition.getOffsetX(inBlend);
			animOffsetY = transition.getOffsetY(inBlend);
			alpha = transition.getFade(outBlend);
			// A finished tween is released, which resets offsets and may set alpha and visibility,
			// then dropped.
			if (transition.isFinished()) {
				releaseTransition(transition);
				transition = null;
			}
		}
	}

	public final Tween getTransition() {
		return transition;
	}

	public final boolean isVisible() {
		return visible;
	}

	public final boolean isTransitioning() {
		return transition != null;
	}

	public void update() {
	}

	public final boolean isLayoutNeeded() {
		return layoutNeeded;
	}

	protected int getScaledWidth() {
		return scaledWidth;
	}

	protected int getScaledHeight() {
		return scaledHeight;
	}

	// depends on screen dimensions and percentages
	public void layout(float originX, float originY, float availableWidth,
			float availableHeight) {
		if (scaleWithParent) {
			scaledWidth = (int) (percentWidth * availableWidth / 100.0f);
			scaledHeight = (int) (percentHeight * availableHeight / 100.0f);
		} else {
			scaledWidth = (int) percentWidth;
			scaledHeight = (int) percentHeight;
		}
		if (autoPosition) {
			if (horizontalAlign == 1) {
				// Centred example: originX 0, percentX 50, width 800 and scaledWidth 100 give
				// screenX 400 - 50 = 350; with align 2 it is 400.
				screenX = (int) (originX + percentX * availableWidth / 100.0f - getScaledWidth() / 2.0f);
			} else if (horizontalAlign == 2) {
				screenX = (int) (originX + percentX * availableWidth / 100.0f);
			}
			if (verticalAlign == 1) {
				screenY = (int) (originY + percentY * availableHeight / 100.0f - getScaledHeight() / 2.0f);
			} else if (verticalAlign == 3) {
				screenY = (int) (originY + percentY * availableHeight / 100.0f);
			}
		}
		onLayout();
		// The flag is cleared once layout has run.
		layoutNeeded = false;
	}
}
