/*
 * Holds an ordered list of UiComponents inside a region of the screen given in percent, by default
 * the whole screen. layoutChildren computes the region and hands it to each child's layout.
 * Render, touch and update calls walk the children in insertion order and skip hidden ones. A
 * listener set here is pushed to existing children, and addChild passes it to later ones.
 */
package fi.selverel.AlienExplorer;

import com.badlogic.gdx.utils.Array;

/**
 * A generic container for components with absolute layout.
 * 
 */
public class UiContainer implements UiElement {
	private SettingsListener listener = null;

	/**
	 * Time of the last update, in milliseconds.
	 */
	protected long lastFrameTime;

	/**
	 * Time passed since the last update.
	 */
	protected float deltaTime;

	/**
	 * The screen width of the UiContainer.
	 */
	protected int screenWidth;

	/**
	 * The screen height of the UiContainer.
	 */
	protected int screenHeight;

	private float percentX, percentY;

	private float percentWidth, percentHeight;

	Array<UiComponent> children;

	private float originX, originY;

	private float pixelWidth, pixelHeight;

	private float shiftX, shiftY;

	public UiContainer(int screenWidth, int screenHeight) {
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		percentX = 50.0f;
		percentY = 50.0f;
		percentWidth = 100.0f;
		percentHeight = 100.0f;
		// An ordered array, so touch and draw order follow addChild order.
		children = new Array<UiComponent>(true, 20);
		// Runs before any child exists, only to compute the region: for 800x480, pixelWidth is 800
		// and originX is 400 - 400 = 0.
		layoutChildren(screenWidth, screenHeight);
		shiftX = 0.0f;
		shiftY = 0.0f;
	}

	public final void layoutChildren(int mainWidth, int mainHeight) {
		pixelWidth = percentWidth * mainWidth / 100.0f;
		pixelHeight = percentHeight * mainHeight / 100.0f;
		originX = percentX * mainWidth / 100.0f - pixelWidth / 2.0f;
		originY = percentY * mainHeight / 100.0f - pixelHeight / 2.0f;
		for (UiComponent child : children) {
			// Each child is invalidated first so it rebuilds and lays out against the new region.
			child.invalidate();
			child.layout(originX + shiftY, originY + shiftX, pixelWidth, pixelHeight);
		}
	}

	@Override
	public void setTransition(Tween trans) {
		for (UiComponent child : children) {
			// Children flagged finished keep their current state and get no tween.
			if (!child.finished) {
				child.setTransition(trans);
			}
		}
	}

	public final void setListener(SettingsListener listener) {
		this.listener = listener;
		for (UiComponent child : children) {
			child.setListener(listener);
		}
	}

	/**
	 * Adds a child to the UiContainer
	 */
	public final UiComponent addChild(UiComponent child) {
		if (child != null) {
			children.add(child);
			if (listener != null) {
				child.setListener(listener);
			}
			// Laid out at once with the current region, so the child has a position before its
			// first draw.
			child.layout(originX, originY, pixelWidth, pixelHeight);
		}
		return child;
	}

	public boolean onTouchDown(int screenX, int screenY) {
		for (UiComponent child : children) {
			// The first visible child that handles the touch stops the search, so earlier children
			// take priority.
			if (child.isVisible() && child.onTouchDown(screenX, screenY)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void render() {
		for (UiComponent child : children) {
			if (child.isVisible()) {
				// Children invalidated by a size change are laid out lazily here, only when drawn.
				if (child.isLayoutNeeded()) {
					child.layout(originX + shiftY, originY + shiftX, pixelWidth,
							pixelHeight);
				}
				child.draw(screenHeight);
			}
		}
	}

	/**
	 * Removes a child from the UiContainer
	 */
	public final void removeChild(UiComponent child) {
		for (int i = 0; i < children.size; ++i) {
			// Matches by identity and removes only the first occurrence.
			if (children.get(i) == child) {
				children.removeIndex(i);
				break;
			}
		}
	}

	public boolean onTouchDragged(int screenX, int screenY) {
		for (UiComponent child : children) {
			if (child.isVisible() && child.onTouchDragged(screenX, screenY)) {
				return true;
			}
		}
		return false;
	}

	public boolean onTouchUp(int screenX, int screenY) {
		for (UiComponent child : children) {
			if (child.isVisible() && child.onTouchUp(screenX, screenY)) {
				return true;
			}
		}
		return false;
	}

	public void update() {
		// deltaTime is in milliseconds, taken between consecutive update calls.
		deltaTime = System.currentTimeMillis() - lastFrameTime;
		lastFrameTime = System.currentTimeMillis();
		for (UiComponent child : children) {
			if (child.isVisible()) {
				child.update();
			}
		}
	}

	public final void rebuildChildren() {
		for (UiComponent child : children) {
			child.rebuild();
		}
	}

	public final void disposeChildren() {
		for (UiComponent child : children) {
			child.dispose();
		}
	}
}
