package fi.selverel.AlienExplorer;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.Array;

/**
 * Scrolling, wrapping list of icons
 */
public final class Carousel extends UiComponent implements com.badlogic.gdx.input.GestureDetector.GestureListener {

	public Carousel(TileAtlas imageSource, float posY, float width, float height) {
		iconSource = imageSource;
		enabled = true;
		pressed = false;
		gestures = new com.badlogic.gdx.input.GestureDetector(this);
		drawOrder = new Array();
		bounds = new com.badlogic.gdx.math.Rectangle(0, posY, width, height);
		items = new Array();
		active = true;
	}

	// Wrap the scroll offset around the ends of the list
	private void wrapScroll() {
		// Wraps to the opposite end instead of clamping, so scrolling past either end continues
		// from the other.
		if (scrollOffset < 0)
			scrollOffset = totalLength;
		else if (scrollOffset > totalLength)
			scrollOffset = 0;
	}

	// Update the current item and the progress towards the next one,
	// notifying the listener
	private void snapToNearest() {
		final int nearest = findNearest();
		if (nearest != lastIndex) {
			currentIndex = nearest;
			lastIndex = nearest;
			advanceTarget(nearest);
			// Kind 1 reports a change of item, with forward as the direction.
			listener.onValueChanged(this, 1, forward);
		} else {
			if (advanceTarget(nearest)) {
				listener.onValueChanged(this, 1, forward);
			}
		}
		CarouselItem item = (CarouselItem) items.get(currentIndex);
		float itemPos = item.position;
		float dist = Util.abs(targetPos - itemPos);
		// Fraction of the way from the current item to targetPos, reported to the listener as kind
		// 2.
		scrollPos = Util.abs((itemPos - scrollOffset) / dist);
		listener.onValueChanged(this, 2, true);
	}

	private static float abs(float a) {
		return a < 0 ? -a : a;
	}

	/**
	 * Set targetPos to the neighbouring item in the scroll direction and
	 * update the nearest index
	 * 
	 * @return true if the nearest index changed
	 */
	private boolean advanceTarget(int nearest) {
		boolean changed = false;
		int newNearest;
		if (scrollOffset > ((CarouselItem) items.get(nearest)).position) {
			newNearest = currentIndex + 1;
			if (newNearest >= items.size) {
				newNearest = 0;
				// Past the last item the target lies one full length beyond the first item, so
				// motion stays continuous across the wrap.
				targetPos = totalLength + ((CarouselItem) items.first()).position;
			} else
				targetPos = ((CarouselItem) items.get(newNearest)).position;
			forward = true;
		} else {
			newNearest = currentIndex - 1;
			if (newNearest < 0) {
				newNearest = items.size - 1;
				// Before the first item the target lies one full length below the last item.
				targetPos = ((CarouselItem) items.peek()).position - totalLength;
			} else
				targetPos = ((CarouselItem) items.get(newNearest)).position;
			forward = false;
		}
		// Update the current best match only when we have a new one
		if (newNearest != this.nearestIndex) {
			this.nearestIndex = newNearest;
			changed = true;
		}
		return changed;
	}

	private void spinBy(int dir) {
		// Speed scales with the frame rate value so a tap spin covers similar ground.
		float snapPerSecond = 1000 * RenderManager.getFrameRate();
		// Snap to current or incremented index
		targetIndex = findNearest() + dir;
		// The target index wraps like the scroll offset.
		if (targetIndex < 0)
			targetIndex = items.size - 1;
		else if (targetIndex >= items.size)
			targetIndex = 0;
		spinning = true;
		velocity = snapPerSecond * dir;
	}

	// Stop spinning
	@Override
	public boolean touchDown(float x, float y, int pointer, int button) {
		spinning = false;
		this.velocity = 0;
		return false;
	}

