package fi.selverel.AlienExplorer;

/**
 * Stores a snapshot of a level's entities and HUD state.
 */
public final class EntityRenderer {

	/** Level map the source lists were bound from. */
	LevelMap scene;

	/** Source entities of the level. */
	CopyableState[] frames;

	/** Source rules of the level. */
	Rule[] clips;

	/** Source timers of the level. */
	Timer[] effects;

	/** Source list copied into {@link #posACopy}. */
	ItemList posA;

	/** Source list copied into {@link #posBCopy}. */
	ItemList posB;

	/** Source list copied into {@link #posCCopy}. */
	ItemList posC;

	/** Source list copied into {@link #posDCopy}. */
	ItemList posD;

	/** Source list copied into {@link #posECopy}. */
	ItemList posE;

	/** Saved state of the source entities. */
	CopyableState[] frameCopy;

	/** Saved state of the source rules. */
	Rule[] clipCopy;

	/** Saved state of the source timers. */
	Timer[] effectCopy;

	/** Saved copy of {@link #posA}. */
	ItemList posACopy;

	/** Saved copy of {@link #posB}. */
	ItemList posBCopy;

	/** Saved copy of {@link #posC}. */
	ItemList posCCopy;

	/** Saved copy of {@link #posD}. */
	ItemList posDCopy;

	/** Saved copy of {@link #posE}. */
	ItemList posECopy;

	/** Fallback whose draw position is saved when no target is set. */
	Enemy camera;

	/** Saved x position. */
	float originX;

	/** Saved y position. */
	float originY;

	/** Level value of the screen when the snapshot was taken. */
	int zIndex;

	/** Item IDs from the inventory HUD. */
	int[] bones;

	/** Inventory item count from the HUD. */
	int flags;

	/** Saved interval value from the game data. */
	long timeStamp;

	/** Timestamp values from the game data. */
	long[] times;

	/** Whether a snapshot has been taken since the last bind. */
	public boolean dirty = false;

	/** Entity whose position is saved with the next snapshot. */
	public CopyableState target = null;

	/** Current target at the time of the last snapshot. */
	CopyableState previousTarget = null;

	/** Current target entity, marked when it is a save point. */
	CopyableState currentTarget = null;

	/** Difficulty value used when the buffers were sized. */
	int lastVersion = -1;

	/**
	 * Saves the bound level's entities, rules, timers, lists and HUD state into the copy buffers.
	 * bind must be called first, since every copy array here is allocated there and indexed in
	 * step with its source.
	 */
	public final void applyTo(final LevelScreen screen, final InventoryHud hud, final SaveData data) {
		int i;
		int i2;

		// Copy pending entries into the active arrays
		for (i = 0; i < data.pendingCount; i++) {
			data.pendingTimes[i] = data.pendingIds[i];
			data.pendingFlags[i] = data.pendingValues[i];
		}
		data.version = data.pendingCount;

		for (i = 0; i < frames.length; i++) {
			if (this.frames[i] != null) {
				CopyableState target = this.frames[i];
				// Entities that start on frame 1101 get flag 1 when they are the current target
				// and 0 otherwise. 1101 is also the save point sprite id in BlockRegistry.
				if (this.frames[i].type == LevelMap.SAVE_POINT) {
					if (this.frames[i] == this.currentTarget) {
						this.frames[i].timeline.flag = 1;
					} else {
						this.frames[i].timeline.flag = 0;
					}
				}

				// bind creates a copy only for non-null sources, so a null slot is filled here
				// before the copy.
				if (this.frameCopy[i] == null) {
					this.frameCopy[i] = new CopyableState();
				}
				target.combineWith(this.frameCopy[i]);
			}
		}

		final ItemList floodItems = this.posC;
		final ItemList floodItemsCopy = this.posCCopy;
		floodItems.copyTo(floodItemsCopy);

		final ItemList enemies = this.posA;
		final ItemList enemiesCopy = this.posACopy;
		// posA and posB go through applyTo, while the other lists go through copyTo. bind
		// pre-fills only posACopy and posBCopy with StateSnapshot entries.
		enemies.applyTo(enemiesCopy);

		final ItemList keys = this.posB;
		final ItemList keysCopy = this.posBCopy;
		keys.applyTo(keysCopy);

		final ItemList plats = this.posD;
		final ItemList platsCopy = this.posDCopy;
		plats.copyTo(platsCopy);

		final ItemList flags = this.posE;
		final ItemList flagsCopy = this.posECopy;
		flags.copyTo(flagsCopy);

		// clipCopy and effectCopy are sized from the arrays given to bind. A longer source array
		// would index past their end.
		for (i = 0; i < this.clips.length; i++) {
			final Rule source = this.clips[i];
			final Rule dest = this.clipCopy[i];
			source.copyTo(dest);
		}

		for (i = 0; i < this.effects.length; i++) {
			final Timer source = this.effects[i];
			final Timer dest = this.effectCopy[i];
			source.copyTo(dest);
		}

		if (this.target != null) {
			// The 0.5 offset moves the saved point from the target's x and y by half a unit on
			// each axis.
			this.originX = this.target.timeline.kind + 0.5F;
			this.originY = this.target.timeline.count + 0.5F;
		} else {
			// Without a target, the camera's draw position is used, so camera must not be null
			// here.
			this.originX = this.camera.drawX;
			this.originY = this.camera.drawY;
		}

		i = screen.healthPoints;
		this.zIndex = i;

		final int i3 = hud.itemCount;
		this.flags = i3;

		// Exactly three HUD ids are copied, which matches the three-element itemIds in
		// InventoryHud.
		for (i2 = 0; i2 < 3; i2++) {
			this.bones[i2] = hud.itemIds[i2];
		}

		this.timeStamp = GameData.levelTime;

		// times was sized from GameData.timestamps in bind. If that array grows later, this loop
		// runs past the end of times.
		for (i2 = 0; i2 < GameData.timestamps.length; i2++) {
			this.times[i2] = GameData.timestamps[i2];
		}

		// target is cleared, so a position is taken from it only once. Later snapshots fall back
		// to the camera until setTarget or the public field sets a new one.
		this.dirty = true;
		this.target = null;
		this.previousTarget = this.currentTarget;
	}

