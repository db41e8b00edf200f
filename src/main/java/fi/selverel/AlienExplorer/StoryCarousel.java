/*
 * Shows six story pages side by side as a swipeable carousel. Each page is a 4 by 4 grid of story
 * images, unlocked by save progress or by the shop's reveal flag. The gesture callbacks only move
 * scrollPosition and pick targetIndex. render does the rest each frame: it builds the slots on
 * first use, eases toward targetIndex once panning stops, refreshes the page indicator, loads one
 * more image when the load timer allows, and draws the pages within one slot of scrollPosition.
 * render reads saveData while building slots, so it must be assigned before the first render
 * unless revealStoryActive is set.
 */
package fi.selverel.AlienExplorer;

import com.badlogic.gdx.math.Matrix4;

import java.util.Random;

public final class StoryCarousel implements com.badlogic.gdx.input.GestureDetector.GestureListener, UiElement {
	private int currentIndex = 0;
	private float scrollVelocity = 0f;
	/**
	 * When set, its cancel() ends the current gesture for touches in the top strip, or for pans
	 * that did not start a scroll.
	 */
	com.badlogic.gdx.input.GestureDetector listener = null;
	private com.badlogic.gdx.graphics.g2d.SpriteBatch batch = null;
	private com.badlogic.gdx.graphics.g2d.BitmapFontCache titleCache = null;
	private com.badlogic.gdx.graphics.g2d.BitmapFontCache indexCache = null;
	private Tween scrollTween = null;
	// True when the current touch started inside the scrollable area.
	boolean scrolling = false;
	private StorySlot[] slots = null;
	boolean initialized = false;
	private Random random = new Random();

	private int screenWidth;
	private int screenHeight;
	private Matrix4 transform;
	private int viewWidth;
	private int viewHeight;
	private int topMargin;
	private int centerX;
	private int originY;
	boolean dragged;
	/**
	 * Fractional slot index of the view: 0 shows the first page, and 2.5 sits halfway between
	 * pages 2 and 3.
	 */
	float scrollPosition;
	private float titleHeight;
	private int cellWidth;
	private int cellHeight;
	
	public StoryCarousel() {
		int topBar = RenderManager.getTopBarHeight();
		screenWidth = RenderManager.getScreenWidth();
		screenHeight = RenderManager.getScreenHeight();
		transform = new Matrix4();
		viewWidth = (int) RenderManager.screenViewport.x;
		viewHeight = (int) RenderManager.screenViewport.y;
		topMargin = topBar;
		centerX = RenderManager.getScreenWidth() / 2;
		originY = topMargin;
		dragged = false;
		scrollPosition = 0f;
	
		batch = RenderManager.gameBatch;
		indexCache = new com.badlogic.gdx.graphics.g2d.BitmapFontCache(RenderManager.fontMedium);
		// -1 differs from every valid index, so the updateIndicator call below always builds the
		// indicator text for page 0.
		currentIndex = -1;
		updateIndicator();
		
		// Quarter sizes give the 4 by 4 grid used by every slot; for example, a 1000 by 800 view
		// makes 250 by 200 cells.
		cellWidth = viewWidth / 4;
		cellHeight = viewHeight / 4;
	}

	/**
	 * Creates the slot's cellBatch, sized for its unlocked items and filled later by loadNextItem.
	 * A slot with fewer than 16 unlocked items also gets a labelBatch with one uiAtlas frame per
	 * grid cell: frame 1 for unlocked, 0 for locked.
	 */
	private void buildSlotTexture(int slotIndex) {
		StorySlot slot = slots[slotIndex];
		slot.loadedCount = 0;
		slot.cellBatch = new QuadBatch(slot.itemCount, false, false, false);
		if (slot.itemCount < 16) {
			slot.labelBatch = new QuadBatch(16, false, true, false);
			for (int i = 0; i < 16; i++) {
				StoryItem item = slot.items[i];
				// Grid position from the item index: index 6 gives row 1, column 2, so the quad
				// starts 2 cellWidths across and one cellHeight below viewHeight.
				int row = item.index / 4;
				int col = item.index - row * 4;
				int offsetX = col * cellWidth;
				int offsetY = viewHeight - row * cellHeight;
				int frame = item.unlocked ? 1 : 0;
				int quadId = slot.labelBatch.addQuad(offsetX,
						offsetY, cellWidth, cellHeight);
				slot.labelBatch.setQuadUV(quadId,
						RenderManager.uiAtlas.getFirstRegion(frame),
						(byte) 0);
			}
			slot.labelBatch.flush(false);
		}
	}