	// Tapping the left or right half spins one item that way
	@Override
	public boolean tap(float posX, float posY, int count, int button) {
		boolean hit = false;
		if (hitTest((int) posX, (int) posY)) {
			if (posX < (float) RenderManager.screenWidth / 2)
				spinBy(-1);
			else
				spinBy(1);
			hit = true;
		}
		return hit;
	}

	// Fling
	@Override
	public boolean fling(float velX, float velY, int button) {
		if (pressed) {
			spinning = true;
			// Negated and damped so swiping left advances through the list.
			velocity = -velX * 0.3f;
			// deactivate the item snap at end
			lockedIndex = -1;
		}
		return true;
	}

	@Override
	public boolean onTouchDown(int posX, int posY) {
		boolean hit = false;
		dragging = false;
		if (enabled && hitTest(posX, posY)) {
			if (gestures != null)
				gestures.touchDown(posX, posY, 0, 0);
			pressed = true;
			lockedIndex = -1;
			targetIndex = -1;
			FrameTimer.startDeadline();
			hit = true;
		}
		return hit;
	}

	// Pan
	@Override
	public boolean pan(float posX, float posY, float deltaX, float deltaY) {
		if (pressed) {
			spinning = false;
			scrollOffset -= deltaX;
			wrapScroll();
			snapToNearest();
			dragging = true;
		}
		return true;
	}

	private Array drawOrder;
	final private float snapSpeed = 0.5f;
	// Pull of the nearest item on the velocity while spinning freely
	final private float snapPull = 0.1f;
	private float scrollOffset = 0;
	float scaleFactor = 1;

	/**
	 * Set the item size multiplier and the factor applied to the drawing
	 * scale
	 * 
	 * @param f
	 *            item size multiplier
	 * @param offsetY
	 *            factor for the drawing scale
	 */
	public void setScale(float f, float offsetY) {
		itemScale = f;
		scaleFactor = offsetY;
	}

	/** Progress from the current item towards the next one */
	public float scrollPos;
	/** Item size multiplier */
	private float itemScale = 1;

	public void addItem(int icon) {
		if (items.size == 0)
			itemWidth = iconSource.getGroupWidth(icon) * itemScale;
		// Items sit at the centres of equal slots sized from the first icon; with width 100 the
		// third item is at 250 and total length 300.
		final float drawPos = itemWidth / 2 + items.size * itemWidth;
		if (items.size == 0)
			scrollOffset = drawPos;
		CarouselItem newItem = new CarouselItem(this, iconSource, icon,
				drawPos);
		items.add(newItem);
		totalLength = drawPos + itemWidth / 2;
	}

	com.badlogic.gdx.math.Rectangle bounds;
	private TileAtlas iconSource;
	private boolean enabled;
	boolean pressed = false;
	private float itemWidth;
	private float totalLength;
	private boolean forward;
	// items in list order
	private Array items;
	// gesture detector fed with the touch events
	com.badlogic.gdx.input.GestureDetector gestures;
	private float velocity;
	private boolean dragging = false;
	private float targetPos;
	// is the carousel moving of its own accord
	private boolean spinning = false;
	// Index of the targetPos to animate to when spinning
	private int targetIndex = -1;
	private int lockedIndex = -1;
	private int lastIndex = -1;
	public int currentIndex = -1;
	public int nearestIndex = -1;
	int animDir = 0;
	float animTime = 0;
	float animDuration = 0;
	private float scaleMul = 1;

	@Override
	public boolean onTouchDragged(int posX, int posY) {
		if (pressed && gestures != null)
			gestures.touchDragged(posX, posY, 0);
		return false;
	}

	public void settle() {
		if (spinning) {
			final int nearest = findNearest();
			snapTo(nearest);
			listener.onValueChanged(this, 0, false);
		}
	}

