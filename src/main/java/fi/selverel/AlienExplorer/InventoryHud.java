/*
 * Keeps the HUD's held item ids, the number of lit slots and the lock offsets. It changes each of
 * them through at most one pending entry, which flies into place before it is committed.
 * placeAtStart, placeItem and placeAtEnd first commit any earlier pending entry, then start the
 * FlyAnimation and record a kind and value. tick moves the flight, and when its time runs out
 * flushPending applies the change and redraws every quad group. About every 100 units of delta,
 * tick also re-picks random frames for lit slots and held items.
 */
package fi.selverel.AlienExplorer;

import java.util.Random;

/**
 * Heads-up display of item, slot and lock icons. A new entry flies in before it is shown.
 */
public final class InventoryHud {

	com.badlogic.gdx.math.Vector2 touchPoint;
	QuadBatch itemSlots;
	QuadBatch lockSlots;
	float boostScale;
	com.badlogic.gdx.graphics.g2d.SpriteBatch sprite;
	com.badlogic.gdx.graphics.g2d.Sprite label;
	/**
	 * 1 sets activeCount, 2 writes a lock offset and moves the cursor, and 3 appends pendingValue
	 * to itemIds.
	 */
	int pendingKind;
	int pendingValue;
	int pendingSlot;
	int tickAccumulator;
	int lockSize;
	/**
	 * Quad ids in itemSlots: one per slot, one per lock, and one per item position.
	 */
	int[] itemActors;
	int[] lockActors;
	int[] itemSlotIds;
	boolean pending;
	FlyAnimation animator;
	int activeCount;
	int itemCapacity;
	int itemRowWidth;
	int lockRowWidth;
	int iconSize;
	int[] itemSlotIndexes;
	int iconPadding;
	/**
	 * Held item ids, packed from index 0; 0 marks an empty place.
	 */
	public int[] itemIds;
	public int itemCount;
	int lockCapacity;
	int lockCount;
	int slotSize;
	int originX;
	int originY;
	int slotCursor;
	/**
	 * Lock frame indexes; -1 marks an empty lock, which is drawn with the 9111 icon.
	 */
	private int[] slotOffsets;
	public boolean visible;

	public InventoryHud(final int x, final int y, final int slots, final int locks, final int locks2) {
		this.visible = false;
		new Dimensions();
		this.originX = x;
		this.originY = y;
		this.itemCapacity = slots;
		this.lockCapacity = locks;
		this.lockCount = locks2;
		this.itemActors = new int[slots];
		this.lockActors = new int[locks2];
		this.itemSlotIds = new int[locks];
		this.pending = false;
		this.animator = new FlyAnimation();
		this.tickAccumulator = 0;
		this.itemSlotIndexes = new int[3];
		this.itemIds = new int[3];
		this.slotSize = RenderManager.scaleYInt(35);
		this.iconSize = RenderManager.scaleYInt(50);
		this.lockSize = RenderManager.scaleYInt(35);
		this.itemRowWidth = this.slotSize * slots;
		this.lockRowWidth = this.lockSize * locks2;
		this.slotOffsets = new int[20];
		// If iconSize is 50, the padding is 9 (9.375 truncated).
		this.iconPadding = (int) (iconSize * 0.1875F);
		this.reset();
	}

	private void flushPending() {
		if (this.pending) {
			if (this.pendingKind == 2) {
				// The value goes to the current cursor position, and only then does the cursor
				// jump to pendingSlot.
				this.slotOffsets[this.slotCursor] = this.pendingValue;
				this.slotCursor = this.pendingSlot;
			} else if (this.pendingKind == 1) {
				this.activeCount = this.pendingValue;
			} else if (this.pendingKind == 3) {
				this.itemIds[this.itemCount] = this.pendingValue;
				++this.itemCount;
			}

			this.refreshSlots();
			this.refreshItems();
			this.refreshLocks();
			this.pending = false;
		}

	}

	public final void reset() {
		// Clears all 20 lock entries but draws nothing; refreshLocks has to run before the change
		// shows.
		for (int x = 0; x < 20; ++x) {
			this.slotOffsets[x] = -1;
		}

		this.slotCursor = 0;
	}

