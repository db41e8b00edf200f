package fi.selverel.AlienExplorer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.aa;
import com.badlogic.gdx.graphics.g2d.s;
import com.badlogic.gdx.graphics.o;
import com.badlogic.gdx.graphics.p;
import com.badlogic.gdx.graphics.q;
import com.badlogic.gdx.graphics.r;
import com.badlogic.gdx.graphics.u;
import com.badlogic.gdx.graphics.w;
import com.badlogic.gdx.graphics.x;
import com.badlogic.gdx.graphics.y;
import com.badlogic.gdx.utils.a_2;
import com.badlogic.gdx.utils.al;
import com.badlogic.gdx.utils.ap;
import com.badlogic.gdx.utils.k;

/**
 * Packs tiles into one power-of-two sized texture and serves as that texture's own data source.
 */
public final class TileAtlas implements y {
	public TileAtlas(String name, boolean bordered) {
		this(name, bordered, false);
	}
	public TileAtlas(String name, boolean bordered, boolean deferred) {
		this.pixmap = null;
		this.padding = 1;
		this.debugDraw = false;
		this.deferred = false;
		this.linearFilter = true;
		this.name = name;
		this.bordered = bordered;
		this.deferred = deferred;
		this.tileList = new a_2();
		this.format = r.RGBA8888;
		this.pixmap = null;
		this.texture = null;
		this.prepared = false;
		this.pixmapReady = false;
		this.uploaded = false;
		this.keepPending = true;
		this.forceAll = true;
	}
	public void addTileSized(int index, String label, int tileWidth, int tileHeight) {
		this.tileList.a(new TextPage(index, label, tileWidth, tileHeight));
	}
	/**
	 * Width is five sixths of the given size. A size of 24 gives tiles 20 wide and 24 high.
	 */
	public void addTile(int index, String label, float tilePixelSize) {
		float tileOffset = 0.8333333F * tilePixelSize;
		// With a negative size both products are negative, and the tile gets negative dimensions.
		if (tilePixelSize < 0.0F) {
			tilePixelSize = 0.8333333F * tileOffset;
		}
		this.addTileSized(index, label, (int) tileOffset, (int) tilePixelSize);
	}
	public void addGroup(Page pg) {
		this.tileList.a(pg);
	}

