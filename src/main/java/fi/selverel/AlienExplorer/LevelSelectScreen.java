/*
 * Shows one world's levels as a vertically scrolling column of cards with item icons, treasure
 * marks, a result label and a stage number. The first render builds everything: it packs earned
 * item images into a tile atlas, fills four quad meshes and two font caches, and sets scroll
 * limits; disposeMeshes clears the built flag so the next render rebuilds. Each render uploads at
 * most one atlas page, then draws all layers twice under scissor, edge-faded above panelLeftX and
 * plain below. Vertical drags scroll, horizontal ones go to the carousel, and a hit on an unlocked
 * cell waits for takePendingSelection.
 */
package fi.selverel.AlienExplorer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.Array;

public final class LevelSelectScreen extends ScrollController implements UiElement {
    /**
     * Receives the horizontal drags and flings this screen passes on.
     */
    private Carousel carousel;
    private QuadBatch frameMesh;
    private Tween transition;
    private QuadBatch iconMesh;
    private Matrix4 transform;
    /**
     * False until render has built the meshes, atlas and cells; disposeMeshes sets it back.
     */
    private boolean built;
    /**
     * Stage label positions, one per level in order, read back by getCellPosition.
     */
    private Array labelPositions;
    /**
     * cellWidth, cellHeight and the two offsets size and place a treasure image inside an item
     * icon; layout sets them.
     */
    private int cellWidth;
    private int cellHeight;
    private int cellOffsetX;
    private int cellOffsetY;
    private WorldSet worlds;
    private QuadBatch numberMesh;
    private int iconWidth;
    private int viewWidth;
    private int viewHeight;
    private int topMargin;
    private int panelHeight;
    private int iconHeight;
    private TileAtlas atlas;
    /**
     * Index of the selected level, or -1 when none is waiting.
     */
    private int pendingSelection;
    private QuadBatch treasureMesh;
    private UvRect ribbonUv;
    private UvRect ribbonHoverUv;
    private Array cells;
    int originX;
    /**
     * Zero until the first drawLayers call, which starts the frame deadline once.
     */
    private int initFrames;
    /**
     * Set during the build; scrollToLevel uses rowBaseY + row × rowStep.
     */
    private float rowBaseY;
    private float rowStep;
    /**
     * View height minus the top margin and the panel height.
     */
    int contentHeight;
    float paddingX;
    float paddingY;
    private SaveData treasureData;
    private com.badlogic.gdx.graphics.g2d.BitmapFontCache titleFont;
    private com.badlogic.gdx.graphics.g2d.BitmapFontCache numberFont;
    private int worldNumber;
    /**
     * Set by a vertical pan so the following onTouchDown call is consumed.
     */
    private boolean swallowNextUp;

    /**
     * Only stores references and creates empty containers; meshes and atlas wait for the first
     * render, and layout should run before it because the build reads the sizes layout sets.
     */
    public LevelSelectScreen(Carousel carousel, SaveData treasureData, WorldSet worlds, int worldNumber) {
        this.built = false;
        this.pendingSelection = -1;
        this.numberMesh = null;
        this.frameMesh = null;
        this.treasureMesh = null;
        this.iconMesh = null;
        this.transition = null;
        this.swallowNextUp = false;
        this.carousel = carousel;
        this.worldNumber = worldNumber;
        this.worlds = worlds;
        this.treasureData = treasureData;
        this.cells = new Array();
        this.titleFont = new com.badlogic.gdx.graphics.g2d.BitmapFontCache(RenderManager.fontDefault);
        this.numberFont = new com.badlogic.gdx.graphics.g2d.BitmapFontCache(RenderManager.fontTitle);
        this.labelPositions = new Array();
        this.transform = new Matrix4();
    }

