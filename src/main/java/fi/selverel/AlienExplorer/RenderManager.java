/*
 * Sizes, loads and holds the shared rendering state as static fields: fonts, tile atlases,
 * shaders, sprite batches, matrices and frame buffers. loadFrameGroups must run first, because it
 * creates the shader cache that createWarpShaders and loadShaders draw from and fills the button
 * frame table that loadAllAtlases reads. resize derives every size from the screen (base panel,
 * viewport, metrics, cell size, projection) and rebuilds the size-dependent shaders and frame
 * buffers. loadAllAtlases then registers UI tiles at those sizes, so it needs resize to have run.
 * beginFrame creates the seven game atlases once after each loadAllAtlases and relayouts every
 * atlas on each call.
 */
package fi.selverel.AlienExplorer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.Array;

public final class RenderManager
{
    /**
     * False after loadAllAtlases until beginFrame has created the game atlases and run
     * BlockRegistry.registerAll; beginFrame checks it so that setup happens once per load.
     */
    public static boolean atlasesLoaded = false;
    public static BitmapFont fontDefault;
    public static BitmapFont fontLarge;
    public static BitmapFont fontTiny;
    public static BitmapFont fontSmall;
    public static BitmapFont fontMedium;
    public static BitmapFont fontHuge;
    public static BitmapFont fontTitle;
    public static BitmapFont fontLabel;
    public static BitmapFont fontScore;
    public static TileAtlas uiAtlas = null, uiAtlas2 = null;
    public static TileAtlas[] gameAtlases = null;
    /**
     * Maps a page's pageIndex to the game atlas it was placed in. setAtlasFor sets it, and
     * loadAllAtlases reallocates it with 15600 slots, all null.
     */
    private static TileAtlas[] atlasByCategory;
    public static int currentAtlas = -1;
    public static int screenWidth, screenHeight;
    /**
     * Set by resize: baseWidth is 80% of the screen width and baseHeight keeps a 450:150 ratio to
     * it, so a 1000-pixel-wide screen gives 800 by about 266.7.
     */
    public static float baseWidth, baseHeight;
    /**
     * Indexed by the same number as the uiAtlas tile each group feeds in addFramedSprite.
     * loadFrameGroups fills only slots 18 to 24, 28 to 32 and 37; the rest stay null.
     */
    private static FrameGroup[] frameGroups;
    public static TextButton calibrateButton = null;
    /**
     * Cell size in pixels from computeCellSize, always an even whole number stored as a float;
     * cellHeight always equals cellWidth.
     */
    private static float cellWidth, cellHeight;
    public static TextureWidget crosshairSprite = null;
    public static TextureWidget dotSprite = null;
    public static com.badlogic.gdx.math.Vector2 screenViewport;
    public static Dimensions metrics;
    public static ShaderProgramCache shaderProgram;
    public static ShaderProgram shaderSolid = null;
    public static ShaderProgram shaderAlpha = null;
    public static ShaderProgram shaderAdditive = null, shaderLava = null, shaderLight = null, shaderGlow = null,
            shaderBlue = null, shaderPlayerShadow = null, shaderHealth = null;
    public static ShaderProgram shaderFog = null, shaderBlur = null, shaderMask = null, shaderGrey = null;
    public static ShaderProgram shaderTint = null, shaderOutline = null, shaderLit = null, shaderAlphaBlend = null,
            shaderUiProjection = null;
    public static ShaderProgram shaderWarpBw = null, shaderWarp = null, shaderWarpBoth = null;
    public static Matrix4 viewMatrix = null;
    public static Matrix4 uiMatrix = null;
    public static Matrix4 identityMatrix = null;
    public static com.badlogic.gdx.graphics.g2d.SpriteBatch gameBatch = null, uiBatch = null, calibrateBatch = null;
    public static com.badlogic.gdx.graphics.g2d.SpriteBatch warpBatch = null;
    public static com.badlogic.gdx.InputMultiplexer inputs;
    public static ItemPool timers;
    public static com.badlogic.gdx.graphics.glutils.FrameBuffer frameBufferA = null, frameBufferB = null;
    /**
     * Set in createWarpShaders as fixed fractions of the screen height (0.76 and 0.8225), plus the
     * same positions mapped to the -1..1 range, which come to 0.52 and 0.645 at any screen size.
     */
    public static float panelLeftX, panelRightX, panelRightNdc, panelLeftNdc;
    /**
     * Screen width and height measured in cells; both divide by cellWidth, and they bound the
     * uiMatrix projection.
     */
    public static float projectionScaleX, projectionScaleY;

    /**
     * Scales a length designed for a 600-pixel-tall screen to the current height and truncates; at
     * a height of 1200, 55 becomes 110. Before resize sets screenHeight it returns 0.
     */
    private static final int scaleY(final float n) {
        return (int) (RenderManager.screenHeight / 600.0f * n);
    }

    public static final int scaleYInt(final int n) {
        return scaleY(n);
    }