	/**
	 * Sorts tiles by area in place, then grows the atlas until packTiles succeeds. Skips all work
	 * when already prepared, unless forceRepack is set.
	 */
	public void layout(boolean forceRepack) {
		if (!this.prepared || forceRepack) {
			// sort the tiles by area (inlined TimSort)
			a_2 tileList = this.tileList;
			TileAreaComparator comp = new TileAreaComparator(this);
			al tileArray = al.a();
			Object tileListData[] = tileList.a;
			int pageCount = tileList.b;
			if(tileArray.a == null){
				tileArray.a = new ap();
			}
			ap elementSort = tileArray.a;
			elementSort.e = 0;

			int unsorted = tileListData.length;

			int toIndex = pageCount;

			// The sort runs over elements 0 to tileList.b; the rest of the backing array is
			// ignored.
			if (toIndex < 0) throw new IllegalArgumentException("fromIndex(0) > toIndex(" + toIndex + ")");

			if (toIndex > unsorted) throw new ArrayIndexOutOfBoundsException(toIndex);

			int sort = toIndex - 0;
			if (sort >= 2) {
				// Short lists are sorted by extending the leading run with binary insertion only.
				if (sort < 32) {
					ap.a(tileListData, 0, toIndex, ap.a(tileListData, 0, toIndex, comp) + 0, comp);
				} else {
					elementSort.a = tileListData;
					elementSort.b = comp;
					elementSort.d = 0;
					int merge = ap.a(sort);
					int runStart = 0;
					do {
						int runLength = ap.a(tileListData, runStart, toIndex, comp);
						if (runLength < merge) {
							// A short run is extended to the minimum run length, or to what
							// remains if that is less.
							int distance = (sort <= merge) ? sort : merge;
							ap.a(tileListData, runStart, runStart + distance, runLength + runStart, comp);
							runLength = distance;
						}
						int stackSize = elementSort.e;
						elementSort.f[stackSize] = runStart;
						elementSort.g[stackSize] = runLength;
						elementSort.e++;
						elementSort.a();
						runStart += runLength;
						sort -= runLength;
					} while (sort != 0);

					// Merges all remaining runs, then clears the shared temporary array so it does
					// not hold on to the tiles.
					elementSort.b();
					elementSort.a = null;
					elementSort.b = null;
					Object elements[] = elementSort.c;
					int unsortedY = elementSort.d;
					for (int j = 0; j < unsortedY; j++) {
						elements[j] = null;
					}
				}
			}
			// grow the atlas until all tiles fit, halving the tiles once the maximum size is reached
			this.scale = 1;
			this.height = 64;
			this.width = 64;
			// Growth alternates between doubling width and doubling height, starting at 64x64.
			// After both reach maxTextureSize, scale doubles and the atlas halves, so tiles shrink
			// instead.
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
			int page = this.tileList.b - 1;
			int maxPageIndex = 0;
			while (page >= 0) {
				Page pg = (Page) this.tileList.a(page);
				for (int tile = 0; tile < pg.capacity; tile++) {
					// The region is inset on every side by cursor pixels.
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
			// tiles is indexed by pageIndex; unused indices stay null, and two pages sharing an
			// index keep only one.
			this.tiles = new Page[maxPageIndex + 1];
			for (int page2 = this.tileList.b - 1; page2 >= 0; page2--) {
				Page pg = (Page) this.tileList.a(page2);
				this.tiles[pg.pageIndex] = pg;
			}
			this.prepared = true;
			this.revision = 0;
		}
	}
	/**
	 * Does nothing before a positive size is known. The two flags apply to this call only and are
	 * set back to true afterwards.
	 */
	public void refresh(boolean uploadAll, boolean useImmediateUpload) {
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
		this.keepPending = true;
		this.forceAll = true;
	}
	public UvRect getFirstRegion(int groupIndex) {
		return this.tiles[groupIndex].regions[0];
	}
	public s getFirstSprite(int groupIndex) {
		return this.tiles[groupIndex].sprites[0];
	}
	public s getSprite(int groupIndex, int tileIndex) {
		return this.tiles[groupIndex].sprites[tileIndex];
	}
	public UvRect getRegion(int groupIndex, int tileIndex) {
		return this.tiles[groupIndex].regions[tileIndex];
	}

	/**
	 * Repacks only if not yet prepared.
	 */
	public void relayout() {
		this.layout(false);
	}
	public int getGroupWidth(int groupIndex) {
		return this.tiles[groupIndex].getWidth();
	}
	public int getGroupHeight(int groupIndex) {
		return this.tiles[groupIndex].getHeight();
	}
	/**
	 * Frees the texture and empties the tile list, so tiles must be added again before the next
	 * layout.
	 */
	public void reset() {
		if (this.texture != null) {
			this.texture.b();
			this.texture = null;
		}
		this.prepared = false;
		this.tileList.d();
	}
	public void disposeData() {
		if (this.pixmap != null) {
			this.pixmap = FrameBuffers.dispose(this.pixmap);
		}
		if (this.texture != null) {
			this.texture.b();
			this.texture = null;
		}
		this.pixmapReady = false;
		this.uploaded = false;
	}
	/**
	 * Binds the texture, creating and filling it first if needed.
	 */
	public void upload() {
		if (this.texture != null) {
			this.texture.f();
		} else {
			this.refresh(true, true);
			if (this.texture != null) {
				this.texture.f();
			}
		}
	}
	/**
	 * Reuses the tile positions already stored instead of running the packer. It divides them by
	 * scale once they fit at the current size.
	 */
	public void pack() {
		if (this.prepared) {
			return;
		}
		this.scale = 1;
		this.height = 64;
		this.width = 64;
		while (true) {
			int packScale = this.scale;
			int page = this.tileList.b - 1;
			boolean fits = true;
			while (page >= 0) {
				Page pg = (Page) this.tileList.a(page);
				for (int tile = 0; tile < pg.capacity; tile++) {
					// The break leaves only the inner loop, so later pages are still checked. The
					// result is still correct.
					if ((pg.xs[tile] / packScale + pg.getWidth() / packScale > this.width) || (pg.ys[tile] / packScale + pg.getHeight() / packScale > this.height)) {
						fits = false;
						break;
					}
				}
				page--;
			}
			if (fits) {
				if (this.scale > 1) {
					for (int page2 = this.tileList.b - 1; page2 >= 0; page2--) {
						Page pg = (Page) this.tileList.a(page2);
						for (int tile = 0; tile < pg.capacity; tile++) {
							pg.xs[tile] /= this.scale;
							pg.ys[tile] /= this.scale;
						}
					}
				}
				int page2 = this.tileList.b - 1;
				int maxPageIndex = 0;
				while (page2 >= 0) {
					Page pg = (Page) this.tileList.a(page2);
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
				for (int page3 = this.tileList.b - 1; page3 >= 0; page3--) {
					Page pg = (Page) this.tileList.a(page3);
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
	 * Building the texture calls back into h(), which allocates the pixmap and may fill it.
	 * Sprites are created afterwards from the regions computed by layout.
	 */
	final void createTexture() {
		if (this.texture == null) {
			this.texture = new u(this);
			if (this.linearFilter) {
				this.texture.b(w.Linear, w.Linear);
			} else {
				this.texture.b(w.Nearest, w.Nearest);
			}
			this.texture.b(x.ClampToEdge, x.ClampToEdge);
			for (Page pg : (Iterable<Page>) this.tileList)
			{
				for (int tile = 0; tile < pg.capacity; tile++) {
					pg.sprites[tile] = new s(this.texture, pg.regions[tile].left, pg.regions[tile].top, pg.regions[tile].right, pg.regions[tile].bottom);
				}
			}
		}
	}
	/**
	 * Draws each tile into the pixmap when one exists, or else writes it straight into the bound
	 * texture. A tile image is scaled down whenever scale is above 1.
	 */
	final void uploadGroup(Page group) {
		for (int tile = 0; tile < group.capacity; tile++) {
			o pm = group.createRegion(this.format, tile);
			if (pm != null) {
				int sw = group.getWidth() / this.scale;
				int sh = group.getHeight() / this.scale;
				o.a(p.a);
				o.b(q.b);
				if (this.scale > 1) {
					pm = FrameBuffers.resize(pm, sw, sh, this.format);
				}
				if (this.pixmap != null) {
					this.pixmap.a(pm, 0, 0, pm.a.b, pm.a.c, group.xs[tile], group.ys[tile], sw, sh);
					if (this.debugDraw) {
						this.pixmap.a(1.0F, 0.0F, 0.0F, 1.0F);
						this.pixmap.b(group.xs[tile], group.ys[tile], sw, sh);
					}
				} else {
					// Direct upload needs a texture; without a pixmap or a texture there is
					// nowhere to write the tile.
					if (this.texture == null) throw new k("No Pixmap or Texture to upload tile to!");
					// Pixels written with glTexSubImage2D must match the atlas format and the
					// scaled size.
					if ((pm.a.b != group.getWidth()) || (pm.a.c != group.getHeight()) || (pm.e() != this.format)) {
						pm = FrameBuffers.resize(pm, sw, sh, this.format);
					}
					if (this.debugDraw) {
						pm.a(1.0F, 0.0F, 0.0F, 1.0F);
						pm.b(0, 0, pm.a.b - 1, pm.a.c - 1);
					}
					this.texture.f();
					Gdx.gl.glTexSubImage2D(this.texture.c, 0, group.xs[tile], group.ys[tile], pm.a.b, pm.a.c, pm.a.a(), pm.c(), pm.d());
				}
				// Each temporary tile pixmap is disposed after it is copied.
				FrameBuffers.dispose(pm);
			}
		}
	}
	/**
	 * Pages that are not full upload once per pixmap cycle when forceAll is set. Full pages upload
	 * once when keepPending is set.
	 */
	private void uploadPending() {
		for (int page = this.tileList.b - 1; page >= 0; page--) {
			Page pg = (Page) this.tileList.a(page);
			if ((!pg.isFull()) && (this.forceAll) && (!this.uploaded)) {
				this.uploadGroup(pg);
			} else if ((pg.isFull()) && (this.keepPending) && (!this.pixmapReady)) {
				this.uploadGroup(pg);
			}
		}
		if (this.forceAll) {
			this.uploaded = true;
		}
		if (this.keepPending) {
			this.pixmapReady = true;
		}
	}

	private boolean packTiles(int packScale) {
		AtlasPacker packer = new AtlasPacker(this.width, this.height);
		for (int page = this.tileList.b - 1; page >= 0; page--) {
			Page pg = (Page) this.tileList.a(page);
			for (int tile = 0; tile < pg.capacity; tile++) {
				PackNode node = packer.root;
				// Each tile asks for padding on every side when bordered. The stored position is
				// moved inward by the padding.
				node = packer.insert(node, pg.getWidth() / packScale + (this.bordered ? this.padding * 2 : 0), pg.getHeight() / packScale + (this.bordered ? this.padding * 2 : 0));
				if (node == null) {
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
		// Assumes 4 bytes per pixel; 512x512 gives 1024kB.
		return this.name + " " + this.width + "x" + this.height + " - " + this.width * this.height * 4 / 1024L + "kB" ;
	}
	@Override
	public void a(int target) {
		throw new k("This TextureData implementation does not support custom data!");
	}
	@Override
	public boolean a() {
		return true;
	}
	@Override
	public int d() {
		return this.width;
	}
	@Override
	public int e() {
		return this.height;
	}
	@Override
	public boolean f() {
		return true;
	}
	@Override
	public int g() {
		return aa.a;
	}
	@Override
	public o h() {
		// Each call allocates a new full-size pixmap and resets the upload flags, so every tile is
		// drawn again unless deferred.
		this.pixmap = new o(this.width, this.height, this.format);
		this.pixmapReady = false;
		this.uploaded = false;
		if(!deferred) this.uploadPending();
		return this.pixmap;
	}
	/**
	 * Drops the reference without disposing the pixmap.
	 */
	@Override
	public boolean i() {
		this.pixmap = null;
		return true;
	}
	@Override
	public r j() {
		return this.format;
	}
	@Override
	public boolean k() {
		return false;
	}
	@Override
	public void b() {
		throw new k("prepare() must not be called on a SimpleAtlas instance as it is already prepared.");
	}
	int width;
	int height;
	int scale;
	private r format;
	private o pixmap;
	boolean prepared;
	boolean pixmapReady;
	int padding;
	private boolean uploaded;
	boolean bordered;
	private boolean debugDraw;
	private boolean deferred;
	a_2 tileList;
	boolean forceAll;
	boolean keepPending;
	u texture;
	Page tiles[];
	private String name;
	public boolean linearFilter;
	int revision;
}
