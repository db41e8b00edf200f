/*
 * Builds the render atlases by handing one tile object per sprite id to RenderManager.setAtlasFor,
 * together with the layer it belongs to. Every helper sizes a tile the same way: the cell size,
 * capped at 128, times a per-sprite scale, read when the helper runs. Plain and animated sprites
 * become MultiFrameTile, themed ones become WorldTile with four paths, and doors become
 * WorldAnimTile on layer 3. Some layer-6 ids become ProceduralTile, which gets neither a path nor
 * a size.
 */
package fi.selverel.AlienExplorer;

/**
 * Registers all block and entity sprite frames for every renderable element in the game.
 */
public final class BlockRegistry {

	/** Returns the logical block width clamped to a maximum of 128px. */
	public static int clampedWidth() {
		// A cell width of 200 yields 128, while 96 passes through unchanged.
		final int w = RenderManager.getCellWidth();
		return w <= 128 ? w : 128;
	}

	/** Returns the logical block height clamped to a maximum of 128px. */
	public static int clampedHeight() {
		// Same cap as the width, applied on its own, so a 200 by 90 cell gives 128 by 90.
		final int h = RenderManager.getCellHeight();
		return h <= 128 ? h : 128;
	}

	/** Registers a single-frame block at native scale. */
	private static void addSprite(final int id, final int layer, final String path) {
		// Single-frame and multi-frame registrations both end in addScaledSprite, so the sizing
		// rule lives in one place.
		addScaledSprite(id, layer, path, 1, 1.0F, 1.0F);
	}

	/** Registers a multi-frame block at native scale. */
	private static void addSpriteFrames(final int id, final int layer, final String path, final int frames) {
		addScaledSprite(id, layer, path, frames, 1.0F, 1.0F);
	}

	/** Registers a sprite with the given frame count at a custom scale. */
	private static void addScaledSprite(final int id, final int layer, final String path, final int frames, final float scaleX, final float scaleY) {
		// The cast truncates: with a 128 cell and scale 0.15 the width is 19, not 19.2.
		final int width = (int) (clampedWidth() * scaleX);
		final int height = (int) (clampedHeight() * scaleY);
		RenderManager.setAtlasFor(layer, new MultiFrameTile(id, path, frames, width, height));
	}

	/** Registers a world tile with theme variants at native scale. */
	private static void addVariantSprite(final int id, final int layer, final String p1, final String p2, final String p3, final String p4,
		 final int variantCount) {
		addVariantScaledSprite(id, layer, p1, p2, p3, p4, variantCount, 1.0F, 1.0F);
	}

	/** Registers a world tile with theme variants at a custom scale. */
	private static void addVariantScaledSprite(final int id, final int layer, final String p1, final String p2, final String p3, final String p4,
		 final int variantCount, final float scaleX, final float scaleY) {
		// Sized exactly like addScaledSprite; only the tile type and its four theme paths differ.
		final int width = (int) (clampedWidth() * scaleX);
		final int height = (int) (clampedHeight() * scaleY);
		RenderManager.setAtlasFor(layer, new WorldTile(id, p1, p2, p3, p4, variantCount, width, height));
	}

	/** Registers a door with a default and a factory texture on layer 3. */
	private static void addDoor(final int id, final String doorTex, final String arrowTex) {
		// Scale is fixed at 1, so every door is exactly one capped cell.
		final float scaleY = 1.0F;
		final float scaleX = 1.0F;
		final int width = (int) (clampedWidth() * scaleX);
		final int height = (int) (clampedHeight() * scaleY);
		// Unlike addSprite, the door tile takes two textures, and the layer is fixed at 3 rather
		// than passed in.
		RenderManager.setAtlasFor(3, new WorldAnimTile(id, doorTex, arrowTex, 1, 1, 1, 1, width, height));
	}