    /**
     * Searches from the newest group back and returns the first exact name match, so a later group
     * with the same name wins over an earlier one. Returns null when no name matches, which leaves
     * that frameGroups slot null.
     */
    private static FrameGroup findFrameGroup(final Array groups, final String name)
    {
        for (int i = groups.size - 1; i >= 0; --i) {
            final FrameGroup frameGroup = (FrameGroup) groups.get(i);
            if (frameGroup.name.equals(name)) {
                return frameGroup;
            }
        }
        return null;
    }

    /**
     * Builds the shader cache, the identity matrix and the game and UI sprite batches, then reads
     * ui/list line by line into frame groups. A line that contains no existing group's name starts
     * a new group, named by the line's label without its first four characters. Any later line
     * containing that name becomes one more frame of that group. Line order matters: a frame line
     * listed before its group's first line starts a group of its own.
     */
    public static void loadFrameGroups() {
        RenderManager.shaderProgram = new ShaderProgramCache("u_Matrix");
        RenderManager.identityMatrix = new Matrix4();
        final ShaderConfig shaderConfig = new ShaderConfig(true, true, false, false);
        shaderConfig.projectionUniform = "u_projTrans";
        RenderManager.gameBatch = new com.badlogic.gdx.graphics.g2d.SpriteBatch(200, RenderManager.shaderProgram.getShader(shaderConfig));
        final ShaderConfig shaderConfig2 = new ShaderConfig(true, true, false, true);
        shaderConfig2.projectionUniform = "u_projTrans";
        // The UI batch uses this shader, also kept as shaderMask; its configuration differs from
        // the game batch's only in the fourth flag.
        RenderManager.shaderMask = RenderManager.shaderProgram.getShader(shaderConfig2, false);
        RenderManager.uiBatch = new com.badlogic.gdx.graphics.g2d.SpriteBatch(200, RenderManager.shaderMask);
        RenderManager.frameGroups = new FrameGroup[100];
        final String[] split = Util.getFileHandle("ui/list").readString().split("\n");
        final Array groups = new Array();
        for (int i = 0; i < split.length; ++i) {
            final String s = split[i];
            // the last group whose name occurs in this line owns it
            FrameGroup frameGroup = null;
            int n2;
            for (int n = n2 = groups.size - 1; n2 >= 0; n2 = --n) {
                final FrameGroup frameGroup2 = (FrameGroup) groups.get(n);
                if (s.indexOf(frameGroup2.name) != -1) {
                    frameGroup = frameGroup2;
                    break;
                }
            }
            if (frameGroup != null) {
                final Frame frame = new Frame(frameGroup, split[i]);
                int n3 = 0;
                // keep the frames of a group sorted by width
                while (true) {
                    if (n3 >= frameGroup.frames.size) {
                        frameGroup.frames.add(frame);
                        break;
                    }
                    // Strictly less, so a frame whose width equals existing ones goes after them
                    // and equal widths keep their ui/list order.
                    if (frame.width < ((Frame) frameGroup.frames.get(n3)).width) {
                        Array frames = frameGroup.frames;
                        frames.insert(n3, frame);
                        break;
                    }
                    else {
                        ++n3;
                    }
                }
            }
            else {
                // The line that starts a group is itself parsed as that group's first frame.
                groups.add(new FrameGroup(split[i]));
            }
        }
        // Slot numbers match the uiAtlas tile ids later passed to addFramedSprite, which reads
        // frameGroups[n] and registers tile n.
        RenderManager.frameGroups[18] = findFrameGroup(groups, "bsound_on.png");
        RenderManager.frameGroups[19] = findFrameGroup(groups, "bsound_off.png");
        RenderManager.frameGroups[20] = findFrameGroup(groups, "bmusic_on.png");
        RenderManager.frameGroups[21] = findFrameGroup(groups, "bmusic_off.png");
        RenderManager.frameGroups[22] = findFrameGroup(groups, "bvibrate_on.png");
        RenderManager.frameGroups[23] = findFrameGroup(groups, "bvibrate_off.png");
        RenderManager.frameGroups[24] = findFrameGroup(groups, "bback.png");
        RenderManager.frameGroups[28] = findFrameGroup(groups, "bstory.png");
        RenderManager.frameGroups[29] = findFrameGroup(groups, "bachi.png");
        RenderManager.frameGroups[30] = findFrameGroup(groups, "binfo.png");
        RenderManager.frameGroups[31] = findFrameGroup(groups, "bshop.png");
        RenderManager.frameGroups[32] = findFrameGroup(groups, "bsetup.png");
        RenderManager.frameGroups[37] = findFrameGroup(groups, "pause.png");
    }

    /**
     * Records which game atlas a page goes to and adds the page to it. gameAtlases[currentAtlas]
     * must already exist, which beginFrame ensures, and page.pageIndex must be below 15600.
     */
    public static void setAtlasFor(final int currentAtlas, final Page page) {
        RenderManager.atlasByCategory[page.pageIndex] = RenderManager.gameAtlases[currentAtlas];
        RenderManager.gameAtlases[currentAtlas].addGroup(page);
    }