	/**
	 * Removes the first matching id and shifts the rest down: [5, 7, 9] without 5 becomes [7, 9,
	 * 0], and itemCount drops by one. An absent id changes nothing, but the items are still
	 * redrawn.
	 */
	public final void removeItem(final int x) {
		int y;
		for (y = 0; y < this.itemCount; ++y) {
			if (this.itemIds[y] == x) {
				this.itemIds[y] = 0;

				while (y < this.itemIds.length - 1) {
					this.itemIds[y] = this.itemIds[y + 1];
					this.itemIds[y + 1] = 0;
					++y;
				}

				--this.itemCount;
				break;
			}
		}

		this.refreshItems();
	}

	/**
	 * Unlike placeItem, this commits at once with no animation, and the cursor advances by one
	 * whatever x is.
	 */
	public final void setSlotOffset(final int x, final int y) {
		this.slotOffsets[x] = y;
		++this.slotCursor;
	}

	public final void placeAtStart(final Dimensions pos, final int itemId) {
		// Read before flushPending, so the index reflects itemCount before any pending item is
		// committed.
		int textureX = this.itemSlotIndexes[this.itemCount];
		int targetX = this.iconPadding;
		int unitSizeX = RenderManager.getCellWidth();
		int unitSizeY = RenderManager.getCellHeight();
		this.flushPending();
		this.pending = true;
		this.animator.start(pos.width, pos.height, textureX, targetX, unitSizeX, unitSizeY, this.iconSize, this.iconSize);
		// While the item is in flight, the label shows its first sprite.
		this.label.setRegion(RenderManager.uiAtlas2.getFirstSprite(itemId));
		this.pendingValue = itemId;
		this.pendingSlot = this.itemCount + 1;
		this.pendingKind = 3;
	}

	public final void placeItem(final Dimensions bs, final int x, final int y) {
		// The target x steps left one lock per cursor position, past the item row: originX 500,
		// lockSize 35, cursor 2 and row width 105 give 500 - 17 - 70 - 105 = 308.
		int i3 = this.originX - (this.lockSize >> 1) - this.slotCursor * this.lockSize - this.itemRowWidth;
		int i4 = this.lockSize >> 1;
		int i5 = RenderManager.getCellWidth();
		int i6 = RenderManager.getCellHeight();
		this.flushPending();
		this.pendingValue = y;
		this.pendingSlot = x;
		this.pendingKind = 2;
		this.pending = true;
		this.animator.start(bs.width, bs.height, i3, i4, i5, i6, this.slotSize, this.slotSize);
		this.label.setRegion(RenderManager.uiAtlas2.getSprite(9101, y));
	}

	public final boolean containsItem(final boolean includePending, final int id) {
		boolean found = false;

		for (int x = 0; x < this.itemCount; ++x) {
			if (this.itemIds[x] == id) {
				found = true;
				break;
			}
		}

		// With includePending, an item still in flight counts as held.
		if (includePending && this.pending && this.pendingKind == 3 && this.pendingValue == id) {
			found = true;
		}

		return found;
	}

	public final void clearAll() {
		// A pending item is left alone and is still appended when it lands.
		this.itemCount = 0;

		for (int x = 0; x < this.lockCapacity; ++x) {
			this.itemIds[x] = 0;
		}

		this.refreshItems();
	}

	public final void placeAtEnd(final Dimensions bs, final int x) {
		// The target x steps left one slot per lit slot: originX 500, slotSize 35 and activeCount
		// 2 give 413.
		int i3 = this.originX - (this.slotSize >> 1) - this.activeCount * this.slotSize;
		int i4 = this.slotSize >> 1;
		int i5 = RenderManager.getCellWidth();
		int i6 = RenderManager.getCellHeight();
		this.flushPending();
		this.pendingValue = x;
		this.pendingKind = 1;
		this.pending = true;
		this.animator.start(bs.width, bs.height, i3, i4, i5, i6, this.slotSize, this.slotSize);
		this.label.setRegion(RenderManager.uiAtlas2.getFirstSprite(9001));
	}

