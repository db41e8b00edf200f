/*
 * Holds the grid's visible window in cached quad batches and draws it with the actors on top.
 * setViewport records the camera and marks the cache dirty only when the whole-cell origin
 * changes, and update marks it dirty on each 100 ms animation step or while a door's openness
 * moves. draw and drawMarks rebuild lazily when dirty, then shift every batch by the camera's
 * fraction of a cell, so setViewport should run before them each frame. drawActors draws movers
 * and projectiles in one SpriteBatch pass, then the player.
 */
package fi.selverel.AlienExplorer;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * Draws the level: the visible window of the grid is cached in one QuadBatch per game atlas
 * (RenderManager.gameAtlases: 6 floors, 1 teleports, end and floor specials, 0 blocks and
 * emitters, 2 floor objects, 3 doors, cannons, springs and icicles) plus one for the items of the
 * second UI atlas (treasures, story pieces, keys). The cache is rebuilt when the camera crosses a
 * cell, when a cell changes, and on each animation step; between rebuilds it is drawn with the
 * camera's sub-cell offset. The creatures, projectiles, sparkles and the player are drawn every
 * frame over it.
 */
public final class TileCache {

	/** Draw order of the game atlases under the items. */
	private static final int[] ORDER = { 6, 1, 0, 2, 3 };

	/** Animation step in ms. */
	private static final int STEP = 100;

	/**
	 * Mode 4 freezes item animation at frame 0 in rebuild.
	 */
	int mode;
	Enemy player;
	ItemList movers;
	ItemList particles;
	ItemList activeCells;
	/**
	 * Row-major grid, indexed gx + gy * width.
	 */
	CopyableState[] tiles;
	ItemList doorCells;
	int width;
	int height;
	int screenWidth;
	int screenHeight;
	private int cellWidth;
	private int cellHeight;
	/**
	 * Cached window size in cells; two more than fit on screen, so partly visible cells at both
	 * edges are covered while the window shifts by a sub-cell offset.
	 */
	private int columns;
	private int rows;
	/** Atlas layer of each block id, -1 if none. */
	private byte[] layerOf;
	/**
	 * Indexed by atlas index, with one batch per game atlas.
	 */
	QuadBatch[] layers;
	QuadBatch items;
	/** The highlighted cells of each layer. */
	QuadBatch[] marks;
	QuadBatch sparkBatch;
	/**
	 * Grid cell at the cached window's top-left; together with cameraX/Y it gives the draw offset.
	 */
	int originX;
	int originY;
	private float cameraX;
	private float cameraY;
	boolean dirty;
	/**
	 * Advances once per STEP; every animated frame choice derives from it.
	 */
	private int animFrame;
	/**
	 * Milliseconds left over toward the next step.
	 */
	private int animClock;
	LevelMap map;
	SparkEmitter sparks;
	PulseAnimator pulses;
	private final Color tint = new Color();

	public TileCache(int mode, Enemy player, ItemList movers, ItemList particles, ItemList activeCells, CopyableState[] tiles, ItemList doorCells, int width, int height, int screenWidth, int screenHeight) {
		this.mode = mode;
		this.player = player;
		this.movers = movers;
		this.particles = particles;
		this.activeCells = activeCells;
		this.tiles = tiles;
		this.doorCells = doorCells;
		this.width = width;
		this.height = height;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.cellWidth = RenderManager.getCellWidth();
		this.cellHeight = RenderManager.getCellHeight();
		// Example: a 480 px screen with 48 px cells gives 480 / 48 + 2 = 12 columns.
		this.columns = screenWidth / this.cellWidth + 2;
		this.rows = screenHeight / this.cellHeight + 2;
		int cells = this.columns * this.rows;
		this.layers = new QuadBatch[7];
		for (int i = 0; i < this.layers.length; i++) {
			// Doors, cannons and fields take two quads.
			this.layers[i] = new QuadBatch(cells * 2 + 4, false, false, false);
		}
		this.items = new QuadBatch(cells + 4, false, false, false);
		this.marks = new QuadBatch[7];
		for (int i = 0; i < this.marks.length; i++) {
			this.marks[i] = new QuadBatch(cells * 2 + 4, false, false, false);
		}
		this.sparkBatch = new QuadBatch(400, true, false, false);
		// Ids at or beyond this size get no layer; rebuild and drawActors check the bound before
		// indexing.
		this.layerOf = new byte[15600];
		for (int id = 0; id < this.layerOf.length; id++) {
			this.layerOf[id] = -1;
		}
		for (int layer = RenderManager.gameAtlases.length - 1; layer >= 0; layer--) {
			Page[] pages = RenderManager.gameAtlases[layer].tiles;
			if (pages == null) {
				continue;
			}
			for (int id = 0; id < pages.length && id < this.layerOf.length; id++) {
				if (pages[id] != null) {
					this.layerOf[id] = (byte) layer;
				}
			}
		}
		// No camera cell can equal these, so the first setViewport always stores a real origin.
		this.originX = Integer.MIN_VALUE;
		this.originY = Integer.MIN_VALUE;
		this.dirty = true;
	}