	@Override
	public void draw(int ortho2DHeight) {
		updateTransition();
		if (!visible)
			return;
		if (animDir != 0) {
			if (animDir > 0) {
				animTime += FrameTimer.averageDelta();
				if (animTime >= animDuration) {
					scaleMul = 1;
					animDir = 0;
				} else
					scaleMul = animTime / animDuration;
			} else {
				animTime -= FrameTimer.averageDelta();
				if (animTime < 0) {
					scaleMul = 0;
					animDir = 0;
				} else
					scaleMul = animTime / animDuration;
			}
		}
		FrameTimer.startDeadline();
		ShaderProgram litShader = RenderManager.shaderLit;
		iconSource.upload();
		litShader.bind();
		FrameTimer.enableNormalBlend();
		drawOrder.clear();
		for (CarouselItem item : (Iterable<CarouselItem>) items) {
			item.offset = item.position - scrollOffset;
			// Each item is also tried one full length earlier and later, taking the closest, so
			// items near the wrap appear on both sides.
			final float alternate = item.position - totalLength - scrollOffset;
			if (abs(alternate) < abs(item.offset))
				item.offset = alternate;
			final float alternate2 = totalLength - scrollOffset + item.position;
			if (abs(alternate2) < abs(item.offset))
				item.offset = alternate2;
			item.absOffset = abs(item.offset);
			drawOrder.add(item);
		}
		// Sorted farthest first, so the nearest item is drawn last and on top.
		drawOrder.sort();
		for (int i = 0; i < drawOrder.size; i++) {
			float itemAlpha = alpha;
			CarouselItem item = (CarouselItem) drawOrder.get(i);
			// the end of sorted list holds the earliest to zoom in
			if (i < drawOrder.size - 1) {
				// Only the front item keeps full alpha during the zoom animation.
				itemAlpha *= this.scaleMul;
			}
			final float drawAnimX = item.offset + animOffsetX;
			final float drawAnimY = animOffsetY;
			float pulse = 1;
			// Scale falls linearly with distance, reaching zero at two item widths divided by
			// scaleFactor.
			float invertPos = 1 - item.absOffset / (item.width * 2)
					* item.owner.scaleFactor;
			float drawScale = pulse * invertPos;
			// Alpha stays full until the scale drops below about 0.56.
			float fade = 1.8f * drawScale;
			if (fade > 1)
				fade = 1;
			float drawAlpha = itemAlpha * pulse;

			if (drawScale > 0 && drawAlpha > 0) {
				litShader.setUniformf("u_alpha", fade * drawAlpha);
				litShader.setUniformf("u_scale", drawScale);
				final float drawX = drawAnimX
						+ (item.owner.bounds.x + item.owner.bounds.width / 2);
				final float drawY = ortho2DHeight - item.owner.bounds.y
						- item.height / 2 - drawAnimY;
				item.sprite.drawWithShader(litShader, drawX, drawY);
			}
		}
		FrameTimer.disableBlend();
		litShader.end();

		// Process spinning
		if (spinning) {
			snapToNearest();
			wrapScroll();
			// We are moving towards a locked index
			if (lockedIndex > -1) {
				final float BIG_SNAP_SPEED = 400 * RenderManager
						.getFrameRate();
				final float remaining = ((CarouselItem) items.get(lockedIndex)).position
						- scrollOffset;
				// Speed proportional to the remaining distance, capped below, so the lock eases
				// in.
				float snap = 100f * remaining;
				final float target = ((CarouselItem) items
						.get(lockedIndex)).position;
				velocity = snap;
				if (velocity > BIG_SNAP_SPEED)
					velocity = BIG_SNAP_SPEED;
				else if (velocity < -BIG_SNAP_SPEED)
					velocity = -BIG_SNAP_SPEED;
				scrollOffset += velocity * FrameTimer.averageDelta();
				// Arrival is detected by passing the target in the direction of travel, so
				// overshoot still snaps exactly.
				if ((velocity > 0 && scrollOffset >= target)
						|| (velocity < 0 && scrollOffset <= target)) {
					// Arrived at the locked item
					final int nearest = findNearest();
					snapTo(nearest);
					listener.onValueChanged(this, 0, false);
				}
			} else {
				int lowest = 0;
				float closest = ((CarouselItem) items.first()).distanceTo(scrollOffset);
				for (int i = 1; i < items.size; i++) {
					float nextOffset = ((CarouselItem) items.get(i))
							.distanceTo(scrollOffset);
					if (nextOffset < closest) {
						closest = nextOffset;
						lowest = i;
					}
				}
				final float distance = ((CarouselItem) items.get(lowest)).position
						- scrollOffset;
				// Free spin is pulled toward the nearest item and decays to 5% of its speed per
				// second.
				velocity += snapPull * distance;
				velocity *= Math.pow(0.05f, FrameTimer.averageDelta());
				// Lock when the target item is within half its width
				if (targetIndex != -1) {
					float closeEnough = ((CarouselItem) items
							.get(targetIndex)).width / 2;
					if (Util.abs(((CarouselItem) items
							.get(targetIndex)).position
							- scrollOffset) <= closeEnough) {
						lockedIndex = targetIndex;
						targetIndex = -1;
					}
				} else {
					final float snapThreshold = 300;
					// Locks only when already moving toward the nearest item and slow enough, so a
					// fast fling passes items first.
					if ((velocity > 0 && distance > 0)
							|| (velocity < 0 && distance < 0)) {
						if (Util.abs(velocity) < snapThreshold
								* RenderManager.getFrameRate()) {
							// Lock to the right item
							lockedIndex = findNearest();
						}
					}
				}
				scrollOffset += velocity * FrameTimer.averageDelta();
			}
		}
	}

