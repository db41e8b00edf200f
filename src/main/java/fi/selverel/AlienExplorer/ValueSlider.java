/*
 * Horizontal step slider: a skinned track with a draggable thumb that snaps to evenly spaced
 * values from startValue to endValue. onLayout computes each step's x offset in track coordinates
 * and places the thumb at selectedIndex. Touch handlers hit-test the thumb, let it follow the
 * finger, and report the nearest step's value to the listener. On release, update eases the thumb
 * toward the chosen step. rebuild creates the track and thumb quads, and draw calls it lazily on
 * first use.
 */
package fi.selverel.AlienExplorer;

public final class ValueSlider extends UiComponent {
	/**
	 * Half-width of the thumb's touch box; halfHeight below is its half-height. Both are 32 after
	 * scaling.
	 */
	private int halfThumb;

	private int halfHeight;

	// thumb hit area in track coordinates, calculated in onLayout()
	private IntRect sliderBounds;

	/**
	 * Inset at each end of the track that steps do not reach. toLocalX and draw apply it with
	 * opposite signs.
	 */
	private int thumbWidth;

	int minValue;

	int stepCount;

	// currently selected step index
	int selectedIndex;

	float trackX;

	float trackY;

	/**
	 * Each entry's width holds that step's x offset in track coordinates; height is always 0.
	 */
	private Dimensions[] steps;

	private boolean animating = false;

	private long animStartTime;

	/**
	 * The thumb centre's current x in track coordinates; targetValue is the step position it eases
	 * toward after release.
	 */
	private int currentValue;

	private int targetValue;

	private boolean dragging = false;

	int trackWidth;

	int startValue;

	int endValue;

	int stepSize;

	private boolean enabled = true;

	private QuadBatch labelCache = null;

	public ValueSlider(float y, int startValue, int endValue, int stepSize) {
		this.startValue = startValue;
		this.endValue = endValue;
		this.stepSize = stepSize;
		trackX = 50;
		trackY = y;
		scaleWithParent = false;
		selectedIndex = 0;
		thumbWidth = (int) (RenderManager.uiAtlas.getGroupWidth(33) * 0.81f);
		// Inclusive step count. For example, 0 to 100 by 10 gives 11 steps.
		stepCount = (endValue - startValue) / stepSize + 1;
		steps = new Dimensions[stepCount];
		for (int i = 0; i < stepCount; i++) {
			steps[i] = new Dimensions();
		}

		trackWidth = (int) (RenderManager.getScreenWidth() * 0.9f);
		halfThumb = RenderManager.scaleYInt(32);
		halfHeight = RenderManager.scaleYInt(32);
		sliderBounds = new IntRect();
	}

	private void clampValue(int x) {
		// Keeps the thumb between the first and last step, moves its hit box with it, and stores
		// it as the current position.
		if (x < steps[0].width) {
			x = steps[0].width;
		} else if (x > steps[stepCount - 1].width) {
			x = steps[stepCount - 1].width;
		}
		sliderBounds.minX = x - halfThumb;
		sliderBounds.maxX = x + halfThumb;
		currentValue = x;
	}

	private int nearestStep(int x) {
		// Linear search for the closest step. On a tie the lower index wins because the comparison
		// is strict.
		int index = 0;
		int distance = Math.abs(steps[0].width - x);
		for (int i = 1; i < stepCount; ++i) {
			int newDistance = Math.abs(steps[i].width - x);
			if (newDistance < distance) {
				index = i;
				distance = newDistance;
			}
		}
		return index;
	}

	private final int toLocalX(int x) {
		// convert touch coordinates to local widget coordinates
		int sliderLeft = screenX - trackWidth / 2;
		// screenX is the track centre. For example, screenX 540, trackWidth 900, thumbWidth 81 and
		// a touch at 400 give 400 − 90 − 81 = 229.
		return x - sliderLeft - thumbWidth;
	}

	private int stepToValue(int index) {
		// For example, index 3 with step 10 from 0 gives 30.
		return index * stepSize + startValue;
	}

	private void setStepIndex(int index) {
		// Only the upper end is clamped; negative indexes must be excluded by the caller.
		if (index < stepCount) {
			selectedIndex = index;
		} else {
			selectedIndex = stepCount - 1;
		}
		clampValue(steps[selectedIndex].width);

	}

	@Override
	public final void layout(float left, float top, float childWidth, float childHeight) {
		setBounds(trackX, trackY, trackWidth, minValue);
		super.layout(left, top, childWidth, childHeight);
	}