    /**
     * Registers a square tile whose side is n2, truncated; the path is used as given, unlike
     * addUiSprite, which prefixes ui/.
     */
    private static void addSprite(final int n, final String s, final float n2) {
        RenderManager.uiAtlas.addTileSized(n, s, (int) n2, (int) n2);
    }

    /**
     * Registers ui/<s> at a designed size of n3 by n4 scaled by n2; for example, a scale of 1.1875
     * on 800 by 300 gives 950 by 356.
     */
    private static void addUiSprite(final int n, final String s, final float n2, final float n3, final float n4) {
        RenderManager.uiAtlas.addTileSized(n, "ui/" + s, (int)(n3 * n2), (int)(n4 * n2));
    }

    /**
     * Chooses the first frame whose height is at least the requested height and uses the last
     * frame when none fits; a height of 0 or less always takes the last frame. The width keeps the
     * frame's width-to-height ratio.
     */
    private static void addFramedSprite(final int n, final String s, final float n2) {
        // The slot must have been filled by loadFrameGroups for this id.
        final FrameGroup frameGroup = RenderManager.frameGroups[n];
        final int n3 = (int) n2;
        int n4 = 0;
        Frame frame;
        // first frame tall enough for the requested size, else the last one
        while (true) {
            if (n4 >= frameGroup.frames.size) {
                frame = (Frame)frameGroup.frames.peek();
                break;
            }
            final Frame frame2 = (Frame) frameGroup.frames.get(n4);
            // Frames are sorted by width, not height, so this picks the narrowest frame that is
            // tall enough. With heights 40, 80 and 60 in width order and a request of 50, the
            // 80-high frame is chosen.
            if (n3 > 0 && n3 <= frame2.height) {
                frame = frame2;
                break;
            }
            ++n4;
        }
        // Width = width / height * requested height; for example width 3 and height 2 at a
        // height of 40 give a width of 60.
        final float n5 = frame.width / (float)frame.height * n2;
        // The tile path is the prefix plus the frame's full label from ui/list.
        RenderManager.uiAtlas.addTileSized(n, s + frame.label, (int) n5, (int) n2);
    }

    /**
     * Returns false and changes nothing when the size is unchanged. Otherwise it recomputes every
     * size-derived field, rebuilds the warp shaders and both frame buffers, and returns true.
     * Atlas tiles are not resized here; loadAllAtlases reads these fields when it registers them.
     */
    public static boolean resize(final int screenWidth, final int screenHeight) {
        if (RenderManager.screenWidth == screenWidth && RenderManager.screenHeight == screenHeight) {
            return false;
        }
        RenderManager.screenWidth = screenWidth;
        RenderManager.screenHeight = screenHeight;
        RenderManager.baseWidth = screenWidth * 0.8f;
        RenderManager.baseHeight = screenWidth * 0.8f * 150.0f / 450.0f;
        if (RenderManager.viewMatrix == null) {
            RenderManager.viewMatrix = new Matrix4();
        }
        RenderManager.viewMatrix.setToOrtho2D(0.0f, 0.0f, RenderManager.screenWidth, RenderManager.screenHeight);
        // Subtracts the top bar height from the available height; getTopBarHeight reads
        // screenHeight, which is why that field is set above.
        RenderManager.screenViewport = Util.fitToBounds(800, 1200, screenWidth, screenHeight - getTopBarHeight());
        RenderManager.metrics = new Dimensions();
        RenderManager.metrics.width = (int) (screenWidth * 0.95f);
        // Metrics hold a 10:3 panel 95% of the screen wide: a 1000-pixel screen gives 950 by 285.
        RenderManager.metrics.height = (int) (RenderManager.metrics.width / 3.3333f);
        // Must run before the projection scales, which divide by cellWidth.
        computeCellSize();
        // projectionScaleY also divides by cellWidth; cellHeight is the same value. At 900 by 1600
        // the cell is 136, giving about 6.62 by 11.76 cells.
        RenderManager.projectionScaleX = screenWidth / RenderManager.cellWidth;
        RenderManager.projectionScaleY = screenHeight / RenderManager.cellWidth;
        if (RenderManager.uiMatrix == null) {
            RenderManager.uiMatrix = new Matrix4();
        }
        // Orthographic projection in cell units with left 0, right the width in cells, bottom the
        // height in cells and top 0, so y grows downward from the top edge.
        RenderManager.uiMatrix.setToOrtho(0.0f, 0.0f + RenderManager.projectionScaleX, RenderManager.projectionScaleY, RenderManager.projectionScaleY - RenderManager.projectionScaleY, 0.0f, 1.0f);
        // The warp shaders bake in the aspect ratio, so they are rebuilt for each new size.
        createWarpShaders();
        // Old buffers are disposed before being replaced; both new ones are RGBA8888 at full
        // screen size, without a depth buffer.
        if (RenderManager.frameBufferA != null) {
            RenderManager.frameBufferA.dispose();
        }
        RenderManager.frameBufferA = new com.badlogic.gdx.graphics.glutils.FrameBuffer(com.badlogic.gdx.graphics.Pixmap.Format.RGBA8888, screenWidth, screenHeight, false);
        if (RenderManager.frameBufferB != null) {
            RenderManager.frameBufferB.dispose();
        }
        RenderManager.frameBufferB = new com.badlogic.gdx.graphics.glutils.FrameBuffer(com.badlogic.gdx.graphics.Pixmap.Format.RGBA8888, screenWidth, screenHeight, false);
        return true;
    }