	/**
	 * Lays out the unlocked item images of the slot in its picture.
	 */
	private void layoutItems(StorySlot slot) {
		// Positions are in the packed picture, not the grid. Unlocked images go left to right in
		// index order and wrap when the next cell would pass viewWidth. With viewWidth 1000 and
		// cellWidth 250 they land at x 0, 250, 500 and 750, then the next wraps to x 0 one
		// cellHeight down.
		int offsetX = 0;
		int offsetY = 0;
		for (int i = 0; i < 16; i++) {			
			StoryItem item = slot.items[i];
			if (!item.unlocked) continue;
			if (offsetX + cellWidth > viewWidth) {
				offsetX = 0;
				offsetY += cellHeight;
			}
			item.image.xs[0] = offsetX;
			item.image.ys[0] = offsetY;
			// render packs the picture right after this, so every group has to be added here
			// first.
			slot.picture.addGroup(item.image);
			offsetX += cellWidth;
		}
	}

	/**
	 * render calls loadNextItem whenever at least updateInterval milliseconds have passed since
	 * lastUpdateTime.
	 */
	private long lastUpdateTime;

	long updateInterval;
	
	/**
	 * Loads one not yet shown image per call: from the current slot while it has any left,
	 * otherwise from the nearest slot that has some left.
	 */
	private void loadNextItem() {
		StorySlot currentSlot = slots[currentIndex];
		StorySlot slot = null;
		if (currentSlot.loadedCount < currentSlot.itemCount) {
			slot = currentSlot;
		} else {
			// Searches outward one step at a time. At equal distance the side with more remaining
			// items wins, and a tie goes left. For example, from slot 2, with slot 1 having 3 left
			// and slot 3 having 5, slot 3 is chosen.
			for (int distance = 1; distance < slots.length; distance++) {
				StorySlot left = null;
				if (currentIndex - distance >= 0) {
					left = slots[currentIndex - distance];
				}
				StorySlot right = null;
				if (currentIndex + distance < slots.length) {
					right = slots[currentIndex + distance];
				}
				int remainingLeft = (left != null) ? left.itemCount
						- left.loadedCount : 0;
				int remainingRight = (right != null) ? right.itemCount
						- right.loadedCount : 0;
				if (remainingLeft > 0 || remainingRight > 0) {
					if (remainingLeft < remainingRight) {
						slot = right;
					} else {
						slot = left;
					}
					break;
				}
			}
		}
		if (slot != null) {
			int rand = 0;
			// rand counts through the unshown unlocked items in index order to pick one. With 3
			// left, bound is 2 and rand is 0 or 1. With 1 left, bound is 0 and rand stays 0.
			int bound = slot.itemCount - slot.loadedCount - 1;
			if (bound > 0) {
				rand = random.nextInt(bound);
			}
			int counter = 0;
			for (int i = 0; i < 16; i++) {							
				StoryItem item = slot.items[i];
				if (!item.unlocked) continue;
				
				if (!item.shown) {
					if (rand == counter) {
						int row = item.index / 4;
						int col = item.index - row * 4;
	
						TileAtlas picture = slot.picture;
						// While revision is below the tile count, this uploads tile page i into
						// the picture's texture. The first upload creates the texture, with
						// keepPending and forceAll cleared for that call and set again afterwards.
						if (picture.revision < picture.tileList.size) {
							Page page = picture.tiles[i];
							if (picture.texture == null) {
								picture.keepPending = false;
								picture.forceAll = false;
								picture.createTexture();
								picture.keepPending = true;
								picture.forceAll = true;
							}
							picture.uploadGroup(page);
							picture.revision++;
						}
						// Update texture & draw to slot texture.
						if (slot.itemCount < 16) {
							// Partly unlocked slots shift each image by the slot's offsetX and
							// offsetY inside its cell, using the inset sizes set in render. Full
							// slots place it at the cell corner.
							int offsetX = col * cellWidth + slot.offsetX;
							int offsetY = viewHeight - row * cellHeight
									- slot.offsetY;
							int quadId = slot.cellBatch.addQuad(offsetX,
									offsetY, slot.slotWidth, slot.slotHeight);
							slot.cellBatch.setQuadUV(quadId,
									item.image.regions[0], (byte) 0);
						} else {
							int offsetX = col * cellWidth;
							int offsetY = viewHeight - row * cellHeight;
							int quadId = slot.cellBatch.addQuad(offsetX, offsetY,
									slot.slotWidth, slot.slotHeight);
							slot.cellBatch.setQuadUV(quadId,
									item.image.regions[0], (byte) 0);
						}
						slot.cellBatch.flush(false);
						slot.loadedCount++;
						item.shown = true;
	
						// Only a slot with all 16 items unlocked can reach 16 loads, since
						// loadedCount never exceeds itemCount. Its cell quads are then replaced by
						// one quad showing the packed picture, with UVs set to the fraction of the
						// picture texture that the view covers.
						if (slot.loadedCount >= 16) {
							float width = (float) (viewWidth - 3)
									/ slot.picture.getWidth();
							float height = (float) viewHeight
									/ slot.picture.getHeight();
							UvRect uv = new UvRect(0, 0, width, height);
							slot.cellBatch.reset();
							slot.cellBatch.addQuad(0f, viewHeight,
									viewWidth - 3, viewHeight);
							slot.cellBatch.setQuadUV(0, uv, (byte) 0);
							slot.cellBatch.flush(false);
						}
						break;
					} else {
						counter++;
					}
				}
			}

			// Reset frame timer deadline.
			FrameTimer.startDeadline();
		}
	}