    /**
     * Draws the layers back to front: frame quads, card and badge quads, the two font caches,
     * treasure images, then icons; each mesh draw follows the upload call of the atlas its UVs
     * come from.
     */
    private void drawLayers(int x, int y, float alpha, boolean fadeEdges) {
        FrameTimer.enableNormalBlend();
        RenderManager.uiAtlas2.upload();
        LevelSelectScreen.drawMesh(this.frameMesh, x, y, alpha, fadeEdges);
        RenderManager.uiAtlas.upload();
        LevelSelectScreen.drawMesh(this.numberMesh, x, y, alpha, fadeEdges);
        this.transform.set(RenderManager.viewMatrix);
        this.transform.translate(x, y, 0);
        // gameBatch draws plain text; warpBatch is used with edge fading and uiBatch for partial
        // alpha, and their uniforms are set between begin and end.
        com.badlogic.gdx.graphics.g2d.SpriteBatch batch = RenderManager.gameBatch;
        if (fadeEdges) {
            batch = RenderManager.warpBatch;
        } else if (alpha != 1.0f) {
            batch = RenderManager.uiBatch;
        }
        batch.setProjectionMatrix(this.transform);
        batch.begin();
        if (fadeEdges) {
            RenderManager.shaderUiProjection.setUniformf("u_alpha", alpha);
            RenderManager.shaderUiProjection.setUniformf("u_fadestart", RenderManager.panelRightNdc);
            RenderManager.shaderUiProjection.setUniformf("u_fadeend", RenderManager.panelLeftNdc);
        } else if (alpha != 1.0f) {
            RenderManager.shaderMask.setUniformf("u_alpha", alpha);
        }
        this.titleFont.draw(batch);
        this.numberFont.draw(batch);
        batch.end();
        FrameTimer.enableNormalBlend();
        this.atlas.upload();
        LevelSelectScreen.drawMesh(this.treasureMesh, x, y, alpha, fadeEdges);
        RenderManager.uiAtlas.upload();
        LevelSelectScreen.drawMesh(this.iconMesh, x, y, alpha, fadeEdges);
        FrameTimer.disableBlend();
        // Runs only on the very first call, since initFrames never returns to zero.
        if (this.initFrames == 0) {
            ++this.initFrames;
            FrameTimer.startDeadline();
        }
    }

    /**
     * Plain draw when fully opaque and unfaded; otherwise binds shaderAlphaBlend with the fade
     * range for edge fading, or shaderTint, sets u_alpha and draws through that shader.
     */
    private static void drawMesh(QuadBatch mesh, int x, int y, float alpha, boolean fadeEdges) {
        if (fadeEdges || alpha != 1.0f) {
            com.badlogic.gdx.graphics.glutils.ShaderProgram shader = RenderManager.shaderTint;
            if (fadeEdges) {
                shader = RenderManager.shaderAlphaBlend;
            }
            shader.bind();
            if (fadeEdges) {
                shader.setUniformf("u_fadestart", RenderManager.panelRightNdc);
                shader.setUniformf("u_fadeend", RenderManager.panelLeftNdc);
            }
            shader.setUniformf("u_alpha", alpha);
            mesh.drawWithShader(shader, x, y);
            shader.end();
        } else {
            mesh.draw(x, y);
        }
    }

    /**
     * Scissors the full screen width between two heights, truncated to ints; for 100 and 400 the
     * box starts at y 100 and is 300 tall.
     */
    private static void setClip(float bottom, float top) {
        Gdx.gl20.glScissor(0, (int) bottom, RenderManager.getScreenWidth(), (int) (top - bottom));
    }

    /**
     * Shifts y by the top margin, then checks cells from last to first and returns the first
     * unlocked one containing the point at the current scroll position, or -1; locked cells never
     * match.
     */
    @Override
    protected final int findIndex(int x, int y) {
        y -= this.topMargin;
        int count = this.cells.size;
        while (true) {
            int index = count - 1;
            if (count <= 0) {
                return -1;
            }
            LevelCell cell = (LevelCell) this.cells.get(index);
            count = index;
            if (!cell.unlocked || !cell.contains(x, y, (int) this.position)) continue;
            return index;
        }
    }

    /**
     * number is 1-based: it reads label number-1 and adds originX and the same scroll-dependent y
     * that render draws at; the stored vector is copied, so callers may change the result.
     */
    public final com.badlogic.gdx.math.Vector2 getCellPosition(int number) {
        int x = this.originX;
        int y = (int) ((float) this.contentHeight - this.maxPosition + this.position);
        com.badlogic.gdx.math.Vector2 point = new com.badlogic.gdx.math.Vector2((com.badlogic.gdx.math.Vector2) this.labelPositions.get(number - 1));
        point.x += (float) x;
        point.y += (float) y;
        return point;
    }