    /**
     * Does nothing until loadFrameGroups has created shaderProgram, so a resize before that leaves
     * these shaders, the panel fields and warpBatch unset. The aspect value is height over width;
     * for example, 1600 / 900 is about 1.78.
     */
    private static void createWarpShaders() {
        if (RenderManager.shaderProgram != null) {
            final float n = RenderManager.screenHeight / (float) RenderManager.screenWidth;
            final ShaderConfig shaderConfig = new ShaderConfig(true, false, false, false);
            shaderConfig.setFloat("ASPECT", n);
            shaderConfig.vertexShaderName = "warp";
            RenderManager.shaderWarp = RenderManager.shaderProgram.getShader(shaderConfig, true);
            final ShaderConfig shaderConfig2 = new ShaderConfig(true, false, false, false);
            shaderConfig2.fragmentShaderName = "bw";
            shaderConfig2.hasProjection = false;
            RenderManager.shaderWarpBw = RenderManager.shaderProgram.getShader(shaderConfig2, true);
            final ShaderConfig shaderConfig3 = new ShaderConfig(true, false, false, false);
            shaderConfig3.setFloat("ASPECT", n);
            shaderConfig3.vertexShaderName = "warp";
            shaderConfig3.fragmentShaderName = "bw";
            RenderManager.shaderWarpBoth = RenderManager.shaderProgram.getShader(shaderConfig3, true);
            RenderManager.panelLeftX = RenderManager.screenHeight * 0.76f;
            RenderManager.panelRightX = RenderManager.screenHeight * 0.8225f;
            RenderManager.panelLeftNdc = RenderManager.panelLeftX / RenderManager.screenHeight * 2.0f - 1.0f;
            RenderManager.panelRightNdc = RenderManager.panelRightX / RenderManager.screenHeight * 2.0f - 1.0f;
            final ShaderConfig shaderConfig4 = new ShaderConfig("alphablend", "alphablend");
            shaderConfig4.setString("U_MATRIX", "u_Matrix");
            RenderManager.shaderAlphaBlend = RenderManager.shaderProgram.getShader(shaderConfig4, true);
            final ShaderConfig shaderConfig5 = new ShaderConfig("alphablend", "alphablend");
            shaderConfig5.setString("MODE2", "");
            shaderConfig5.setString("U_MATRIX", "u_projTrans");
            RenderManager.shaderUiProjection = RenderManager.shaderProgram.getShader(shaderConfig5, true);
            // The batch is rebuilt on every call so it draws with the shaderUiProjection just
            // fetched; the old batch is disposed first.
            if (RenderManager.warpBatch != null) {
                RenderManager.warpBatch.dispose();
            }
            RenderManager.warpBatch = new com.badlogic.gdx.graphics.g2d.SpriteBatch(100, RenderManager.shaderUiProjection);
        }
    }

    /**
     * Returns the display density factor from the libGDX graphics object; getTopBarHeight scales
     * by it.
     */
    public static float getFrameRate() {
        return Gdx.app.getGraphics().getDensity();
    }

    /**
     * Font size from a 13-unit design at 400 pixels wide, truncated: an 800-pixel screen gives 26.
     */
    public static final int getFontSize() {
        return (int)(screenWidth / 400.0f * 13.0f);
    }

    /**
     * The cell is 90% of a sixth of the screen width, truncated, then bumped to even. A width of
     * 900 gives 150, then 135, then 136; a width of 1080 gives 162, which stays unchanged.
     */
    public static void computeCellSize() {
        RenderManager.cellWidth = RenderManager.screenWidth / 6.0f;
        RenderManager.cellHeight = RenderManager.cellWidth;
        RenderManager.cellWidth *= 0.9f;
        RenderManager.cellHeight *= 0.9f;
        int n = (int)RenderManager.cellWidth;
        int n2 = (int)RenderManager.cellHeight;
        // keep the cell size even
        if (n % 2 != 0) {
            ++n;
            ++n2;
        }
        RenderManager.cellWidth = n;
        RenderManager.cellHeight = n2;
    }

    /**
     * The top bar height is the larger of the height-scaled 55 and 65 times the density,
     * truncated. At 1200 pixels high and density 2 that is max(110, 130) = 130.
     */
    public static final int getTopBarHeight() {
        final float n = scaleY(55.0f);
        final float n2 = getFrameRate() * 65.0f;
        if (n > n2) {
            return (int) n;
        }
        return (int) n2;
    }