	public final void setActiveCount(final int i) {
		this.activeCount = i;
		// Only the upper bound is enforced, and nothing is redrawn here.
		if (this.activeCount > this.itemCapacity) {
			this.activeCount = this.itemCapacity;
		}

	}

	public final void refreshItems() {
		for (int i = 0; i < this.lockCapacity; ++i) {
			int i3 = this.itemIds[i];
			if (i3 == 0) {
				i3 = 11140;
			}

			UvRect rect = RenderManager.uiAtlas2.getFirstRegion(i3);
			this.itemSlots.setQuadUV(this.itemSlotIds[i], rect, (byte) 0);
		}

	}

	public final void tick(final int delta) {
		boolean done = true;
		if (this.pending) {
			FlyAnimation animator = this.animator;
			FlyAnimation fury = animator;
			animator.posX += fury.velocityX * delta;
			fury.posY += fury.velocityY * delta;
			FlyAnimation slot;
			FlyAnimation item = slot = fury;
			// Scale grows until it reaches maxScale, then shrinks for the rest of the flight.
			if (item.scaleDirection == 1) {
				fury.scale += item.scaleSpeed * delta;
				item = slot;
				if (slot.scale >= slot.maxScale) {
					item = slot;
					item.scaleDirection = -1;
				}
			} else {
				fury.scale -= fury.scaleSpeed * delta;
				item = slot;
			}

			item.timeLeft -= delta;
			boolean waiting;
			// done is always true, so the flight ends as soon as timeLeft is zero or below.
			if (animator.timeLeft > 0) {
				waiting = false;
			} else {
				waiting = done;
			}

			if (waiting) {
				this.flushPending();
			}
		}

		// The accumulator resets to 0 rather than dropping by 100, so 70 plus 50 shuffles once and
		// discards the extra 20.
		this.tickAccumulator += delta;
		if (this.tickAccumulator >= 100) {
			UvRect rect;
			Random rand = new Random();

			int index;
			int nextRandom;
			for (index = 0; index < this.activeCount; ++index) {
				nextRandom = rand.nextInt(4);
				rect = RenderManager.uiAtlas2.getRegion(9001, nextRandom);
				this.itemSlots.setQuadUV(this.itemActors[index], rect, (byte) 0);
			}

			for (index = 0; index < this.lockCapacity; ++index) {
				nextRandom = this.itemIds[index];
				if (nextRandom != 0) {
					int variant = 0;
					// While atlas 4 is current, items stay on frame 0 instead of a random one of
					// four.
					if (RenderManager.currentAtlas != 4) {
						variant = rand.nextInt(4);
					}

					rect = RenderManager.uiAtlas2.getRegion(nextRandom, variant);
					this.itemSlots.setQuadUV(this.itemSlotIds[index], rect, (byte) 0);
				}
			}

			this.tickAccumulator = 0;
		}

	}

	public final void refreshSlots() {
		for (int i = 0; i < this.itemCapacity; ++i) {
			UvRect rec;
			// The first activeCount slots get the 9001 icon and the rest get 9002.
			if (i >= this.activeCount) {
				rec = RenderManager.uiAtlas2.getFirstRegion(9002);
			} else {
				rec = RenderManager.uiAtlas2.getFirstRegion(9001);
			}

			this.itemSlots.setQuadUV(this.itemActors[i], rec, (byte) 0);
		}

	}

	public final void refreshLocks() {
		for (int i = 0; i < this.lockCount; ++i) {
			int index;
			UvRect region;
			if (this.slotOffsets[i] == -1) {
				index = 9111;
			} else {
				index = this.slotOffsets[i];
			}

			if (this.slotOffsets[i] == -1) {
				region = RenderManager.uiAtlas2.getFirstRegion(index);
			} else {
				// A set lock uses its stored value as the frame of the 9101 sprite.
				region = RenderManager.uiAtlas2.getRegion(9101, index);
			}

			this.itemSlots.setQuadUV(this.lockActors[i], region, (byte) 0);
		}

	}

	public final void boost() {
		this.boostScale = 2.5F;
	}
}