	/** Camera position in cells (its top-left corner). */
	public final void setViewport(float camX, float camY) {
		this.cameraX = camX;
		this.cameraY = camY;
		// Math.floor instead of a cast keeps the offset in [0, 1) for negative positions: -0.5
		// gives cell -1, not 0.
		int cellX = (int) Math.floor(camX);
		int cellY = (int) Math.floor(camY);
		// A move within one cell only changes the offset in draw and needs no rebuild.
		if (cellX != this.originX || cellY != this.originY) {
			this.originX = cellX;
			this.originY = cellY;
			this.dirty = true;
		}
	}

	final void invalidate() {
		this.dirty = true;
	}

	/** Steps the animations and the opening doors. */
	final void update(int deltaMs) {
		this.animClock += deltaMs;
		if (this.animClock >= STEP) {
			// At most one step per call; a 250 ms delta leaves 50 ms and advances animFrame by
			// one.
			this.animClock %= STEP;
			this.animFrame++;
			this.dirty = true;
		}
		for (int i = 0; i < this.doorCells.count; i++) {
			SpawnSlot slot = ((CopyableState) this.doorCells.items[i]).timeline;
			// velocityX holds the door's openness in percent, moving 0.25 per ms toward 0 or 100,
			// so a full swing takes 400 ms.
			float target = slot.alive == 1 ? 0.0F : 100.0F;
			if (slot.velocityX != target) {
				float step = deltaMs * 0.25F;
				if (slot.velocityX < target) {
					slot.velocityX = Math.min(target, slot.velocityX + step);
				} else {
					slot.velocityX = Math.max(target, slot.velocityX - step);
				}
				// A rebuild is forced only while an openness is still changing.
				this.dirty = true;
			}
		}
		if (this.sparks != null) {
			// The spark origin drifts at fixed rates per millisecond.
			this.sparks.originX += deltaMs * 0.12F;
			this.sparks.originY -= deltaMs * 0.18F;
		}
	}

	private int frameCount(TileAtlas atlas, int id) {
		Page page = atlas.tiles[id];
		// A missing page counts as zero frames.
		return page == null ? 0 : page.capacity;
	}

	/** The frame a cell shows now. */
	private int frameOf(CopyableState cell, int frames) {
		SpawnSlot slot = cell.timeline;
		int type = cell.type;
		// Cells with zero or one frame stay on frame 0, which also keeps the modulo and frames - 1
		// below from dividing by zero.
		if (frames <= 1) {
			return 0;
		}
		// Mixes the cell's kind and count so neighbouring cells run out of phase: kind 2 and count
		// 3 give 14 + 39 = 53, so with 4 frames they start on frame 1.
		int variety = (slot.kind * 7 + slot.count * 13) & 0xff;
		switch (type) {
		case LevelMap.STONE:
			if (slot.timer > 0) {
				return GameData.getSubIndex(slot.frames) % frames;
			}
			return variety % frames;
		case LevelMap.PLATE:
		case LevelMap.BUTTON_BLUE:
		case LevelMap.BUTTON_BLUE + 1:
		case LevelMap.BUTTON_RED:
			return slot.timer > 0 ? 1 : 0;
		case LevelMap.ARROW_TRAP:
			// Frame 0 is the rest pose; while active it cycles frames 1 to frames - 1, e.g.
			// animFrame 5 with 4 frames gives 5 % 3 + 1 = 3.
			return slot.timer > 0 ? (this.animFrame % (frames - 1)) + 1 : 0;
		case LevelMap.LIGHT:
			if (this.pulses != null) {
				// Pulse levels are read per position in activeCells, wrapping at 30 slots; a level
				// of 8 maps to the last frame, and level 4 with 5 frames gives 4 * 4 / 8 = 2.
				int level = this.pulses.levels[this.statIndex(cell) % 30];
				return level * (frames - 1) / 8;
			}
			return 0;
		default:
			return (this.animFrame + variety) % frames;
		}
	}

