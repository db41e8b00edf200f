/*
 * Packs rectangular Page tiles into one power-of-two texture and serves as that texture's own
 * TextureData. layout sorts pages by area and grows the atlas from 64x64 until packTiles places
 * every tile, then builds UvRects and a tiles array indexed by pageIndex. Building the Texture
 * makes libGDX call consumePixmap, which draws pages into a fresh Pixmap; after that, refresh
 * writes tiles straight into the texture. The flags forceAll, keepPending, uploaded and
 * pixmapReady choose which pages upload and keep each class from uploading twice per pixmap.
 */
package fi.selverel.AlienExplorer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;

public final class TileAtlas implements TextureData {
	public TileAtlas(String name, boolean bordered) {
		this(name, bordered, false);
	}
	public TileAtlas(String name, boolean bordered, boolean deferred) {
		this.pixmap = null;
		// Pixels reserved on each side of a tile when bordered is set.
		this.padding = 1;
		this.debugDraw = false;
		this.deferred = false;
		this.linearFilter = true;
		this.name = name;
		this.bordered = bordered;
		this.deferred = deferred;
		this.tileList = new Array();
		this.format = Pixmap.Format.RGBA8888;
		this.pixmap = null;
		this.texture = null;
		this.prepared = false;
		this.pixmapReady = false;
		this.uploaded = false;
		// Both upload flags default to true; refresh overrides them for a single call only.
		this.keepPending = true;
		this.forceAll = true;
	}
	public void addTileSized(int index, String label, int tileWidth, int tileHeight) {
		this.tileList.add(new TextPage(index, label, tileWidth, tileHeight));
	}
	public void addTile(int index, String label, float tilePixelSize) {
		// Width is about five sixths of the given height; 48 gives a width of 40 after the int
		// cast.
		float tileOffset = 0.8333333F * tilePixelSize;
		if (tilePixelSize < 0.0F) {
			tilePixelSize = 0.8333333F * tileOffset;
		}
		this.addTileSized(index, label, (int) tileOffset, (int) tilePixelSize);
	}
	public void addGroup(Page pg) {
		this.tileList.add(pg);
	}

	public void layout(boolean forceRepack) {
		if (!this.prepared || forceRepack) {
			// sort the tiles by area
			TileAreaComparator comp = new TileAreaComparator(this);
			// The sort is ascending and packTiles walks the list from the end, so the largest
			// pages are placed first.
			this.tileList.sort(comp);
			// grow the atlas until all tiles fit, halving the tiles once the maximum size is reached
			this.scale = 1;
			this.height = 64;
			this.width = 64;
			// From 64x64 the height doubles first (64x128), then the width (128x128), alternating.
			// Once both sides reach GameConstants.maxTextureSize, scale doubles and both sides
			// halve, so tiles pack at half size and growth restarts from there.
			while (!this.packTiles(this.scale)) {
				if ((this.width >= GameConstants.maxTextureSize) && (this.height >= GameConstants.maxTextureSize)) {
					this.scale <<= 1;
					this.width >>= 1;
					this.height >>= 1;
					continue;
				}
				if (this.width < this.height) {
					this.width <<= 1;
					continue;
				}
				this.height <<= 1;
			}
			int page = this.tileList.size - 1;
			int maxPageIndex = 0;
			while (page >= 0) {
				Page pg = (Page) this.tileList.get(page);
				for (int tile = 0; tile < pg.capacity; tile++) {
					// Each region is pulled in by pg.cursor on every side: x and y are the tile
					// origin plus the inset, and w and h are the far edges, origin plus scaled
					// size minus the inset.
					int inset = pg.cursor;
					float x = pg.xs[tile] + inset;
					float y = pg.ys[tile] + inset;
					float w = pg.xs[tile] - inset + pg.getWidth() / this.scale;
					float h = pg.ys[tile] - inset + pg.getHeight() / this.scale;
					pg.regions[tile] = new UvRect(x, y, w, h, this.width, this.height);
				}
				maxPageIndex = pg.pageIndex > maxPageIndex ? pg.pageIndex : maxPageIndex;
				page--;
			}
			// Unused pageIndex values leave null slots in tiles.
			this.tiles = new Page[maxPageIndex + 1];
			for (int page2 = this.tileList.size - 1; page2 >= 0; page2--) {
				Page pg = (Page) this.tileList.get(page2);
				this.tiles[pg.pageIndex] = pg;
			}
			this.prepared = true;
			this.revision = 0;
		}
	}
	public void refresh(boolean uploadAll, boolean useImmediateUpload) {
		// Nothing is built until layout or pack has set a size.
		if ((this.width <= 0) || (this.height <= 0)) {
			return;
		}
		this.forceAll = uploadAll;
		this.keepPending = useImmediateUpload;
		if (this.texture == null) {
			this.createTexture();
		} else {
			this.uploadPending();
		}
		// Both flags return to true, so a later rebuild through consumePixmap uploads every page.
		this.keepPending = true;
		this.forceAll = true;
	}
	public UvRect getFirstRegion(int groupIndex) {
		// Valid only after layout or pack; the sprite getters also need createTexture to have run.
		return this.tiles[groupIndex].regions[0];
	}
	public TextureRegion getFirstSprite(int groupIndex) {
		return this.tiles[groupIndex].sprites[0];
	}
	public TextureRegion getSprite(int groupIndex, int tileIndex) {
		return this.tiles[groupIndex].sprites[tileIndex];
	}
	public UvRect getRegion(int groupIndex, int tileIndex) {
		return this.tiles[groupIndex].regions[tileIndex];
	}