    /**
     * The screen height less half the top bar height, as a percent of the screen height; the
     * halving is integer division. With height 1200 and a bar of 130: (1200 - 65) * 100 / 1200 is
     * about 94.58.
     */
    public static final float getHudOffsetPercent() {
        return (screenHeight - getTopBarHeight() / 2) * 100.0f / screenHeight;
    }

    public static final int getCellWidth() {
        return (int) RenderManager.cellWidth;
    }

    public static final int getCellHeight() {
        return (int) RenderManager.cellHeight;
    }

    public static final int getScreenWidth() {
        return screenWidth;
    }

    public static final int getScreenHeight() {
        return screenHeight;
    }

    /**
     * Rebuilds both UI atlases' tile lists at sizes derived from the current screen, reading
     * screenViewport, metrics, baseWidth and frameGroups, so resize and loadFrameGroups must have
     * run. It also resets the game atlas array to seven empty slots and clears atlasesLoaded. The
     * next beginFrame recreates those atlases, and flushAtlases and setAtlasFor need that to have
     * happened.
     */
    public static void loadAllAtlases() {
        RenderManager.atlasesLoaded = false;
        RenderManager.gameAtlases = new TileAtlas[7];
        RenderManager.atlasByCategory = new TileAtlas[15600];
        // The UI atlases are created once; on later loads only their data is disposed and they are
        // reset, so the same objects persist. uiAtlas has linearFilter off and uiAtlas2 has it on.
        if (RenderManager.uiAtlas == null) {
            RenderManager.uiAtlas = new TileAtlas("UIAtlas", true);
            RenderManager.uiAtlas.linearFilter = false;
        }
        else {
            RenderManager.uiAtlas.disposeData();
        }
        if (RenderManager.uiAtlas2 == null) {
            RenderManager.uiAtlas2 = new TileAtlas("UIAtlas2", true);
            RenderManager.uiAtlas2.linearFilter = true;
        }
        else {
            RenderManager.uiAtlas2.disposeData();
        }
        RenderManager.uiAtlas.reset();
        RenderManager.uiAtlas2.reset();
        RenderManager.uiAtlas.addTileSized(1, "ui/border.png", (int)(RenderManager.screenViewport.x / 4.0f), (int)(RenderManager.screenViewport.y / 4.0f));
        RenderManager.uiAtlas.addTileSized(0, "ui/borderf.png", (int)(RenderManager.screenViewport.x / 4.0f), (int)(RenderManager.screenViewport.y / 4.0f));
        RenderManager.uiAtlas.addTileSized(2, "ui/achievement_button.png", RenderManager.metrics.width, RenderManager.metrics.height);
        RenderManager.uiAtlas.addTileSized(3, "ui/achievement_button_earned.png", RenderManager.metrics.width, RenderManager.metrics.height);
        RenderManager.uiAtlas.addTileSized(4, "ui/achievement.png", RenderManager.metrics.width, RenderManager.metrics.height);
        // Sizes are keyed to baseWidth: on a 1000-pixel-wide screen n is 100, the db tiles are 120
        // and the chest icons 60.
        final float n = RenderManager.baseWidth * 0.125f;
        final int n2 = (int)(n * 1.2f);
        RenderManager.uiAtlas.addTile(6, "ui/borderf.png", n);
        RenderManager.uiAtlas.addTile(7, "ui/border.png", n);
        float n3 = n * 0.6f;
        RenderManager.uiAtlas.addTileSized(8, "game/treasurechest1.png", (int) n3, (int) n3);
        RenderManager.uiAtlas.addTileSized(9, "game/treasurechest_empty.png", (int) n3, (int) n3);
        RenderManager.uiAtlas.addTileSized(14, "ui/db1.png", n2, n2);
        RenderManager.uiAtlas.addTileSized(15, "ui/db2.png", n2, n2);
        RenderManager.uiAtlas.addTileSized(16, "ui/db3.png", n2, n2);
        RenderManager.uiAtlas.addTileSized(17, "ui/db4.png", n2, n2);
        final int clampedWidth = BlockRegistry.clampedWidth();
        final int clampedHeight = BlockRegistry.clampedHeight();
        RenderManager.uiAtlas.addTileSized(10, "game/ruins/floor.png", clampedWidth, clampedHeight);
        RenderManager.uiAtlas.addTileSized(11, "game/icecave/floor.png", clampedWidth, clampedHeight);
        RenderManager.uiAtlas.addTileSized(12, "game/volcano/floor.png", clampedWidth, clampedHeight);
        RenderManager.uiAtlas.addTileSized(13, "game/factory/floor.png", clampedWidth, clampedHeight);
        // Height-scaled sizes: at 1200 pixels high the level labels are 260 by 90. Ids 59 to 62
        // reuse the same images at a fixed 372 by 128.
        final int scaleYInt = scaleY(130.0f);
        final int scaleYInt2 = scaleY(45.0f);
        RenderManager.uiAtlas.addTileSized(51, "ui/ruinsl.png", scaleYInt, scaleYInt2);
        RenderManager.uiAtlas.addTileSized(52, "ui/icecavel.png", scaleYInt, scaleYInt2);
        RenderManager.uiAtlas.addTileSized(53, "ui/volcanol.png", scaleYInt, scaleYInt2);
        RenderManager.uiAtlas.addTileSized(54, "ui/factoryl.png", scaleYInt, scaleYInt2);
        RenderManager.uiAtlas.addTileSized(59, "ui/ruinsl.png", 372, 128);
        RenderManager.uiAtlas.addTileSized(60, "ui/icecavel.png", 372, 128);
        RenderManager.uiAtlas.addTileSized(61, "ui/volcanol.png", 372, 128);
        RenderManager.uiAtlas.addTileSized(62, "ui/factoryl.png", 372, 128);
        final int scaleY = scaleY(300.0f);
        final int scaleY2 = scaleY(63.867188f);
        RenderManager.uiAtlas.addTileSized(55, "ui/truins.png", scaleY, scaleY2);
        RenderManager.uiAtlas.addTileSized(56, "ui/ticecave.png", scaleY, scaleY2);
        RenderManager.uiAtlas.addTileSized(57, "ui/tvolcano.png", scaleY, scaleY2);
        RenderManager.uiAtlas.addTileSized(58, "ui/tfactory.png", scaleY, scaleY2);
        final int scaleY3 = scaleY(200.0f);
        final int scaleY4 = scaleY(41.045753f);
        RenderManager.uiAtlas.addTileSized(63, "ui/easy.png", scaleY3, scaleY4);
        RenderManager.uiAtlas.addTileSized(64, "ui/normal.png", scaleY3, scaleY4);
        RenderManager.uiAtlas.addTileSized(65, "ui/hard.png", scaleY3, scaleY4);
        RenderManager.uiAtlas.addTileSized(66, "ui/insane.png", scaleY3, scaleY4);
        RenderManager.uiAtlas2.addTileSized(67, "ui/bshadow.png", 90, 39);
        // n4 is 95% of the screen width, and n5 is the scale that maps an 800-wide design onto it.
        // At 1000 pixels wide n5 is 1.1875 and the square sprites below are 142 pixels.
        final float n4 = RenderManager.screenWidth * 0.95f;
        final float n5 = n4 / 800.0f;
        addUiSprite(38, "shopbuttonbase.png", n5, 800.0f, 300.0f);
        addUiSprite(40, "shopbuttonrefl.png", n5, 800.0f, 300.0f);
        addUiSprite(85, "restorepurchasesbg.png", 0.9f * n5, 650.0f, 150.0f);
        addSprite(70, "game/savepoint.png", n4 * 0.15f);
        addSprite(71, "ui/skip.png", n4 * 0.15f);
        addSprite(72, "ui/x107.png", n4 * 0.15f);
        addSprite(75, "game/disc1.png", n4 * 0.15f);
        addSprite(73, "ui/ads.png", 0.14f * n4);
        addSprite(76, "ui/games_controller.png", n4 * 0.15f);
        addSprite(77, "ui/games_achievements_green.png", n4 * 0.15f);
        addSprite(78, "ui/games_controller_signout.png", n4 * 0.15f);
        addSprite(84, "ui/fb.png", n4 * 0.15f);
        final float n6 = 0.5f * n5;
        addUiSprite(41, "sbg.png", n6, 300.0f, 150.0f);
        addUiSprite(42, "sby.png", n6, 300.0f, 150.0f);
        addUiSprite(43, "sbr.png", n6, 300.0f, 150.0f);
        addUiSprite(44, "sbre.png", n6, 300.0f, 150.0f);
        // A scale that makes a 117-wide design exactly scaleY(45) wide; the 86-square circles come
        // out at 86/117 of that.
        final float n7 = scaleY(45.0f) / 117.0f;
        addUiSprite(68, "countgreen.png", n7, 117.0f, 66.0f);
        addUiSprite(69, "countred.png", n7, 117.0f, 66.0f);
        addUiSprite(79, "cred.png", n7, 86.0f, 86.0f);
        addUiSprite(80, "cgreen.png", n7, 86.0f, 86.0f);
        addUiSprite(81, "cblue.png", n7, 86.0f, 86.0f);
        addUiSprite(82, "cyellow.png", n7, 86.0f, 86.0f);
        addUiSprite(83, "circleb.png", n7, 86.0f, 86.0f);
        // The health bar scales 512 by 256 by the screen width over 1000, so a 1000-wide screen
        // keeps its design size.
        addUiSprite(74, "healthbar.png", screenWidth / 1000.0f, 512.0f, 256.0f);
        // These groups go to uiAtlas2 and take the BlockRegistry clamped tile size; the LabelTile
        // is three tiles by three.
        final MultiFrameTile multiFrameTile = new MultiFrameTile(9001, "game/treasurechest", 4, clampedWidth, clampedHeight);
        RenderManager.uiAtlas2.addGroup(multiFrameTile);
        final TextPage textPage = new TextPage(9002, "game/treasurechest_empty.png", clampedWidth, clampedHeight);
        RenderManager.uiAtlas2.addGroup(textPage);
        final WorldAnimTile worldAnimTile = new WorldAnimTile(11110, "game/blue_key", "game/factory/blue_key", 4, 0, 0, 4, clampedWidth, clampedHeight);
        RenderManager.uiAtlas2.addGroup(worldAnimTile);
        final WorldAnimTile worldAnimTile2 = new WorldAnimTile(11120, "game/green_key", "game/factory/green_key", 4, 0, 0, 4, clampedWidth, clampedHeight);
        RenderManager.uiAtlas2.addGroup(worldAnimTile2);
        final WorldAnimTile worldAnimTile3 = new WorldAnimTile(11130, "game/red_key", "game/factory/red_key", 4, 0, 0, 4, clampedWidth, clampedHeight);
        RenderManager.uiAtlas2.addGroup(worldAnimTile3);
        final WorldAnimTile worldAnimTile4 = new WorldAnimTile(11140, "game/keyslot", "game/factory/keyslot", 1, 0, 0, 1, clampedWidth, clampedHeight);
        RenderManager.uiAtlas2.addGroup(worldAnimTile4);
        final TextPage textPage2 = new TextPage(9111, "ui/border.png", clampedWidth, clampedHeight);
        RenderManager.uiAtlas2.addGroup(textPage2);
        final LabelTile labelTile = new LabelTile(clampedWidth * 3, clampedHeight * 3);
        RenderManager.uiAtlas2.addGroup(labelTile);
        // Framed buttons take 70% of the top bar height and the back button 49%. Each needs its
        // frameGroups slot filled by loadFrameGroups, and the tile id equals the slot index.
        final float n8 = getTopBarHeight() * 0.7f;
        addFramedSprite(18, "ui/", n8);
        addFramedSprite(19, "ui/", n8);
        addFramedSprite(20, "ui/", n8);
        addFramedSprite(21, "ui/", n8);
        addFramedSprite(22, "ui/", n8);
        addFramedSprite(23, "ui/", n8);
        addFramedSprite(28, "ui/", n8);
        addFramedSprite(29, "ui/", n8);
        addFramedSprite(30, "ui/", n8);
        addFramedSprite(31, "ui/", n8);
        addFramedSprite(32, "ui/", n8);
        addFramedSprite(37, "ui/", n8);
        addFramedSprite(24, "ui/", n8 * 0.7f);
        RenderManager.uiAtlas.addTileSized(33, "ui/sliderend.png", scaleY(25.0f), scaleY(55.0f));
        RenderManager.uiAtlas.addTileSized(34, "ui/sliderbar.png", 2, scaleY(65.0f));
        RenderManager.uiAtlas.addTileSized(35, "ui/sliderpad.png", scaleY(25.0f), scaleY(40.0f));
        final Page textPage3 = new TextPage(36, "ui/hurt.png", 32, 32);
        textPage3.cursor = 1;
        RenderManager.uiAtlas2.addGroup(textPage3);
    }