	@Override
	public boolean onTouchUp(int posX, int posY) {
		if (gestures != null)
			gestures.touchUp(posX, posY, 0, 0);
		if (!spinning && dragging) {
			// continue with fling
			spinning = true;
			velocity = 0;
		}
		// The release clears pressed, so a later fling or pan from this press is ignored.
		pressed = false;
		return false;
	}

	@Override
	public boolean panStop(float x, float y, int pointer, int button) {
		return true;
	}

	@Override
	public boolean longPress(float x, float y) {
		return false;
	}

	@Override
	public boolean zoom(float initialDistance, float distance) {
		return false;
	}

	@Override
	public boolean pinch(com.badlogic.gdx.math.Vector2 initialPointer1,
			com.badlogic.gdx.math.Vector2 initialPointer2,
			com.badlogic.gdx.math.Vector2 pointer1, com.badlogic.gdx.math.Vector2 pointer2) {
		return false;
	}

	@Override
	public void pinchStop() {
	}

	/**
	 * Cancel moving and set the given item as the current position
	 * 
	 * @param itemIndex
	 *            index of the item to move to
	 */
	public void snapTo(int itemIndex) {
		scrollOffset = ((CarouselItem) items.get(itemIndex)).position;
		lockedIndex = -1;
		targetIndex = -1;
		spinning = false;
		// The item you see in the center will not trigger
		// increment on next loop.
		lastIndex = -1;
		// Clearing the indices makes the next snap report the item again as a change.
		nearestIndex = currentIndex = -1;
	}

	@Override
	protected boolean hitTest(int x, int y) {
		boolean hit = bounds.x <= x && bounds.x + bounds.width >= x
				&& bounds.y <= y && bounds.y + bounds.height >= y;
		return hit;
	}

	private boolean active;

	final int findNearest() {
		int lowest = 0;
		// Assumes at least one item; an empty list fails here.
		float closest = ((CarouselItem) items.first()).distanceTo(scrollOffset);
		for (int i = 1; i < items.size; i++) {
			float nextOffset = ((CarouselItem) items.get(i))
					.distanceTo(scrollOffset);
			if (nextOffset < closest) {
				closest = nextOffset;
				lowest = i;
			}
		}
		return lowest;
	}
}