    /**
     * The treasure image area is the inner part of an item icon, 18% to 82% of its width and 11%
     * to 89% of its height, rounded; a 100-wide icon gives left 18, right 82 and width 64.
     */
    public final void layout(int top, int panel, int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
        this.panelHeight = panel;
        this.topMargin = top;
        this.contentHeight = height - (top + panel);
        // Left edge that centers a baseWidth-wide column in the view.
        this.originX = width / 2 - (int) RenderManager.baseWidth / 2;
        this.iconWidth = RenderManager.uiAtlas.getGroupWidth(7);
        this.iconHeight = RenderManager.uiAtlas.getGroupHeight(7);
        int right = (int) (0.82f * (float) this.iconWidth + 0.5f);
        int bottom = (int) (0.89f * (float) this.iconHeight + 0.5f);
        int left = (int) (0.18f * (float) this.iconWidth + 0.5f);
        int inset = (int) (0.11f * (float) this.iconHeight + 0.5f);
        this.cellOffsetX = left;
        this.cellOffsetY = inset;
        this.cellWidth = right - left;
        this.cellHeight = bottom - inset;
        this.paddingX = RenderManager.baseWidth * 0.1f;
        this.paddingY = RenderManager.baseWidth * 0.1f;
        this.ribbonUv = new UvRect(0.0f, 0.3f, 0.9f, 0.0f);
        this.ribbonHoverUv = new UvRect(0.8f, 0.0f, 1.0f, 1.0f);
    }

    /**
     * Null is ignored. rowBaseY and rowStep are set during the build, so before the first render
     * both are 0 and any level scrolls to 0.
     */
    public final void scrollToLevel(Level level) {
        if (level != null) {
            this.setPosition(this.rowBaseY + (float) level.row * this.rowStep);
        }
    }

    @Override
    public final void setTransition(Tween tween) {
        this.transition = tween;
    }

    /**
     * A touch outside cancels the input handler. Inside, the first pan of a touch fixes the
     * direction: a larger vertical delta scrolls this list, otherwise the pan goes to the
     * carousel, inside is cleared so later pans only cancel the handler, and false is returned.
     */
    @Override
    public final boolean pan(float x, float y, float deltaX, float deltaY) {
        if (!this.inside && this.inputHandler != null) {
            this.inputHandler.cancel();
        } else if (this.inside) {
            if (!this.touched) {
                this.touched = true;
                // A tie, where both deltas have the same size, counts as horizontal.
                if (Util.abs(deltaY) > Util.abs(deltaX)) {
                    this.wasDragged = true;
                } else {
                    this.wasDragged = false;
                }
            }
            if (!this.wasDragged) {
                this.carousel.gestures.touchDragged(x, y, 0);
                this.carousel.pressed = true;
                this.carousel.pan(x, y, deltaX, deltaY);
                this.inside = false;
                if (this.inputHandler != null) {
                    this.inputHandler.cancel();
                }
                return false;
            }
            // Position moves opposite to the drag delta, and the next onTouchDown call will be
            // swallowed.
            this.position -= deltaY;
            this.swallowNextUp = true;
        }
        return true;
    }

    @Override
    public final void resetState() {
        super.resetState();
    }

    /**
     * Only unlocked cells can be chosen; the choice waits in pendingSelection.
     */
    @Override
    protected final void onIndexHit(int index) {
        if (((LevelCell) this.cells.get(index)).unlocked) {
            this.pendingSelection = index;
        }
    }

    /**
     * Takes velocities, not coordinates. The first call after a vertical pan is consumed;
     * otherwise a mainly horizontal velocity, ties included, goes to the carousel's fling and
     * false is returned.
     */
    @Override
    protected final boolean onTouchDown(float velocityX, float velocityY, int button) {
        if (this.swallowNextUp) {
            this.swallowNextUp = false;
            return true;
        }
        if (!(Util.abs(velocityY) > Util.abs(velocityX))) {
            this.carousel.pressed = true;
            this.carousel.fling(velocityX, velocityY, button);
            return false;
        }
        return true;
    }