	@Override
	public final boolean onTouchDown(int x, int y) {
		boolean touch = false;
		if (enabled) {
			IntRect bounds = sliderBounds;
			int localX = toLocalX(x);
			int localY = y - screenY;
			// Only touches inside the thumb's box start a drag. A press elsewhere on the track is
			// not consumed.
			touch = (localX >= bounds.minX && localX <= bounds.maxX && localY >= bounds.minY && localY <= bounds.maxY);
		}
		if (touch) {
			// Grabbing the thumb cancels any snap animation still running.
			animating = false;
			dragging = true;
			Vibration.vibrateHit();
			return true;
		}
		return false;
	}

	/**
	 * Values below the first step take the first; indices past the last step are clamped to it by
	 * setStepIndex.
	 */
	public final void setIndexFromValue(int value) {
		// For example, with start 0 and step 10, a value of 35 maps to index 3 and −20 maps to
		// index 0.
		setStepIndex(Math.max(0, (value - startValue) / stepSize));
	}

	@Override
	public final boolean onTouchDragged(int x, int y) {
		boolean touch = false;
		if (dragging) {
			touch = true;
			int oldX = sliderBounds.minX;
			int oldY = sliderBounds.minY;
			int newIndex = nearestStep(toLocalX(x));
			// The listener hears only step changes while dragging, marked non-final. The thumb
			// itself follows the finger smoothly, clamped to the track.
			if (newIndex != selectedIndex) {
				selectedIndex = newIndex;
				listener.onValueChanged(this, stepToValue(selectedIndex), false);
				Vibration.vibrateTick();
			}
			clampValue(toLocalX(x));
			// Requests further frames only when the thumb actually moved.
			if (oldX != sliderBounds.minX || oldY != sliderBounds.minY) {
				FrameTimer.startDeadline();
			}
		}
		return touch;
	}

	@Override
	public final boolean onTouchUp(int x, int y) {
		boolean touch = false;
		if (dragging) {
			touch = true;
			int oldSliderX = sliderBounds.minX;
			int oldSliderY = sliderBounds.minY;
			// nearestStep always returns a valid index, so the else branch below never changes it.
			int newIndex = nearestStep(toLocalX(x));
			clampValue(toLocalX(x));

			if (newIndex < stepCount) {
				selectedIndex = newIndex;
			} else {
				selectedIndex = stepCount - 1;
			}
			// Leaves the thumb where it was dropped and sets the snap target. update then slides
			// it there.
			targetValue = steps[selectedIndex].width;
			if (!animating) {
				animating = true;

				animStartTime = System.currentTimeMillis();
				FrameTimer.startDeadline();
			}

			animStartTime = System.currentTimeMillis();
			selectedIndex = newIndex;

			// Final report with dynamic true, so the listener can treat this value as committed.
			listener.onValueChanged(this, stepToValue(selectedIndex), true);
			Vibration.vibrateTick();
			dragging = false;
			if (oldSliderX != sliderBounds.minX || oldSliderY != sliderBounds.minY) {
				FrameTimer.startDeadline();
			}
		}
		return touch;
	}

	@Override
	public final void dispose() {
		super.dispose();
		if (labelCache != null) {
			labelCache.dispose();
			labelCache = null;
		}
	}

	@Override
	protected final void onLayout() {
		// Steps are spread evenly across the track minus a thumb inset at each end. For example,
		// 900 − 2 × 81 = 738 across 11 steps gives 73.8 px per step, so step 3 sits at 221.
		float sliderRange = trackWidth - thumbWidth * 2;
		float stepWidth = sliderRange / (stepCount - 1);
		for (int i = 0; i < stepCount; i++) {
			steps[i].width = (int) (i * stepWidth);
			steps[i].height = 0;
		}
		sliderBounds.minY = steps[0].height - halfHeight;
		sliderBounds.maxY = steps[0].height + halfHeight;

		sliderBounds.minX = steps[0].width - halfThumb;
		sliderBounds.maxX = steps[0].width + halfThumb;

		// Reapplies the selection so the thumb matches the freshly computed step positions.
		setStepIndex(selectedIndex);
	}

	@Override
	protected final int getScaledWidth() {
		return 0;
	}

	@Override
	protected final int getScaledHeight() {
		return 0;
	}