	/**
	 * Rebind this EntityRenderer to a new level scene and entity lists.
	 *
	 * @param renderTarget The level scene to bind to
	 * @param itemsSrc     The source entities
	 * @param floodItemsSrc The list stored as {@link #posC}
	 * @param triggersSrc  The source rules
	 * @param edgesSrc     The source timers
	 * @param keysSrc      The list stored as {@link #posA}
	 * @param floodSrc     The list stored as {@link #posB}
	 * @param platsSrc     The list stored as {@link #posD}
	 * @param flagsSrc     The list stored as {@link #posE}
	 * @param rebuild Forces the buffers to be rebuilt
	 */
	public final void bind(final LevelMap renderTarget, final CopyableState[] itemsSrc, final ItemList floodItemsSrc, final Rule[] triggersSrc,
		 final Timer[] edgesSrc, final ItemList keysSrc, final ItemList floodSrc, final ItemList platsSrc,
		 final ItemList flagsSrc, final boolean rebuild) {
		int i;
		this.scene = renderTarget;
		this.frames = itemsSrc;
		this.posA = keysSrc;
		this.posB = floodSrc;
		this.clips = triggersSrc;
		this.effects = edgesSrc;
		this.posC = floodItemsSrc;
		this.posD = platsSrc;
		this.posE = flagsSrc;

		// The buffers are rebuilt when forced or when the difficulty changed since the last
		// rebuild. Otherwise the old buffers are reused, so their sizes must still match the new
		// sources.
		if (rebuild || this.lastVersion != GameSettings.difficulty) {
			this.frameCopy = new CopyableState[itemsSrc.length];
			for (i = 0; i < itemsSrc.length; i++) {
				if (itemsSrc[i] != null) {
					this.frameCopy[i] = new CopyableState();
				}
			}

			this.posCCopy = new ItemList(floodItemsSrc.capacity);
			this.posACopy = new ItemList(keysSrc.capacity);
			// capacity empty snapshots are added so that applyTo has an entry for each slot.
			for (i = 0; i < keysSrc.capacity; i++) {
				this.posACopy.add(new StateSnapshot());
			}
			this.posBCopy = new ItemList(floodSrc.capacity);
			for (i = 0; i < floodSrc.capacity; i++) {
				this.posBCopy.add(new StateSnapshot());
			}
			this.posDCopy = new ItemList(platsSrc.capacity);
			this.posECopy = new ItemList(flagsSrc.capacity);

			this.clipCopy = new Rule[triggersSrc.length];
			this.effectCopy = new Timer[edgesSrc.length];
			for (i = 0; i < triggersSrc.length; i++) {
				this.clipCopy[i] = new Rule();
			}

			for (i = 0; i < edgesSrc.length; i++) {
				this.effectCopy[i] = new Timer();
			}

			this.times = new long[GameData.timestamps.length];
			this.bones = new int[3];
			this.lastVersion = GameSettings.difficulty;
		}

		// Rebinding clears the target state and marks that no snapshot has been taken yet.
		this.currentTarget = null;
		this.target = null;
		this.dirty = false;
	}

	/**
	 * Sets the current target and sets its timeline speed to 2.
	 *
	 * @param target Entity to become the current target
	 */
	public final void setTarget(final CopyableState target) {
		// Setting the same target again does nothing, so its speed is not reset.
		if (target != this.currentTarget) {
			this.target = target;
			this.currentTarget = target;
			target.timeline.velocityY = 2.0F;
		}
	}
}