    /**
     * Calls refresh(true, true) on every game atlas, while updateUiAtlases calls refresh(true,
     * false) on the UI pair. All seven game atlases must exist, which beginFrame ensures after
     * loadAllAtlases.
     */
    public static void flushAtlases() {
        for (int i = 0; i < RenderManager.gameAtlases.length; ++i) {
            RenderManager.gameAtlases[i].refresh(true, true);
        }
    }

    /**
     * Marks every game atlas's pixmap as not ready; this needs the same seven atlases as
     * flushAtlases.
     */
    public static void clearAtlasFlags() {
        for (int i = 0; i < RenderManager.gameAtlases.length; ++i) {
            RenderManager.gameAtlases[i].pixmapReady = false;
        }
    }

    /**
     * Fetches the remaining shader variants from the cache that loadFrameGroups creates, so it
     * must run after it. createWarpShaders is called first so the warp shaders and panel fields
     * exist even if resize ran before the cache was made. Each call replaces calibrateBatch,
     * disposing the old one.
     */
    public static void loadShaders() {
        createWarpShaders();
        final ShaderConfig shaderConfig = new ShaderConfig(true, false, false, false);
        RenderManager.shaderSolid = RenderManager.shaderProgram.getShader(shaderConfig, false);
        final ShaderConfig shaderConfig2 = new ShaderConfig(true, true, false, false);
        RenderManager.shaderAlpha = RenderManager.shaderProgram.getShader(shaderConfig2, false);
        final ShaderConfig shaderConfig3 = new ShaderConfig(false, false, true, false);
        RenderManager.shaderAdditive = RenderManager.shaderProgram.getShader(shaderConfig3, false);
        final ShaderConfig shaderConfig4 = new ShaderConfig(true, false, false, false);
        shaderConfig4.fragmentShaderName = "lava";
        RenderManager.shaderLava = RenderManager.shaderProgram.getShader(shaderConfig4, false);
        final ShaderConfig shaderConfig5 = new ShaderConfig(true, false, true, false);
        RenderManager.shaderGlow = RenderManager.shaderProgram.getShader(shaderConfig5, false);
        final ShaderConfig shaderConfig6 = new ShaderConfig(true, false, false, false);
        shaderConfig6.fragmentShaderName = "playershadow";
        RenderManager.shaderPlayerShadow = RenderManager.shaderProgram.getShader(shaderConfig6, false);
        final ShaderConfig shaderConfig7 = new ShaderConfig(true, false, false, false);
        shaderConfig7.fragmentShaderName = "health";
        RenderManager.shaderHealth = RenderManager.shaderProgram.getShader(shaderConfig7, false);
        if (RenderManager.calibrateBatch != null) {
            RenderManager.calibrateBatch.dispose();
        }
        RenderManager.calibrateBatch = new com.badlogic.gdx.graphics.g2d.SpriteBatch(40, RenderManager.shaderBlur);
        final ShaderConfig shaderConfig8 = new ShaderConfig(true, false, false, true);
        shaderConfig8.hasScale = true;
        RenderManager.shaderLit = RenderManager.shaderProgram.getShader(shaderConfig8, false);
        final ShaderConfig shaderConfig9 = new ShaderConfig(true, false, false, true);
        RenderManager.shaderGrey = RenderManager.shaderProgram.getShader(shaderConfig9, false);
        final ShaderConfig shaderConfig10 = new ShaderConfig(true, true, false, true);
        RenderManager.shaderTint = RenderManager.shaderProgram.getShader(shaderConfig10, false);
        final ShaderConfig shaderConfig11 = new ShaderConfig(true, false, true, true);
        RenderManager.shaderOutline = RenderManager.shaderProgram.getShader(shaderConfig11, false);
    }