	private int statIndex(CopyableState cell) {
		for (int i = 0; i < this.activeCells.count; i++) {
			if (this.activeCells.items[i] == cell) {
				return i;
			}
		}
		// A cell not in the list shares slot 0.
		return 0;
	}

	/** Rebuilds the cached window. */
	private void rebuild() {
		// All batches are emptied first, because the loop below only appends.
		for (int i = 0; i < this.layers.length; i++) {
			this.layers[i].reset();
			this.marks[i].reset();
		}
		this.items.reset();
		TileAtlas[] atlases = RenderManager.gameAtlases;
		TileAtlas itemAtlas = RenderManager.uiAtlas2;
		int cw = this.cellWidth;
		int ch = this.cellHeight;
		for (int row = 0; row < this.rows; row++) {
			int gy = this.originY + row;
			// Rows and columns outside the grid stay empty.
			if (gy < 0 || gy >= this.height) {
				continue;
			}
			for (int column = 0; column < this.columns; column++) {
				int gx = this.originX + column;
				if (gx < 0 || gx >= this.width) {
					continue;
				}
				CopyableState cell = this.tiles[gx + gy * this.width];
				int type = cell.type;
				SpawnSlot slot = cell.timeline;
				float x = column * cw;
				// Row 0 sits at the top of the screen, with y measured upward.
				float y = this.screenHeight - row * ch;
				int category = GameData.getCategory(type);
				// Everything that is not a block stands on floor.
				if (category != 7 || type == LevelMap.MAGNET) {
					int floor = category == 0 ? type : LevelMap.FLOOR;
					QuadBatch batch = this.layers[6];
					int quad = batch.addQuad(x, y, cw, ch);
					batch.setQuadUV(quad, atlases[6].getFirstRegion(floor), (byte) 0);
				}
				// Empty cells and floor cells need nothing beyond the floor quad.
				if (type == 0 || category == 0) {
					continue;
				}
				boolean marked = this.map != null && this.map.highlights[gx + gy * this.width];
				byte side = (byte) slot.flag;
				if (category == 4) {
					int frames = this.frameCount(itemAtlas, type);
					// Story pieces pick their frame from power % 3; other items animate unless
					// mode 4 holds them still.
					int frame = type == LevelMap.STORY ? cell.power % 3 : (this.mode == 4 ? 0 : this.animFrame % Math.max(1, frames));
					UvRect uv = itemAtlas.getRegion(type, frame);
					int quad = this.items.addQuad(x, y, cw, ch);
					this.items.setQuadUV(quad, uv, (byte) 0);
					continue;
				}
				// Ids with no atlas page are not drawn.
				int layer = type < this.layerOf.length ? this.layerOf[type] : -1;
				if (layer < 0) {
					continue;
				}
				TileAtlas atlas = atlases[layer];
				QuadBatch batch = this.layers[layer];
				int frames = this.frameCount(atlas, type);
				UvRect uv = atlas.getRegion(type, this.frameOf(cell, frames));
				this.addCell(batch, atlas, cell, uv, side, x, y, cw, ch);
				// A highlighted cell goes into both its layer and that layer's marks batch, so
				// drawMarks can draw it again on top.
				if (marked) {
					this.addCell(this.marks[layer], atlas, cell, uv, side, x, y, cw, ch);
				}
			}
		}
		this.dirty = false;
	}