	public void relayout() {
		this.layout(false);
	}
	public int getGroupWidth(int groupIndex) {
		return this.tiles[groupIndex].getWidth();
	}
	public int getGroupHeight(int groupIndex) {
		return this.tiles[groupIndex].getHeight();
	}
	public void reset() {
		if (this.texture != null) {
			this.texture.dispose();
			this.texture = null;
		}
		// Unlike disposeData, this also forgets all pages and the packing, so tiles must be added
		// and laid out again.
		this.prepared = false;
		this.tileList.clear();
	}
	public void disposeData() {
		if (this.pixmap != null) {
			this.pixmap = FrameBuffers.dispose(this.pixmap);
		}
		if (this.texture != null) {
			this.texture.dispose();
			this.texture = null;
		}
		this.pixmapReady = false;
		this.uploaded = false;
	}
	public void upload() {
		if (this.texture != null) {
			this.texture.bind();
		} else {
			// Builds the texture with all pages uploaded. refresh does nothing when no size is
			// set, which is why texture is checked again.
			this.refresh(true, true);
			if (this.texture != null) {
				this.texture.bind();
			}
		}
	}
	public void pack() {
		// Reuses the xs and ys already stored in the pages instead of calling packTiles, and only
		// searches for a size and scale at which they fit.
		if (this.prepared) {
			return;
		}
		this.scale = 1;
		this.height = 64;
		this.width = 64;
		while (true) {
			int packScale = this.scale;
			int page = this.tileList.size - 1;
			boolean fits = true;
			while (page >= 0) {
				Page pg = (Page) this.tileList.get(page);
				for (int tile = 0; tile < pg.capacity; tile++) {
					// break leaves only the tile loop; fits stays false while the remaining pages
					// are still walked.
					if ((pg.xs[tile] / packScale + pg.getWidth() / packScale > this.width) || (pg.ys[tile] / packScale + pg.getHeight() / packScale > this.height)) {
						fits = false;
						break;
					}
				}
				page--;
			}
			if (fits) {
				// Positions are divided once by the fitting scale; at scale 2 a tile stored at
				// (128, 64) moves to (64, 32).
				if (this.scale > 1) {
					for (int page2 = this.tileList.size - 1; page2 >= 0; page2--) {
						Page pg = (Page) this.tileList.get(page2);
						for (int tile = 0; tile < pg.capacity; tile++) {
							pg.xs[tile] /= this.scale;
							pg.ys[tile] /= this.scale;
						}
					}
				}
				int page2 = this.tileList.size - 1;
				int maxPageIndex = 0;
				while (page2 >= 0) {
					Page pg = (Page) this.tileList.get(page2);
					for (int tile = 0; tile < pg.capacity; tile++) {
						int inset = pg.cursor;
						float x = pg.xs[tile] + inset;
						float y = pg.ys[tile] + inset;
						float w = pg.xs[tile] - inset + pg.getWidth() / this.scale;
						float h = pg.ys[tile] - inset + pg.getHeight() / this.scale;
						pg.regions[tile] = new UvRect(x, y, w, h, this.width, this.height);
					}
					maxPageIndex = pg.pageIndex > maxPageIndex ? pg.pageIndex : maxPageIndex;
					page2--;
				}
				this.tiles = new Page[maxPageIndex + 1];
				for (int page3 = this.tileList.size - 1; page3 >= 0; page3--) {
					Page pg = (Page) this.tileList.get(page3);
					this.tiles[pg.pageIndex] = pg;
				}
				this.prepared = true;
				this.revision = 0;
				return;
			}
			if ((this.width >= GameConstants.maxTextureSize) && (this.height >= GameConstants.maxTextureSize)) {
				this.scale <<= 1;
				this.width >>= 1;
				this.height >>= 1;
			}
			else if (this.width < this.height) {
				this.width <<= 1;
			} else {
				this.height <<= 1;
			}
		}
	}
	/**
	 * Building the texture calls back into consumePixmap(), which allocates the pixmap and may fill it.
	 * Sprites are created afterwards from the regions computed by layout.
	 */
	final void createTexture() {
		if (this.texture == null) {
			// libGDX asks disposePixmap right after consumePixmap, so pixmap is null from then on
			// and uploadGroup takes the glTexSubImage2D path.
			this.texture = new Texture(this);
			if (this.linearFilter) {
				this.texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			} else {
				this.texture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
			}
			// ClampToEdge stops sampling at an atlas edge from wrapping to the opposite side.
			this.texture.setWrap(Texture.TextureWrap.ClampToEdge, Texture.TextureWrap.ClampToEdge);
			for (Page pg : (Iterable<Page>) this.tileList)
			{
				for (int tile = 0; tile < pg.capacity; tile++) {
					pg.sprites[tile] = new TextureRegion(this.texture, pg.regions[tile].left, pg.regions[tile].top, pg.regions[tile].right, pg.regions[tile].bottom);
				}
			}
		}
	}
	final void uploadGroup(Page group) {
		for (int tile = 0; tile < group.capacity; tile++) {
			Pixmap pm = group.createRegion(this.format, tile);
			if (pm != null) {
				// sw and sh are the tile size at the current scale; at scale 2 a 100x60 page is
				// drawn as 50x30.
				int sw = group.getWidth() / this.scale;
				int sh = group.getHeight() / this.scale;
				if (this.scale > 1) {
					pm = FrameBuffers.resize(pm, sw, sh, this.format);
				}
				if (this.pixmap != null) {
					// Blending None copies source pixels, alpha included, instead of mixing them
					// with existing pixels; BiLinear smooths the stretch to sw by sh.
					this.pixmap.setBlending(Pixmap.Blending.None);
					this.pixmap.setFilter(Pixmap.Filter.BiLinear);
					this.pixmap.drawPixmap(pm, 0, 0, pm.getWidth(), pm.getHeight(), group.xs[tile], group.ys[tile], sw, sh);
					if (this.debugDraw) {
						this.pixmap.setColor(1.0F, 0.0F, 0.0F, 1.0F);
						this.pixmap.drawRectangle(group.xs[tile], group.ys[tile], sw, sh);
					}
				} else {
					if (this.texture == null) throw new GdxRuntimeException("No Pixmap or Texture to upload tile to!");
					// On this path the pixmap is resized when it differs from the page's full size
					// or from the atlas format.
					if ((pm.getWidth() != group.getWidth()) || (pm.getHeight() != group.getHeight()) || (pm.getFormat() != this.format)) {
						pm = FrameBuffers.resize(pm, sw, sh, this.format);
					}
					if (this.debugDraw) {
						pm.setColor(1.0F, 0.0F, 0.0F, 1.0F);
						pm.drawRectangle(0, 0, pm.getWidth() - 1, pm.getHeight() - 1);
					}
					this.texture.bind();
					// Writes the tile into the bound texture at its packed position without
					// rebuilding the texture.
					Gdx.gl.glTexSubImage2D(this.texture.glTarget, 0, group.xs[tile], group.ys[tile], pm.getWidth(), pm.getHeight(), pm.getGLFormat(), pm.getGLType(), pm.getPixels());
				}
				FrameBuffers.dispose(pm);
			}
		}
	}
	private void uploadPending() {
		for (int page = this.tileList.size - 1; page >= 0; page--) {
			Page pg = (Page) this.tileList.get(page);
			// Pages that are not full upload when forceAll is set and they have not yet been
			// uploaded; full pages need keepPending with pixmapReady still false.
			if ((!pg.isFull()) && (this.forceAll) && (!this.uploaded)) {
				this.uploadGroup(pg);
			} else if ((pg.isFull()) && (this.keepPending) && (!this.pixmapReady)) {
				this.uploadGroup(pg);
			}
		}
		// The flags stay set after this pass, so repeated refreshes skip those pages until
		// consumePixmap or disposeData clears them.
		if (this.forceAll) {
			this.uploaded = true;
		}
		if (this.keepPending) {
			this.pixmapReady = true;
		}
	}