	@Override
	public final void rebuild() {
		TileAtlas skin = RenderManager.uiAtlas;
		int thumbWidth = RenderManager.uiAtlas.getGroupWidth(35);
		int thumbHeight = RenderManager.uiAtlas.getGroupHeight(35);
		// Single quad for the thumb, region 35, centred on its origin.
		labelCache = new QuadBatch(1, false, true, false);
		labelCache.addQuad(-thumbWidth / 2, thumbHeight / 2, thumbWidth, thumbHeight);
		labelCache.setQuadUV(0, RenderManager.uiAtlas.getFirstRegion(35), (byte) 0);

		// slider background skin
		int sliderWidth = skin.getGroupWidth(33);
		int sliderHeight = skin.getGroupHeight(33);
		int sliderWidth2 = trackWidth - sliderWidth - sliderWidth;
		// Capacity covers the left cap, one 1-pixel filler quad per middle pixel, and the right
		// cap.
		sprite = new QuadBatch(sliderWidth2 + 2, false, true, false);

		int bgQuad = sprite.addQuad(0, sliderHeight / 2, sliderWidth, sliderHeight);
		sprite.setQuadUV(bgQuad, RenderManager.uiAtlas.getFirstRegion(33), (byte)0);
		for (int index = 0; index < sliderWidth2; index++) {
			int slotQuad = sprite.addQuad(sliderWidth + index, sliderHeight / 2, 1, sliderHeight);
			sprite.setQuadUV(slotQuad, RenderManager.uiAtlas.getFirstRegion(34), (byte)0);
		}
		// The right cap reuses the left cap's region 33. The UV rewrite below swaps left and right
		// on its four vertices to mirror it.
		int fillQuad = sprite.addQuad(sliderWidth2 + sliderWidth, sliderHeight / 2 - 1, sliderWidth, sliderHeight);
		// mirror slider end in x axis
		QuadBatch myQuadBatch = sprite;
		UvRect uv = RenderManager.uiAtlas.getFirstRegion(33);
		int myCompSize = myQuadBatch.vertexStride;
		float[] myVerts = myQuadBatch.vertices;
        // Finds the first vertex's texture coordinates in the packed array; consecutive vertices
        // are vertexStride floats apart.
        int myIdx = fillQuad * myQuadBatch.quadStride;
        if (myQuadBatch.hasColor) {
            myIdx += myQuadBatch.positionOffset + 2;
        } else {
            myIdx += myQuadBatch.positionOffset;
        }
		myVerts[myIdx] = uv.right;
		myVerts[myIdx + 1] = uv.bottom;
		myIdx += myCompSize;
		myVerts[myIdx] = uv.right;
		myVerts[myIdx + 1] = uv.top;
		myIdx += myCompSize;
		myVerts[myIdx] = uv.left;
		myVerts[myIdx + 1] = uv.top;
		myIdx += myCompSize;
		myVerts[myIdx] = uv.left;
		myVerts[myIdx + 1] = uv.bottom;
		// Marks the batch changed so the edited coordinates are uploaded by the following flush.
		myQuadBatch.dirty = true;
		labelCache.flush(false);
		sprite.flush(false);
	}

	@Override
	public final void update() {
		if (animating) {
			long elapsed = (System.currentTimeMillis() - animStartTime);
			// Speed scales with a tenth of the remaining distance, floored at 1. It is multiplied
			// by elapsed milliseconds × 0.1 and the frame rate, so the thumb moves quickly when
			// far away and slows near the target. The result is truncated into the int position,
			// and any overshoot snaps to the target and ends the animation.
			float slideForce = Math.abs(targetValue - currentValue) / 10;
			int oldPos = currentValue;
			if (slideForce < 1) {
				slideForce = 1;
			}
			if (currentValue < targetValue) {
				currentValue += slideForce * (elapsed * 0.1f) * RenderManager.getFrameRate();
				if (currentValue >= targetValue) {
					currentValue = targetValue;
					animating = false;
				}
			} else {
				currentValue -= slideForce * (elapsed * 0.1f) * RenderManager.getFrameRate();
				if (currentValue <= targetValue) {
					currentValue = targetValue;
					animating = false;
				}
			}
			sliderBounds.minX = currentValue - halfThumb;
			sliderBounds.maxX = currentValue + halfThumb;
			if (currentValue != oldPos) {
				FrameTimer.startDeadline();
			}
			// Restarting the clock each frame makes elapsed the time since the last update, not
			// since the release.
			animStartTime = System.currentTimeMillis();
		}
	}

	@Override
	public final void draw(int baseY) {
		// Track quads are built lazily on first draw, after layout has set trackWidth.
		if (sprite == null) {
			rebuild();
		}
		updateTransition();
		if (visible) {
			RenderManager.uiAtlas.upload();
			FrameTimer.enableNormalBlend();
			int sliderLeft = screenX - trackWidth / 2;
			sprite.draw(sliderLeft + animOffsetX, baseY - screenY - animOffsetY);
			// The box's midpoint equals the thumb centre. Adding thumbWidth undoes the inset that
			// toLocalX subtracts, so the drawn thumb lines up with touch positions.
			labelCache.draw(sliderLeft + sliderBounds.minX + (sliderBounds.maxX > sliderBounds.minX ? (sliderBounds.maxX - sliderBounds.minX)
			        : sliderBounds.minX - sliderBounds.maxX) / 2 + thumbWidth + animOffsetX, baseY - screenY - animOffsetY);
			FrameTimer.disableBlend();
		}
	}
}