	/** One cell's quads; doors, fields, cannons, launchers, icicles and springs are animated. */
	private void addCell(QuadBatch batch, TileAtlas atlas, CopyableState cell, UvRect uv, byte side, float x, float y, int cw, int ch) {
		SpawnSlot slot = cell.timeline;
		int type = cell.type;
		if (LevelMap.isDoorType(type)) {
			// Openness percent from update; at 100 the door draws nothing.
			int open = (int) slot.velocityX;
			if (type == LevelMap.FIELD) {
				if (open < 100) {
					int quad = batch.addQuad(0, 0, 0, 0);
					// Example: openness 40 gives 90 - 40 = 50.
					BarRenderer.fillPercent(batch, uv, (byte) 1, quad, x, y, cw, ch, 90 - open);
				}
			} else if (open < 100) {
				// Empty quads are reserved first; BarRenderer then fills the pair starting at the
				// first index.
				int quad = batch.addQuad(0, 0, 0, 0);
				batch.addQuad(0, 0, 0, 0);
				BarRenderer.splitRectEdges(batch, uv, (byte) 0, quad, x, y, cw, ch, open);
			}
		} else if (type == LevelMap.CANNON) {
			int quad = batch.addQuad(0, 0, 0, 0);
			batch.addQuad(0, 0, 0, 0);
			// The barrel (2211) recoils against the shot.
			BarRenderer.nudgeBorder(batch, uv, side, quad, x, y, cw, ch, slot.timer);
		} else if (type == LevelMap.LAUNCHER || type == LevelMap.SPRING) {
			int quad = batch.addQuad(0, 0, 0, 0);
			// The spring passes a negated timer, so it shifts the opposite way to a launcher.
			BarRenderer.nudgeRect(batch, uv, side, quad, x, y, cw, ch, type == LevelMap.SPRING ? -slot.timer : slot.timer);
		} else if (type == LevelMap.ICICLE) {
			if (slot.timer > 0) {
				int quad = batch.addQuad(0, 0, 0, 0);
				// Grows back from where it hangs.
				BarRenderer.fillPercentMin(batch, uv, (byte) (side ^ 1), quad, x, y, cw, ch, slot.timer);
			}
		} else {
			int quad = batch.addQuad(x, y, cw, ch);
			batch.setQuadUV(quad, uv, side);
		}
	}

	/** Draws the grid layers and the items. */
	final void draw(Camera camera) {
		if (this.dirty) {
			this.rebuild();
		}
		// Example: camera x 10.25 with origin 10 and 48 px cells shifts the batches 12 px left; y
		// shifts the opposite way because rows are laid out downward from the top.
		float offsetX = -(this.cameraX - this.originX) * this.cellWidth;
		float offsetY = (this.cameraY - this.originY) * this.cellHeight;
		FrameTimer.enableNormalBlend();
		for (int i = 0; i < ORDER.length; i++) {
			int layer = ORDER[i];
			// Each atlas texture is uploaded just before the batch that samples it.
			RenderManager.gameAtlases[layer].upload();
			this.layers[layer].draw(offsetX, offsetY);
		}
		RenderManager.uiAtlas2.upload();
		// Items are drawn after every grid layer, so they lie on top.
		this.items.draw(offsetX, offsetY);
		this.drawSparks(camera);
		FrameTimer.disableBlend();
	}

	/** Draws the highlighted cells again, above the camera's dimming. */
	final void drawMarks(Camera camera) {
		// Rebuilds here too, so the marks match the current window even when draw has not run this
		// frame.
		if (this.dirty) {
			this.rebuild();
		}
		float offsetX = -(this.cameraX - this.originX) * this.cellWidth;
		float offsetY = (this.cameraY - this.originY) * this.cellHeight;
		FrameTimer.enableNormalBlend();
		for (int i = 0; i < ORDER.length; i++) {
			int layer = ORDER[i];
			// Layers with no highlighted cells are skipped without uploading their atlas.
			if (this.marks[layer].quadCount == 0) {
				continue;
			}
			RenderManager.gameAtlases[layer].upload();
			this.marks[layer].draw(offsetX, offsetY);
		}
		FrameTimer.disableBlend();
	}