	/**
	 * The tween's offsets are added to every draw position in render.
	 */
	@Override
	public final void setTransition(Tween transition) {
		this.scrollTween = transition;
	}

	@Override
	public final boolean touchDown(float x, float y, int pointer, int button) {
		// Nearest page when the finger goes down; fling steps one page from this, not from where
		// the drag ended.
		roundedIndex = (int) (scrollPosition + 0.5f);
		// Touches in the last getTopBarHeight pixels of the y range do not scroll and cancel the
		// gesture.
		if (y >= RenderManager.getScreenHeight()
				- RenderManager.getTopBarHeight()) {
			scrolling = false;
			if (listener != null) {
				listener.cancel();
			}
		} else {
			scrolling = true;
		}
		return true;
	}

	@Override
	public final boolean tap(float x, float y, int count, int button) {
		return false;
	}

	int targetIndex;
	private int roundedIndex;

	@Override
	public final boolean fling(float velocityX, float velocityY, int button) {
		// Negative velocityX moves to the next page, positive to the previous, and zero to the
		// nearest. The result is clamped to 0..5 for the six slots: roundedIndex 5 with a leftward
		// fling gives 6, clamped to 5.
		if (velocityX < 0f) {
			targetIndex = roundedIndex + 1;
		} else if (velocityX > 0f) {
			targetIndex = roundedIndex - 1;
		} else {
			targetIndex = (int) (scrollPosition + 0.5f);
		}
		if (targetIndex < 0) {
			targetIndex = 0;
		} else if (targetIndex > 5) {
			targetIndex = 5;
		}
		scrolling = false;
		return true;
	}

	@Override
	public final boolean pan(float xDelta, float yDelta, float velocityX,
			float velocityY) {
		// Each pan event shifts the view by velocityX / 500 slots, so velocityX 250 moves
		// scrollPosition back half a slot. redrawPending stays true until panStop, which keeps
		// scrollToTarget from pulling against the finger.
		if (scrolling || listener == null) {
			scrollPosition -= velocityX / 500f;
			dragged = true;
			redrawPending = true;
			FrameTimer.startDeadline();
		} else {
			listener.cancel();
		}
		return true;
	}

	/**
	 * Moves scrollPosition a sixth of the way to targetIndex per 60th of a second, and onto it
	 * once less than a thousandth of a slot is left.
	 */
	private void scrollToTarget() {
		float distance = targetIndex - scrollPosition;
		if (distance != 0f) {
			// step reaches 1 at an average frame time of 0.1 s or more, so slow frames jump
			// straight onto the target.
			float step = Math.min(1f, FrameTimer.averageDelta() * 10f);
			if (Math.abs(distance) < 0.001f || step >= 1f) {
				scrollPosition = targetIndex;
			} else {
				scrollPosition += distance * step;
			}
			FrameTimer.startDeadline();
		}
	}

	final void updateIndicator() {
		// Rounds by adding 0.5 and truncating toward zero, so 2.6 gives 3 and -0.7 gives 0. The
		// text is rebuilt only when the page changes; for page 3 it is "[[[][[".
		int newIndex = (int) (scrollPosition + 0.5f);
		if (newIndex != currentIndex && newIndex >= 0 && newIndex <= 5) {
			currentIndex = newIndex;
			indexCache.clear();
			String str = "";
			for (int i = 0; i < 6; i++) {
				if (i == currentIndex) {
					str += "]";
				} else {
					str += "[";
				}
			}
			Util.drawText(indexCache, str, screenWidth / 2,
					screenHeight * 0.95f, GameSettings.mutedColor);
		}
	}