    @Override
    public final void render() {
        // Build step, run once until disposeMeshes: gathers counts, packs the story atlas, builds
        // the cells and fills the meshes.
        if (!this.built) {
            WorldSet worldSet = this.worlds;
            int world = this.worldNumber;
            int levelCount;
            // An invalid world gives 0, so the loops below do nothing.
            if (world > 0 && world <= worldSet.worldCount) {
                levelCount = worldSet.worlds[world - 1].levels.size;
            } else {
                levelCount = 0;
            }
            int itemCount = 0;
            // A new story atlas each build; only items with a positive best score get a tile,
            // sized to the treasure image area.
            this.atlas = new TileAtlas("StoryAtlas", false);
            this.labelPositions.clear();
            this.titleFont.clear();
            this.numberFont.clear();
            int treasureTotal = 0;
            for (int i = 0; i < levelCount; ++i) {
                Level level = this.worlds.getLevel(this.worldNumber, i);
                if (level.items != null) {
                    for (int j = 0; j < level.items.length; ++j) {
                        SaveData saveData = this.treasureData;
                        int item = level.items[j];
                        if (saveData.bestScores[item] > 0) {
                            String path = SaveData.storyImagePath(level.items[j]);
                            this.atlas.addTileSized(level.items[j], path, this.cellWidth, this.cellHeight);
                        }
                    }
                    // itemCount counts every item slot, earned or not, and treasureTotal every
                    // treasure; both size the meshes.
                    itemCount = level.items.length + itemCount;
                }
                treasureTotal = level.treasureCount + treasureTotal;
            }
            TileAtlas tileAtlas = this.atlas;
            if (!tileAtlas.prepared) {
                // Lay the tiles out in rows, shrinking them until they fit in one texture.
                tileAtlas.scale = 1;
                packing:
                while (true) {
                    int scale = tileAtlas.scale;
                    int maxPage = 0;
                    int maxX = 0;
                    int maxY = 0;
                    int x = 0;
                    int y = 0;
                    // Padding applies only to bordered atlases.
                    int padding = tileAtlas.bordered ? tileAtlas.padding : 0;
                    // Pages are placed from the last in tileList to the first.
                    int index = tileAtlas.tileList.size - 1;
                    while (true) {
                        boolean fits;
                        place:
                        {
                            if (index >= 0) {
                                Page page = (Page) tileAtlas.tileList.get(index);
                                for (int k = 0; k < page.capacity; ++k) {
                                    // Width and height are both bounded by textureHeight: with a
                                    // limit of 1024, a 600-wide tile at scale 1 goes at x 0, and
                                    // the next wraps to a new row since 600 + 600 plus padding
                                    // reaches 1024.
                                    if (page.getWidth() / scale + x + padding >= GameSettings.textureHeight) {
                                        x = 0;
                                        // A new row starts at the lowest bottom edge reached so
                                        // far.
                                        y = maxY;
                                    }
                                    page.xs[k] = x;
                                    page.ys[k] = y;
                                    x += page.getWidth() / scale + padding;
                                    if (x > maxX) {
                                        maxX = x;
                                    }
                                    if (page.getHeight() / scale + y + padding > maxY) {
                                        maxY = page.getHeight() / scale + y + padding;
                                        // Too tall: this pass fails, the scale doubles and packing
                                        // restarts with every tile at half the previous size.
                                        if (maxY > GameSettings.textureHeight) {
                                            fits = false;
                                            break place;
                                        }
                                    }
                                }
                                maxPage = page.pageIndex > maxPage ? page.pageIndex : maxPage;
                                index--;
                                continue;
                            }
                            if (tileAtlas.tileList.size > 0) {
                                // Fullscreen uses the exact packed size; otherwise both sides
                                // round up to powers of two, and an empty atlas is 0 by 0.
                                if (GameSettings.fullscreen) {
                                    tileAtlas.width = maxX;
                                    tileAtlas.height = maxY;
                                } else {
                                    tileAtlas.width = Util.nextPowerOfTwo(maxX);
                                    tileAtlas.height = Util.nextPowerOfTwo(maxY);
                                }
                            } else {
                                tileAtlas.height = 0;
                                tileAtlas.width = 0;
                            }
                            // tiles is indexed by pageIndex, so it is sized by the highest index
                            // seen.
                            tileAtlas.tiles = new Page[maxPage + 1];
                            fits = true;
                        }
                        if (!fits) {
                            tileAtlas.scale <<= 1;
                            break;
                        }
                        for (int i = tileAtlas.tileList.size - 1; i >= 0; --i) {
                            Page page = (Page) tileAtlas.tileList.get(i);
                            for (int k = 0; k < page.capacity; ++k) {
                                // UVs use the page size at the packing scale over the atlas size.
                                page.regions[k] = new UvRect(page.xs[k], page.ys[k], page.xs[k] + page.getWidth() / scale, page.ys[k] + page.getHeight() / scale, tileAtlas.width, tileAtlas.height);
                            }
                            tileAtlas.tiles[page.pageIndex] = page;
                        }
                        // revision counts pages already uploaded; the per-frame upload below walks
                        // it up to tileList.size.
                        tileAtlas.prepared = true;
                        tileAtlas.revision = 0;
                        break packing;
                    }
                }
            }
            // treasureMesh holds one quad per item slot and iconMesh one per item slot plus one
            // per treasure; numberMesh and frameMesh allow seven per level.
            this.numberMesh = new QuadBatch(levelCount * 7, false, true, true);
            this.frameMesh = new QuadBatch(levelCount * 7, false, true, true);
            this.treasureMesh = new QuadBatch(itemCount, false, true, true);
            this.iconMesh = new QuadBatch(treasureTotal + itemCount, false, true, true);
            this.cells.clear();
            // Cells are stacked from y 0 with a scaled 15-unit gap, each the base screen size,
            // centered horizontally in the view.
            int spacing = RenderManager.scaleYInt(15);
            int cellW = (int) RenderManager.baseWidth;
            int cellH = (int) RenderManager.baseHeight;
            int cellX = this.viewWidth / 2 - cellW / 2;
            int cellY = 0;
            // Unlocking stops after the first level with result 0: results 2, 0, 0 give unlocked,
            // unlocked, locked.
            boolean unlocked = true;
            for (int i = 0; i < levelCount; ++i) {
                Level level = this.worlds.getLevel(this.worldNumber, i);
                this.cells.add(new LevelCell(this, cellX, cellY, cellW, cellH, level, unlocked));
                cellY += cellH + spacing;
                if (level.result == 0) {
                    unlocked = false;
                }
            }
            // A world with no levels has no cells to measure.
            int totalHeight = 0;
            if (this.cells.size > 0) {
                LevelCell lastCell = (LevelCell) this.cells.get(this.cells.size - 1);
                int lastY = lastCell.getY();
                totalHeight = lastCell.getHeight() + lastY + spacing;
            }
            // top flips the stack so the first cell is highest: cells 100 tall with gap 15 sit at
            // y 0, 115, 230, total 345, tops 345, 230, 115.
            for (int i = 0; i < levelCount; ++i) {
                LevelCell cell = (LevelCell) this.cells.get(i);
                int top = totalHeight - cell.getY();
                Level level = cell.level;
                // The shared fullWhiteColor is reset for each cell: white when unlocked, dimmed
                // and translucent when locked.
                com.badlogic.gdx.graphics.Color color = GameSettings.fullWhiteColor;
                if (cell.unlocked) {
                    color.set(1.0f, 1.0f, 1.0f, 1.0f);
                } else {
                    color.set(0.7f, 0.7f, 0.7f, 0.6f);
                }
                float frameX = 0.03f * (float) cellW;
                float frameDrop = 0.04f * (float) cellW;
                // The frame sits a little right of and below the card and is 5% wider and 10%
                // taller.
                int frame = this.frameMesh.addQuad(frameX, (float) top - frameDrop, (float) cellW * 1.05f, (float) cellH * 1.1f);
                this.frameMesh.setQuadUV(frame, RenderManager.uiAtlas2.getFirstRegion(67), (byte) 0);
                this.frameMesh.setQuadColor(frame, color);
                int back = this.numberMesh.addQuad(0.0f, top, cellW, cellH);
                // The card background region depends on the world number.
                this.numberMesh.setQuadUV(back, RenderManager.uiAtlas.getFirstRegion(this.worldNumber - 1 + 59), (byte) 0);
                this.numberMesh.setQuadColor(back, color);
                // Item slots start at leftX and run rightwards; treasure slots start at rightX and
                // run leftwards.
                int leftX = (int) (0.095f * (float) cellW);
                int rightX = (int) ((float) cellW - 0.095f * (float) cellW);
                if (level.items != null) {
                    int slotW = RenderManager.uiAtlas.getGroupWidth(14);
                    int slotH = RenderManager.uiAtlas.getGroupHeight(14);
                    int step = (int) (1.05f * (float) slotW);
                    int slotY = (int) ((float) top - 0.47f * (float) cellH);
                    // Centers a group 7 icon vertically in a group 14 slot.
                    int iconY = slotY - (slotH - this.iconHeight) / 2;
                    int slotX = leftX;
                    for (int j = 0; j < level.items.length; ++j) {
                        SaveData saveData = this.treasureData;
                        int item = level.items[j];
                        int score = saveData.bestScores[item];
                        int iconX = (slotW - this.iconWidth) / 2 + slotX;
                        int icon = this.iconMesh.addQuad(iconX, iconY, this.iconWidth, this.iconHeight);
                        this.iconMesh.setQuadColor(icon, color);
                        // Earned items get the filled icon, their story image inset by the cell
                        // offsets, and a badge at region 13 + score, so 16 for score 3; others get
                        // the empty icon.
                        if (score > 0) {
                            this.iconMesh.setQuadUV(icon, RenderManager.uiAtlas.getFirstRegion(7), (byte) 0);
                            int image = this.treasureMesh.addQuad(iconX + this.cellOffsetX, iconY - this.cellOffsetY, this.cellWidth, this.cellHeight);
                            this.treasureMesh.setQuadColor(image, color);
                            this.treasureMesh.setQuadUV(image, this.atlas.getFirstRegion(level.items[j]), (byte) 0);
                            int badge = this.numberMesh.addQuad(slotX, slotY, slotW, slotH);
                            this.numberMesh.setQuadUV(badge, RenderManager.uiAtlas.getFirstRegion(score - 1 + 14), (byte) 0);
                            this.numberMesh.setQuadColor(badge, color);
                        } else {
                            this.iconMesh.setQuadUV(icon, RenderManager.uiAtlas.getFirstRegion(6), (byte) 0);
                        }
                        slotX += step;
                    }
                }
                // At most five treasures are shown, matching the five rating slots.
                int shown = level.treasureCount;
                if (shown > 0) {
                    if (shown > 5) {
                        shown = 5;
                    }
                    int slotW = (int) (0.7f * (float) RenderManager.uiAtlas.getGroupWidth(14));
                    int slotH = (int) (0.7f * (float) RenderManager.uiAtlas.getGroupHeight(14));
                    int step = (int) (1.05f * (float) slotW);
                    int slotX = rightX - slotW;
                    int slotY = (int) ((float) top - 0.6f * (float) cellH);
                    int markW = RenderManager.uiAtlas.getGroupWidth(8);
                    int markH = RenderManager.uiAtlas.getGroupHeight(8);
                    int markY = slotY - (slotH - markH) / 2;
                    for (int j = 0; j < shown; ++j) {
                        // Rating j comes from the packed treasuresFound value; 24 gives slot 1 a
                        // rating of 3.
                        int rating = Level.getRating(level.treasuresFound, j);
                        int markX = (slotW - markW) / 2 + slotX;
                        int mark = this.iconMesh.addQuad(markX, markY, markW, markH);
                        this.iconMesh.setQuadColor(mark, color);
                        // Rated treasures get a mark and a badge at region 13 + rating; unrated
                        // ones get the empty mark.
                        if (rating > 0) {
                            this.iconMesh.setQuadUV(mark, RenderManager.uiAtlas.getFirstRegion(8), (byte) 0);
                            int badge = this.numberMesh.addQuad(slotX, slotY, slotW, slotH);
                            this.numberMesh.setQuadUV(badge, RenderManager.uiAtlas.getFirstRegion(rating - 1 + 14), (byte) 0);
                            this.numberMesh.setQuadColor(badge, color);
                        } else {
                            this.iconMesh.setQuadUV(mark, RenderManager.uiAtlas.getFirstRegion(9), (byte) 0);
                        }
                        slotX -= step;
                    }
                }
                // Locked cells keep the dark overlay color and show no result text.
                com.badlogic.gdx.graphics.Color labelColor = GameSettings.darkOverlayColor;
                if (cell.unlocked) {
                    if (level.result != 0) {
                        // Result -1 shows Skipped, 1 to 4 show a difficulty name, and larger
                        // results show nothing.
                        if (level.result == -1) {
                            Util.drawTextBlock(this.titleFont, "Skipped", rightX, (int) ((float) top - 0.35f * (float) cellH), GameSettings.selectedColor);
                        } else if (level.result <= 4) {
                            Util.drawTextBlock(this.titleFont, GameSettings.getDifficultyName(level.result), rightX, (float) top - 0.35f * (float) cellH, GameSettings.getDifficultyColor(level.result));
                        }
                    }
                    labelColor = GameSettings.getTierColor(this.worldNumber);
                }
                String stageText = "" + level.stage;
                float labelX = leftX;
                float labelY = (int) ((float) top - 0.42f * (float) cellH);
                Util.drawTextShadowed(this.numberFont, stageText, labelX, labelY, labelColor, true);
                // Stored at index i, which getCellPosition reads for number i + 1.
                this.labelPositions.add(new com.badlogic.gdx.math.Vector2(labelX, labelY));
            }
            // After the loop cellY is the full stacked height, levelCount × (cellH + spacing); the
            // first limit is that minus the panel height.
            this.setBounds((float) (cellY - this.panelHeight), (float) this.topMargin, (float) (this.topMargin + this.panelHeight));
            // Row 0 maps to -(panelHeight/2 - cellH/2), and each further row adds one cell plus
            // the gap.
            this.rowBaseY = -(this.panelHeight / 2 - cellH / 2);
            this.rowStep = cellH + spacing;
            this.numberMesh.flush(false);
            this.frameMesh.flush(false);
            this.iconMesh.flush(false);
            this.treasureMesh.flush(false);
            // Meshes are flushed before built is set, so later frames only draw them.
            this.built = true;
        }
        // Upload one atlas page per frame until all are on the texture.
        TileAtlas tileAtlas = this.atlas;
        boolean done;
        if (tileAtlas.revision < tileAtlas.tileList.size) {
            Page page = (Page) tileAtlas.tileList.get(tileAtlas.revision);
            // The texture is created on the first upload, with keepPending and forceAll off during
            // creation and on afterwards.
            if (tileAtlas.texture == null) {
                tileAtlas.keepPending = false;
                tileAtlas.forceAll = false;
                tileAtlas.createTexture();
                tileAtlas.keepPending = true;
                tileAtlas.forceAll = true;
            }
            tileAtlas.uploadGroup(page);
            ++tileAtlas.revision;
            done = false;
        } else {
            done = true;
        }
        // While pages are still pending, the frame deadline restarts every frame.
        if (!done) {
            FrameTimer.startDeadline();
        }
        float alpha = 1.0f;
        // Alpha follows the transition until it finishes; then the tween is dropped and alpha
        // stays 1.
        if (this.transition != null) {
            alpha = this.transition.getFade(null);
            if (this.transition.isFinished()) {
                this.transition = null;
            }
        }
        int x = this.originX;
        // Scroll offset: position 0 puts the content at contentHeight - maxPosition.
        int y = (int) ((float) this.contentHeight - this.maxPosition + this.position);
        // 3089 is the scissor test.
        Gdx.gl20.glEnable(3089);
        // From panelLeftX up to half the top margin below the screen top, layers fade at the
        // edges; below panelLeftX they draw plain.
        LevelSelectScreen.setClip(RenderManager.panelLeftX, RenderManager.getScreenHeight() - this.topMargin / 2);
        this.drawLayers(x, y, alpha, true);
        LevelSelectScreen.setClip(0.0f, RenderManager.panelLeftX);
        this.drawLayers(x, y, alpha, false);
        Gdx.gl20.glDisable(3089);
    }

    /**
     * Returns the chosen level once and clears it, so a second call gives null until another hit.
     */
    public final Level takePendingSelection() {
        if (this.pendingSelection >= 0) {
            Level level = this.worlds.getLevel(this.worldNumber, this.pendingSelection);
            this.pendingSelection = -1;
            return level;
        }
        return null;
    }

    /**
     * Leaves the built meshes and atlas in place; disposeMeshes frees those.
     */
    @Override
    public final void dispose() {
        super.dispose();
    }

    /**
     * Frees the meshes and the atlas only if the screen was built, so the next render builds
     * them again.
     */
    public final void disposeMeshes() {
        super.dispose();
        if (this.built) {
            this.cells.clear();
            if (this.numberMesh != null) {
                this.numberMesh.dispose();
            }
            if (this.frameMesh != null) {
                this.frameMesh.dispose();
            }
            if (this.treasureMesh != null) {
                this.treasureMesh.dispose();
            }
            if (this.iconMesh != null) {
                this.iconMesh.dispose();
            }
            // atlas exists whenever built is true; after it is nulled, the next render rebuilds it
            // before use.
            this.atlas.disposeData();
            this.atlas = null;
            this.built = false;
        }
    }
}