	/** Sparkles circle the items that are still to be picked up. */
	private void drawSparks(Camera camera) {
		SparkEmitter emitter = this.sparks;
		if (emitter == null || emitter.count == 0) {
			return;
		}
		// Orbit radii follow the cell width, 15% and 7.5% of it.
		emitter.radiusA = this.cellWidth * 0.3F / 2.0F;
		emitter.radiusB = this.cellWidth * 0.15F / 2.0F;
		int drawn = 0;
		// At most 95 sparks are drawn per frame.
		for (int i = 0; i < emitter.count && drawn < 95; i++) {
			Spark spark = emitter.sparks[i];
			CopyableState cell = spark.sprite;
			// Sparks whose cell no longer holds an item (category 4) are passed over.
			if (GameData.getCategory(cell.type) != 4) {
				continue;
			}
			// kind and count act as the cell's grid x and y; 0.5 centres the spark.
			float x = cell.timeline.kind + 0.5F;
			float y = cell.timeline.count + 0.5F;
			if (!camera.overlaps(x, y, 1, 1)) {
				continue;
			}
			emitter.drawSpark(camera, this.sparkBatch, spark, x, y);
			drawn++;
		}
		// gameAtlases[4] is uploaded and the batch drawn only when some spark was added.
		if (drawn > 0) {
			RenderManager.gameAtlases[4].upload();
			this.sparkBatch.draw(0.0F, 0.0F);
		}
	}

	/** Draws the creatures, the projectiles and the player with its shadow. */
	final void drawActors(Camera camera, SpriteBatch batch) {
		TileAtlas[] atlases = RenderManager.gameAtlases;
		// Atlases 0, 3 and 5 are uploaded before the actor sprites are drawn.
		atlases[0].upload();
		atlases[3].upload();
		atlases[5].upload();
		int cw = this.cellWidth;
		int ch = this.cellHeight;
		batch.setProjectionMatrix(RenderManager.viewMatrix);
		FrameTimer.enableNormalBlend();
		batch.begin();
		batch.setColor(1.0F, 1.0F, 1.0F, 1.0F);
		for (int i = 0; i < this.movers.count; i++) {
			StateSnapshot bug = (StateSnapshot) this.movers.items[i];
			if (!bug.visible) {
				continue;
			}
			float x = LevelMap.posX(bug);
			float y = LevelMap.posY(bug);
			if (!camera.overlaps(x, y, 1, 1)) {
				continue;
			}
			Page page = atlases[3].tiles[LevelMap.BUG];
			int frames = page.capacity;
			TextureRegion region;
			float w = cw * 0.5F;
			float h = ch * 0.5F;
			// A dead bug shows its last frame, squashed to 40% height.
			if (bug.life <= 0) {
				region = atlases[3].getSprite(LevelMap.BUG, frames - 1);
				h *= 0.4F;
			} else {
				region = atlases[3].getSprite(LevelMap.BUG, ((int) bug.scale) % frames);
			}
			float sx = camera.toScreenX(x);
			float sy = camera.toScreenY(y);
			// Converts the angle from radians (57.29578 = 180/π), negated and turned 90 degrees.
			float degrees = -bug.angle * 57.29578F - 90.0F;
			batch.draw(region, sx - w / 2.0F, sy - h / 2.0F, w / 2.0F, h / 2.0F, w, h, 1.0F, 1.0F, degrees);
		}
		for (int i = 0; i < this.particles.count; i++) {
			StateSnapshot shot = (StateSnapshot) this.particles.items[i];
			if (!shot.visible) {
				continue;
			}
			float x = LevelMap.posX(shot);
			float y = LevelMap.posY(shot);
			if (!camera.overlaps(x, y, 1, 1)) {
				continue;
			}
			int type = shot.type;
			// Projectile types with no atlas fall back to atlas 0.
			TileAtlas atlas = atlases[type < this.layerOf.length && this.layerOf[type] >= 0 ? this.layerOf[type] : 0];
			TextureRegion region = atlas.getFirstSprite(type);
			float w = atlas.getGroupWidth(type);
			float h = atlas.getGroupHeight(type);
			// Cannonballs and icicles use fixed sizes relative to the cell instead of the atlas
			// size.
			if (type == LevelMap.CANNONBALL) {
				w = cw * 0.45F;
				h = ch * 0.45F;
			} else if (type == LevelMap.ICICLE) {
				w = cw * 0.6F;
				h = ch * 0.6F;
			}
			int direction = (int) shot.angle;
			// The sprites point up; direction 0 up, 1 down, 2 left, 3 right.
			float degrees = direction == 0 ? 0.0F : (direction == 1 ? 180.0F : (direction == 2 ? 90.0F : -90.0F));
			float sx = camera.toScreenX(x);
			float sy = camera.toScreenY(y);
			batch.draw(region, sx - w / 2.0F, sy - h / 2.0F, w / 2.0F, h / 2.0F, w, h, 1.0F, 1.0F, degrees);
		}
		// The batch ends before drawPlayer, which draws the shadow mesh outside it.
		batch.end();
		this.drawPlayer(camera, batch);
		FrameTimer.disableBlend();
	}