	/** Registers all block, entity, and decoration frames for every level. */
	public static void registerAll() {
		// Theme blocks sit on layer 0 in one id range per theme: 201-210 ruins, 401-409 ice cave,
		// 601-606 volcano and 801-810 factory.
		addSprite(201, 0, "game/ruins/block1");
		addSprite(202, 0, "game/ruins/block2");
		addSprite(203, 0, "game/ruins/block3");
		addSprite(204, 0, "game/ruins/block4");
		addSprite(205, 0, "game/ruins/block5");
		addSprite(206, 0, "game/ruins/block6");
		addSprite(207, 0, "game/ruins/block7");
		addSprite(208, 0, "game/ruins/block8");
		addSprite(209, 0, "game/ruins/block9");
		addSprite(210, 0, "game/ruins/block10");

		addSprite(401, 0, "game/icecave/iceblock1");
		addSprite(402, 0, "game/icecave/iceblock2");
		addSprite(403, 0, "game/icecave/iceblock3");
		addSprite(404, 0, "game/icecave/iceblock4");
		addSprite(405, 0, "game/icecave/iceblock5");
		addSprite(406, 0, "game/icecave/iceblock6");
		addSprite(407, 0, "game/icecave/iceblock7");
		addSprite(408, 0, "game/icecave/iceblock8");
		addSprite(409, 0, "game/icecave/iceblock9");

		addSprite(601, 0, "game/volcano/lavablock1");
		addSprite(602, 0, "game/volcano/lavablock2");
		addSprite(603, 0, "game/volcano/lavablock3");
		addSprite(604, 0, "game/volcano/lavablock4");
		addSprite(605, 0, "game/volcano/lavablock5");
		addSprite(606, 0, "game/volcano/lavablock6");

		addSprite(701, 0, "game/testblock1");

		addSprite(801, 0, "game/factory/metal1");
		addSprite(802, 0, "game/factory/metal2");
		addSprite(803, 0, "game/factory/metal3");
		addSprite(804, 0, "game/factory/metal4");
		addSprite(805, 0, "game/factory/metal5");
		addSprite(806, 0, "game/factory/metal6");
		addSprite(807, 0, "game/factory/metal7");
		addSprite(808, 0, "game/factory/metal8");
		addSprite(809, 0, "game/factory/metal9");
		addSprite(810, 0, "game/factory/metal10");

		// Six frames on layer 1; the end marker, id 2, shares this layer.
		addSpriteFrames(1001, 1, "game/teleport", 6);
		addSprite(2, 1, "game/end");

		addSprite(1102, 2, "game/diamond");
		addSprite(1103, 0, "game/pillar");

		addSpriteFrames(5101, 2, "game/beast", 10);
		addSprite(7001, 0, "game/magnet");
		addSprite(8001, 2, "game/heal");

		// 1101 is the id that EntityRenderer checks through type to flag the current save
		// point.
		addSprite(1101, 2, "game/savepoint");

		// SparkEmitter.drawSpark looks up 8011 and 8012 in RenderManager.gameAtlases[4], matching
		// the layer 4 used here; at a 128 cell they come out 38 and 19 pixels square.
		addScaledSprite(8011, 4, "game/p1", 1, 0.3F, 0.3F);
		addScaledSprite(8012, 4, "game/p2", 1, 0.15F, 0.15F);

		// Only these three colored doors get a second, factory texture; the themed doors
		// 11204-11207 below are plain sprites on the same layer.
		addDoor(11201, "game/blue_door", "game/factory/blue_door");
		addDoor(11202, "game/green_door", "game/factory/green_door");
		addDoor(11203, "game/red_door", "game/factory/red_door");

		addSprite(11204, 3, "game/door_ruins");
		addSprite(11205, 3, "game/door_icecave");
		addSprite(11206, 3, "game/door_volcano");
		addSprite(11207, 3, "game/door_factory");

		addSprite(3009, 0, "game/ft1");
		addSprite(7201, 0, "game/tnt");
		addSprite(3039, 3, "game/icecave/icicle");
		// The first three variants share the ruins cannon image, and only the fourth switches to
		// the factory one.
		addVariantSprite(2200, 3, "game/ruins/cannon", "game/ruins/cannon", "game/ruins/cannon", "game/factory/cannon", 1);
		addSprite(2211, 3, "game/factory/cannonbarrel");

		addSprite(2210, 0, "game/cannonball");

		addSpriteFrames(14350, 2, "game/buttonblue", 2);
		addSpriteFrames(14351, 2, "game/buttongreen", 2);
		addSpriteFrames(14352, 2, "game/buttonred", 2);

		addSpriteFrames(14500, 1, "game/ffdoor", 5);

		// Called directly with scale 1, which gives the same result as addSpriteFrames with 17
		// frames.
		addScaledSprite(15000, 5, "game/player", 17, 1.0F, 1.0F);
		addSprite(15005, 5, "game/crushed");
		addSprite(1104, 5, "game/dome");
		addSprite(15001, 5, "game/playert");
		addSprite(15002, 5, "game/playerts");
		addSprite(15003, 5, "game/playertb");
		addScaledSprite(15004, 5, "game/disc", 12, 1.0F, 1.0F);
		addSprite(15006, 5, "game/discbroken");
		addScaledSprite(15015, 5, "game/iced", 1, 0.6F, 0.6F);
		addSpriteFrames(15020, 4, "game/trail", 5);
		addSprite(15301, 4, "game/tele");
		// Narrow and tall: at a 128 cell the arrow is 24 by 121 pixels after truncation.
		addVariantScaledSprite(2110, 0, "game/ruins/arrow", "game/icecave/arrow", "game/volcano/arrow", "game/factory/laser", 1, 0.195F, 0.9531F);
		addVariantSprite(2100, 0, "game/ruins/arrow_launcher", "game/ruins/arrow_launcher", "game/ruins/arrow_launcher", "game/factory/laser_launcher", 1);
		addSpriteFrames(14400, 0, "game/light", 6);
		addSpriteFrames(4020, 2, "game/icecave/shark", 6);
		// The variant count differs per id (5 here, then 1, 4, 7, 2, 30 and 6 below) and is passed
		// unchanged to WorldTile.
		addVariantSprite(14600, 2, "game/ruins/nest", "game/icecave/snowman", "game/volcano/nest", "game/factory/trash", 5);
		addVariantSprite(3050, 2, "game/ruins/pit", "game/icecave/pit", "game/volcano/pit", "game/factory/pit", 1);
		addVariantSprite(3080, 1, "game/ruins/wt", "game/icecave/wt", "game/volcano/wt", "game/factory/wt", 4);
		addVariantSprite(4010, 2, "game/ruins/arrow_trap", "game/icecave/arrow_trap", "game/volcano/arrow_trap", "game/factory/arrow_trap", 4);
		addVariantSprite(7101, 1, "game/ruins/booster", "game/icecave/booster", "game/volcano/booster", "game/factory/booster", 7);

		addVariantSprite(6000, 3, "game/ruins/spring", "game/icecave/spring", "game/volcano/spring", "game/factory/spring", 1);
		addVariantSprite(14701, 2, "game/ruins/plate", "game/icecave/plate", "game/volcano/plate", "game/factory/plate", 2);
		addVariantSprite(2000, 0, "game/ruins/rock", "game/icecave/rock", "game/volcano/rock", "game/factory/rock", 30);
		addVariantScaledSprite(15401, 3, "game/ruins/spider", "game/icecave/icebug", "game/volcano/reptile", "game/factory/ufo", 5, 0.5F, 0.5F);
		addVariantSprite(15310, 4, "game/ruins/dust", "game/icecave/dust", "game/volcano/dust", "game/factory/explosion", 6);

		// Uses the same explosion image as the fourth variant of 15310, but registers it as a
		// six-frame sprite under its own id.
		addSpriteFrames(15320, 4, "game/factory/explosion", 6);

		// Registers procedural tiles 15500 through 15507 on layer 6.
		for (int i = 0; i < 8; i++) {
			RenderManager.setAtlasFor(6, new ProceduralTile(i + 15500));
		}
		addVariantSprite(15511, 6, "game/ruins/floor2", "game/icecave/floor2", "game/volcano/floor2", "game/factory/floor2", 1);
		addVariantSprite(15512, 6, "game/ruins/floor3", "game/icecave/floor3", "game/volcano/floor3", "game/factory/floor3", 1);
		// A second procedural run, 15520 to 15525, follows the two themed layer-6 floors 15511 and
		// 15512.
		RenderManager.setAtlasFor(6, new ProceduralTile(15520));
		RenderManager.setAtlasFor(6, new ProceduralTile(15521));
		RenderManager.setAtlasFor(6, new ProceduralTile(15522));
		RenderManager.setAtlasFor(6, new ProceduralTile(15523));
		RenderManager.setAtlasFor(6, new ProceduralTile(15524));
		RenderManager.setAtlasFor(6, new ProceduralTile(15525));
	}
}