	boolean redrawPending;
	int frameCount;
	SaveData saveData;
	
	@Override
	public final void render() {
		// A set soundEnabled is consumed here as a request to drop every slot's picture data and
		// batches and to reset the shown flags. The slots == null branch below rebuilds them in
		// the same call.
		if (GameSettings.soundEnabled) {
			GameSettings.soundEnabled = false;
			if (slots != null) {
				for (int slotIndex = 0; slotIndex < 6; slotIndex++) {
					StorySlot slot = slots[slotIndex];
					slot.picture.disposeData();
					if (slot.cellBatch != null) {
						slot.cellBatch.dispose();
						slot.cellBatch = null;
					}
					if (slot.labelBatch != null) {
						slot.labelBatch.dispose();
						slot.labelBatch = null;
					}
					if (slot.items != null) {
						for (int i = 0; i < 16; i++) {
							slot.items[i].shown = false;
						}
					}
					slots[slotIndex] = null;
				}
				slots = null;
			}
			initialized = false;
		}

		int transitionY = 0;
		int transitionX = 0;
		
		if (scrollTween != null) {
			transitionY = (int) scrollTween.getOffsetY(null);
			transitionX = (int) scrollTween.getOffsetX(null);
		}

		// Allocate title cache when needed.
		if (titleCache == null) {
			// Built once; half of titleHeight is added to the draw position so empty pages show
			// this text centered on the screen.
			titleCache = new com.badlogic.gdx.graphics.g2d.BitmapFontCache(RenderManager.fontMedium);
			Util.layout.setText(RenderManager.fontMedium, "Discover parts\nof the story\nin game", GameSettings.mutedColor, 0f, 5, false);
			titleCache.addText(Util.layout, 0f, 0f);
			titleHeight = Util.layout.height;
		}

		// Initialize slots when needed.
		if (slots == null) {
			slots = new StorySlot[6];
			for (int i = 0; i < slots.length; i++) {
				slots[i] = new StorySlot(this, i);
				StorySlot slot = slots[i];
				int itemCount = 0;
				// Uses the same unlock test as the per-item loop below, so itemCount equals the
				// number of unlocked items; the two conditions must stay identical.
				for (int j = 0; j < 16; j++) {
					if (ShopScreen.revealStoryActive || saveData.hasReached(
							16 * i + j, 1)) {
						itemCount++;
					}
				}
				slot.itemCount = itemCount;
				slot.items = new StoryItem[16];
				// Full slots use whole cells and partial slots inset the images. With cellWidth
				// 250, overlapWidth is 205 and gapX is 45, giving slotWidth 160 at offsetX 45.
				if (slot.itemCount >= 16) {
					slot.slotWidth = cellWidth;
					slot.slotHeight = cellHeight;
				} else {
					int overlapWidth = (int) (cellWidth * 0.82f + 0.5f);
					int overlapHeight = (int) (cellHeight * 0.89f + 0.5f);
					int gapX = (int) (cellWidth * 0.18f + 0.5f);
					int gapY = (int) (cellHeight * 0.11f + 0.5f);
					slot.offsetX = gapX;
					slot.offsetY = gapY;
					slot.slotWidth = overlapWidth - gapX;
					slot.slotHeight = overlapHeight - gapY;
				}
				for (int j = 0; j < 16; j++) {
					// chapter equals slot.index because j is below 16, so the id is 100 + 100 ×
					// index + j; slot 2, item 5 loads story/zs305.jpg.
					int imageId = slot.index * 16 + j;
					int chapter = imageId / 16;
					imageId = 100 + chapter * 100 + (imageId - chapter * 16);
					String path = "story/zs" + imageId + ".jpg";
					String pathCopy = new String(path);
					int pageWidth = slot.slotWidth;
					int pageHeight = slot.slotHeight;
					StoryItem item = new StoryItem(slot, j, pathCopy, pageWidth,
							pageHeight);
					slot.items[j] = item;
					if (ShopScreen.revealStoryActive || saveData.hasReached(
							16 * i + j, 1)) {
						item.unlocked = true;
					} else {
						item.unlocked = false;
					}
				}
				layoutItems(slot);
				slot.picture.pack();
			}

			// Reset the load timer and build the slot textures.
			lastUpdateTime = 0L;
			// With both at 0 the load check passes on the first frame, and while updateInterval
			// stays 0 one image loads per frame.
			updateInterval = 0L;
			for (int slotIndex = 0; slotIndex < 6; slotIndex++) {
				buildSlotTexture(slotIndex);
			}
			// Reset frame timer deadline.
			FrameTimer.startDeadline();
		}

		// Once the finger is up the view glides to the slot the fling chose.
		if (!redrawPending) {
			scrollToTarget();
		}
		updateIndicator();

		// Load a random item if enough time has elapsed.
		if (System.currentTimeMillis() - lastUpdateTime >= updateInterval) {
			loadNextItem();
			lastUpdateTime = System.currentTimeMillis();
		}

		// Draw the slots at their positions.
		for (int slotIndex = 0; slotIndex < 6; slotIndex++) {
			if (slots[slotIndex].cellBatch != null) {
				// Only pages within one slot of scrollPosition are drawn. At 2.25, slot 2 has
				// alpha 0.75 and sits 0.25 screen widths left of center. Slot 3 has alpha 0.25, is
				// shifted 0.75 screen widths right and is lowered by 0.375 viewHeight.
				if (Util.absDiff(scrollPosition,
						slotIndex) <= 1f) {
					StorySlot slot = slots[slotIndex];
					float distance = scrollPosition - slotIndex;
					float alpha = 1f - Util.abs(distance);
					int offsetX = (int) (centerX - viewWidth * alpha / 2
							- distance * RenderManager.getScreenWidth());
					int offsetY = originY
							+ (int) (viewHeight / 2 * (1f - alpha));
					slot.picture.upload();					
					
					// Pages that are not fully centered are drawn with the grey shader, with
					// u_alpha equal to alpha; the centered page uses the plain draw.
					if (alpha < 1f) {
						com.badlogic.gdx.graphics.glutils.ShaderProgram shader = RenderManager.shaderGrey;
						FrameTimer.enableNormalBlend();
						shader.bind();
						shader.setUniformf("u_alpha", alpha);
						slot.cellBatch.drawWithShaderRotated(shader, 
								offsetX + transitionX, offsetY + transitionY, alpha);
						shader.end();
						FrameTimer.disableBlend();
					} else {
						slot.cellBatch.drawRotated(
								offsetX + transitionX, offsetY + transitionY, alpha);
					}
					
					// Partial slots draw the label grid over the images with the same placement
					// and shading rule.
					if (slot.itemCount < 16) {
						RenderManager.uiAtlas.upload();
						FrameTimer.enableNormalBlend();
												
						if (alpha < 1f) {
							com.badlogic.gdx.graphics.glutils.ShaderProgram shader = RenderManager.shaderGrey;
							FrameTimer.enableNormalBlend();
							shader.bind();
							shader.setUniformf("u_alpha", alpha);
							slot.labelBatch.drawWithShaderRotated(shader, 
									offsetX + transitionX, offsetY + transitionY, alpha);
							shader.end();
							FrameTimer.disableBlend();
						} else {
							slot.labelBatch.drawRotated(
									offsetX + transitionX, offsetY + transitionY, alpha);
						}
						
						FrameTimer.disableBlend();
					}

					// An empty page shows the title text at screen center, scaled by alpha.
					if (slot.itemCount == 0) {
						transform.set(RenderManager.viewMatrix);
						transform.translate(screenWidth / 2 + transitionX,
								screenHeight / 2f + titleHeight / 2f
										+ transitionY, 0);
						transform.scl(alpha);
						batch.setProjectionMatrix(transform);
						batch.begin();
						titleCache.draw(batch);
						batch.end();
					}
				}
			}
		}

		// Draw index indicator.
		transform.set(RenderManager.viewMatrix);
		// The indicator follows the transition offset but not the scrolling.
		transform.translate(transitionX, transitionY, 0);
		batch.setProjectionMatrix(transform);
		batch.begin();
		indexCache.draw(batch);
		batch.end();
		frameCount++;
	}

	@Override
	public final boolean panStop(float x, float y, int pointer, int button) {
		// Lets render resume easing toward targetIndex on the next frame.
		redrawPending = false;
		return true;
	}

	@Override
	public final boolean longPress(float x, float y) {
		return false;
	}

	@Override
	public final boolean zoom(float initialDistance, float distance) {
		return false;
	}

	@Override
	public final boolean pinch(com.badlogic.gdx.math.Vector2 initialPointer1,
			com.badlogic.gdx.math.Vector2 initialPointer2,
			com.badlogic.gdx.math.Vector2 pointer1, com.badlogic.gdx.math.Vector2 pointer2) {
		return false;
	}

	@Override
	public final void pinchStop() {
	}
}