	private void drawPlayer(Camera camera, SpriteBatch batch) {
		Enemy p = this.player;
		if (p.hidden || p.frames == null) {
			return;
		}
		// The wobble moves the player by a tenth of its value.
		float sx = camera.toScreenX(p.drawX + p.wobbleX * 0.1F);
		float sy = camera.toScreenY(p.drawY + p.wobbleY * 0.1F);
		float w = p.texWidth;
		float h = p.texHeight;
		float scale = p.zoom;
		if (p.phase >= 2 && p.mover != null) {
			// Swirling into the end block.
			scale *= Math.max(0.0F, 1.0F - p.timer / 4.0F);
		}
		// The shadow mesh is skipped for a broken or fully shrunk player.
		if (!p.done && scale > 0.0F) {
			// SpriteBatch.end turned blending off.
			FrameTimer.enableNormalBlend();
			p.mesh.draw(sx + p.shadowX * w, sy - p.shadowY * h);
		}
		batch.begin();
		if (p.done) {
			// Broken: the sprite Enemy.reset chose for it.
			p.fxSpriteA.setRegion(p.mainSprite);
			p.fxSpriteA.setSize(w, h);
			p.fxSpriteA.setOriginCenter();
			p.fxSpriteA.setPosition(sx - w / 2.0F, sy - h / 2.0F);
			p.fxSpriteA.setRotation(p.rotation);
			p.fxSpriteA.draw(batch);
			batch.end();
			return;
		}
		// Wraps negative indices: -1 with 8 frames gives 7.
		int frame = p.frameCount > 0 ? ((p.frameIndex % p.frameCount) + p.frameCount) % p.frameCount : 0;
		TextureRegion body = p.frames[frame];
		if (body == null) {
			body = p.frames[0];
		}
		// The colour chosen in the shop tints the body, multiplied by the player's shade.
		if (ShopScreen.discActive && ShopScreen.selectedColor != null) {
			this.tint.set(ShopScreen.selectedColor);
		} else {
			this.tint.set(1.0F, 1.0F, 1.0F, 1.0F);
		}
		this.tint.mul(p.shade);
		batch.setColor(this.tint);
		batch.draw(body, sx - w / 2.0F, sy - h / 2.0F, w / 2.0F, h / 2.0F, w, h, scale, scale, p.rotation + p.tilt);
		// The colour is reset so the overlays below are not tinted.
		batch.setColor(1.0F, 1.0F, 1.0F, 1.0F);
		// The shine does not turn with the ball.
		p.fxSpriteB.setSize(w, h);
		p.fxSpriteB.setOriginCenter();
		p.fxSpriteB.setScale(scale);
		p.fxSpriteB.setPosition(sx - w / 2.0F, sy - h / 2.0F);
		p.fxSpriteB.draw(batch);
		if (p.pulseTime > 0.0F) {
			// Frozen.
			p.bodySprite.setSize(w * 1.2F, h * 1.2F);
			p.bodySprite.setOriginCenter();
			p.bodySprite.setPosition(sx - w * 0.6F, sy - h * 0.6F);
			p.bodySprite.draw(batch);
		}
		if (p.spin > 0.0F) {
			// The dome while the armour plating shields a hit.
			p.fxSpriteC.setSize(p.baseWidth, p.baseHeight);
			p.fxSpriteC.setOriginCenter();
			p.fxSpriteC.setPosition(sx - p.baseWidth / 2.0F, sy - p.baseHeight / 2.0F);
			// The dome fades as spin drops below 1.
			p.fxSpriteC.setAlpha(Math.min(1.0F, p.spin));
			p.fxSpriteC.draw(batch);
		}
		batch.end();
	}

	/** Frees the meshes. */
	final void dispose() {
		// Every batch built in the constructor is released here.
		for (int i = 0; i < this.layers.length; i++) {
			this.layers[i].dispose();
		}
		this.items.dispose();
		for (int i = 0; i < this.marks.length; i++) {
			this.marks[i].dispose();
		}
		this.sparkBatch.dispose();
	}
}