	private boolean packTiles(int packScale) {
		AtlasPacker packer = new AtlasPacker(this.width, this.height);
		for (int page = this.tileList.size - 1; page >= 0; page--) {
			Page pg = (Page) this.tileList.get(page);
			for (int tile = 0; tile < pg.capacity; tile++) {
				PackNode node = packer.root;
				// With bordered set, a 30x20 page at scale 1 requests 32x22 and is placed 1 pixel
				// in from the node corner.
				node = packer.insert(node, pg.getWidth() / packScale + (this.bordered ? this.padding * 2 : 0), pg.getHeight() / packScale + (this.bordered ? this.padding * 2 : 0));
				if (node == null) {
					// One tile that does not fit fails the whole attempt, so layout can try a
					// larger size; positions already written are overwritten on the next try.
					return false;
				}
				pg.xs[tile] = node.x + (this.bordered ? this.padding : 0);
				pg.ys[tile] = node.y + (this.bordered ? this.padding : 0);
			}
		}
		return true;
	}
	@Override
	public String toString() {
		// Size estimate at 4 bytes per pixel: 512x512 reports 1024kB.
		return this.name + " " + this.width + "x" + this.height + " - " + this.width * this.height * 4 / 1024L + "kB" ;
	}
	@Override
	public void consumeCustomData(int target) {
		throw new GdxRuntimeException("This TextureData implementation does not support custom data!");
	}
	@Override
	public boolean isPrepared() {
		// Because this reports prepared, libGDX does not call prepare, which throws.
		return true;
	}
	@Override
	public int getWidth() {
		return this.width;
	}
	@Override
	public int getHeight() {
		return this.height;
	}
	@Override
	public boolean isManaged() {
		// Managed, so libGDX can rebuild the texture after a context loss by calling consumePixmap
		// again, which clears the upload flags and redraws the pages.
		return true;
	}
	@Override
	public TextureData.TextureDataType getType() {
		return TextureData.TextureDataType.Pixmap;
	}
	@Override
	public Pixmap consumePixmap() {
		this.pixmap = new Pixmap(this.width, this.height, this.format);
		// Clearing both flags lets uploadPending draw every eligible page into the new pixmap;
		// with deferred set, the pixmap is returned blank.
		this.pixmapReady = false;
		this.uploaded = false;
		if(!deferred) this.uploadPending();
		return this.pixmap;
	}
	@Override
	public boolean disposePixmap() {
		// Only the reference is dropped here; returning true tells libGDX to dispose the pixmap
		// after uploading it.
		this.pixmap = null;
		return true;
	}
	@Override
	public Pixmap.Format getFormat() {
		return this.format;
	}
	@Override
	public boolean useMipMaps() {
		return false;
	}
	@Override
	public void prepare() {
		throw new GdxRuntimeException("prepare() must not be called on a SimpleAtlas instance as it is already prepared.");
	}
	int width;
	int height;
	/**
	 * Divisor applied to every page size; it stays 1 unless the atlas must shrink tiles to fit.
	 */
	int scale;
	private Pixmap.Format format;
	private Pixmap pixmap;
	boolean prepared;
	boolean pixmapReady;
	int padding;
	private boolean uploaded;
	boolean bordered;
	private boolean debugDraw;
	private boolean deferred;
	Array tileList;
	boolean forceAll;
	boolean keepPending;
	Texture texture;
	Page tiles[];
	private String name;
	public boolean linearFilter;
	int revision;
}