    /**
     * After each loadAllAtlases, the first call creates seven game atlases named Game1 to Game7,
     * with linear filtering on only for index 5. It then runs BlockRegistry.registerAll and sets
     * the flag so this happens once. Every call then relayouts the two UI atlases and all game
     * atlases.
     */
    public static void beginFrame() {
        if (!RenderManager.atlasesLoaded) {
            for (int i = 0; i < RenderManager.gameAtlases.length; ++i) {
                (RenderManager.gameAtlases[i] = new TileAtlas("Game" + (i + 1), true)).linearFilter = false;
            }
            RenderManager.gameAtlases[5].linearFilter = true;
            RenderManager.gameAtlases[6].linearFilter = false;
            BlockRegistry.registerAll();
            RenderManager.atlasesLoaded = true;
        }
        RenderManager.uiAtlas.relayout();
        RenderManager.uiAtlas2.relayout();
        for (int j = 0; j < RenderManager.gameAtlases.length; ++j) {
            RenderManager.gameAtlases[j].relayout();
        }
    }

    public static void updateUiAtlases() {
        RenderManager.uiAtlas.refresh(true, false);
        RenderManager.uiAtlas2.refresh(true, false);
    }

    /**
     * Builds the calibration button with fontLarge, which must already be loaded, and draws two
     * pixmaps. The first is a height-scaled 85 square with a filled background, lines through its
     * centre and a border. The second is a circle of radius scaleY(10) centred in a pixmap twice
     * that size. At 1200 pixels high the square is 170 and the dot pixmap 40.
     */
    public static void createCalibrationOverlay() {
        final int scaleYInt = scaleY(85.0f);
        final int scaleYInt2 = scaleY(85.0f);
        final int scaleYInt3 = scaleY(10.0f);
        RenderManager.calibrateButton = new TextButton(RenderManager.fontLarge, "Calibrate", GameConstants.labelColor, 50.0f, 25.0f);
        final Pixmap frameBuffer = FrameBuffers.newFrameBuffer(scaleYInt, scaleYInt2, com.badlogic.gdx.graphics.Pixmap.Format.RGBA8888);
        frameBuffer.setColor(new Color(911343820));
        frameBuffer.fillRectangle(0, 0, scaleYInt - 1, scaleYInt2 - 1);
        frameBuffer.setColor(new Color(-1));
        // The lines cross at integer halves, so for an odd size such as 85 they fall at 42.
        frameBuffer.drawLine(0, scaleYInt2 / 2, scaleYInt, scaleYInt2 / 2);
        frameBuffer.drawLine(scaleYInt / 2, 0, scaleYInt / 2, scaleYInt2);
        frameBuffer.drawRectangle(0, 0, scaleYInt - 1, scaleYInt2 - 1);
        RenderManager.crosshairSprite = new TextureWidget(frameBuffer, 0.0f, 0.0f);
        final Pixmap frameBuffer2 = FrameBuffers.newFrameBuffer(scaleYInt3 * 2, scaleYInt3 * 2, com.badlogic.gdx.graphics.Pixmap.Format.RGBA8888);
        frameBuffer2.setColor(new Color(-294452993));
        frameBuffer2.fillCircle(scaleYInt3, scaleYInt3, scaleYInt3);
        RenderManager.dotSprite = new TextureWidget(frameBuffer2, 50.0f, -0.7f);
        // Both widgets are rebuilt after their pixmaps are fully drawn.
        RenderManager.crosshairSprite.rebuild();
        RenderManager.dotSprite.rebuild();
    }
}
