/*
 * Holds the position, sprites and animation state of one animated game object drawn from atlas 5.
 * The constructor sets defaults and a one-quad shadow mesh, and `init` allocates the 17-slot frame
 * array and sprites before calling `reset`. `reset` picks the main sprite and frame set from the
 * two `ShopScreen` flags, reloading only when those flags change. It then clears the animation
 * state. `tick` runs a three-phase move through the `mover` tween, writing draw position, target,
 * zoom, wobble, tilt and timer. The constructor leaves `mover` null, so it has to be assigned
 * before `tick` is called.
 */
package fi.selverel.AlienExplorer;

public final class Enemy {
    public float posX;

    public float posY;

    public float width;

    public float height;

    public float scale;

    public float rotation;

    public int frameCount;

    public float speedX;

    public float speedY;

    public float drawX;

    public float drawY;

    public float spinAngle;

    public float spinSpeed;

    public float tintR;
    public boolean visible;
    public float tintG;

    public float tintB;

    public float shadowX;

    public float shadowY;

    public float depth;

    /**
     * Copies of `ShopScreen.armorPlatingActive` and `ShopScreen.discActive` as they were at the
     * last sprite load; `reset` compares against them to decide whether to reload.
     */
    boolean lastFlagA;
    boolean lastFlagB;
    private float lifeTimer;

    boolean done;

    boolean needsReset;

    com.badlogic.gdx.graphics.g2d.TextureRegion[] frames;

    /**
     * Current step of `tick`: 0, 1 and 2 are the active phases, and any value above 2 makes `tick`
     * return true.
     */
    int phase;

    /**
     * `init` sets the pair to a tenth of the base size, truncated; for example a `baseWidth` of 45
     * gives `cellX` 4.
     */
    private int cellX;

    private int cellY;

    private int lastCell;

    float baseWidth;

    float baseHeight;

    com.badlogic.gdx.graphics.g2d.Sprite bodySprite;

    com.badlogic.gdx.graphics.g2d.Sprite fxSpriteA;

    com.badlogic.gdx.graphics.g2d.Sprite fxSpriteB;

    com.badlogic.gdx.graphics.g2d.Sprite fxSpriteC;
    float timer;
    public boolean active;
    float zoom;
    float tilt;
    int kind;
    com.badlogic.gdx.graphics.Color whiteColor;
    private com.badlogic.gdx.graphics.Color clearColor;
    com.badlogic.gdx.graphics.Color shade;
    QuadBatch mesh;
    com.badlogic.gdx.graphics.g2d.TextureRegion mainSprite;
    com.badlogic.gdx.graphics.g2d.SpriteBatch trail;
    Tween mover;
    int texWidth;
    boolean hidden;
    boolean flipX;
    boolean flipY;
    int texHeight;
    float wobbleX;
    float wobbleY;
    float pulseTime;
    float offsetX;
    float offsetY;
    float spin;
    int frameIndex;
    float startX;
    float startY;
    float targetX;
    float targetY;
    float endX;
    float endY;
    float startTargetX;
    float startTargetY;

    /**
     * Only sets defaults, colours and the shadow mesh here; `frames` and the sprites stay
     * unallocated until `init` runs.
     */
    public Enemy(int type) {
        visible = false;
        lastFlagA = false;
        lastFlagB = false;
        lifeTimer = 0.0F;
        done = false;
        needsReset = false;
        mover = null;

        zoom = 1.0F;
        tilt = 0.0F;

        mainSprite = null;
        fxSpriteA = null;
        fxSpriteB = null;
        fxSpriteC = null;

        mover = null;

        timer = 0.0F;
        active = true;
        done = false;
        needsReset = false;
        kind = type;
        whiteColor = new com.badlogic.gdx.graphics.Color(1.0F, 1.0F, 1.0F, 1.0F);
        clearColor = new com.badlogic.gdx.graphics.Color(0.0F, 0.0F, 0.0F, 0.0F);
        shade = new com.badlogic.gdx.graphics.Color();
        mesh = new QuadBatch(1, false, true, false);
        mesh.shader = RenderManager.shaderPlayerShadow;
    }

    public final void reset() {
        // Sprites are loaded on the first call, when `mainSprite` is still null, and again only
        // when either shop flag differs from its cached copy; every other call skips straight to
        // the state reset below.
        if (mainSprite == null || ShopScreen.armorPlatingActive != lastFlagA || ShopScreen.discActive != lastFlagB) {
            TileAtlas atlas = RenderManager.gameAtlases[5];
            lastFlagA = ShopScreen.armorPlatingActive;
            lastFlagB = ShopScreen.discActive;
            // The disc flag is checked first, so when both flags are set the disc sprites win.
            if (lastFlagB) {
                mainSprite = atlas.getFirstSprite(15006);
            } else if (lastFlagA) {
                mainSprite = atlas.getFirstSprite(15003);
            } else {
                mainSprite = atlas.getFirstSprite(15005);
            }

            // frames must already hold 17 slots, so init has to run before this; the armour branch
            // sets only frame 0.
            if (lastFlagB) {
                frameCount = 12;
                // This fills slots 0 to 11 only; slots 12 to 16 keep whatever an earlier load left
                // in them, and `frameCount` limits use to the first 12.
                for (int i = 0; i < 12; i++) {
                    frames[i] = atlas.getSprite(15004, i);
                }
            } else {
                if (lastFlagA) {
                    frameCount = 1;
                    frames[0] = atlas.getFirstSprite(15001);
                } else {
                    frameCount = 17;
                    // This loop runs to `frames.length`, which is 17 after `init`, matching the
                    // `frameCount` of 17.
                    for (int frameIndex = 0; frameIndex < frames.length; frameIndex++) {
                        frames[frameIndex] = atlas.getSprite(15000, frameIndex);
                    }
                }
            }
        }

        // This reset runs on every call, including calls that keep the loaded sprites.
        needsReset = false;
        active = true;
        done = false;
        zoom = 1.0F;
        tilt = 0.0F;
        timer = 0.0F;
    }

    // Advances the three-phase move animation; returns true once all phases are over.
    public final boolean tick(float delta) {
        // Ends in one of three outcomes. Phase 0 eases the draw position from start toward end,
        // then snaps it to the end. Phase 1 moves the target and pulses the zoom. Phase 2 spirals
        // the wobble offsets. The call that finishes phase 2 still returns false, and only the
        // next call returns true.
        boolean finished = true;

        if (phase == 0) {
            if (!mover.advance(delta)) {
                drawX = startX + mover.getOffsetX(null);
                drawY = startY + mover.getOffsetY(null);
            } else {
                drawX = endX;
                drawY = endY;
                phase++;
                // Starts a one-second move whose offsets are the gap from the target to the draw
                // position, which phase 1 adds to `startTargetX` and `startTargetY`.
                mover.startMove(1.0F, drawX - targetX, drawY - targetY);
            }
        } else if (phase == 1) {
            if (!mover.advance(delta)) {
                targetX = startTargetX + mover.getOffsetX(null);
                targetY = startTargetY + mover.getOffsetY(null);
                float progress = mover.getProgress();
                // Zoom rises linearly from 1.0 to 1.5 over the first half, then falls. For
                // example, progress 0.25 gives 1.25, progress 0.5 gives 1.5 and progress 1.0 gives
                // 1.5 - 0.9 = 0.6.
                if (progress < 0.5F) {
                    zoom = progress * 2.0F * 0.5F + 1.0F;
                } else {
                    zoom = 1.5F - (progress - 0.5F) * 2.0F * 0.9F;
                }
            } else {
                phase++;
                // Phase 2 lasts 3.5 with offsets 10 and 5, and the object is marked inactive and
                // flagged for reset as phase 2 begins.
                mover.startMove(3.5F, 10.0F, 5.0F);
                mover.setEasing(new PowerCurve(1.0F));
                needsReset = true;
                active = false;
            }
        } else if (phase == 2) {
            if (!mover.advance(delta)) {
                float progress = mover.getProgress();
                // The swirl angle grows to 12 radians by the end while the wobble radius grows to
                // 5 horizontally and 10 vertically, giving a widening elliptical spiral.
                float swirl = 12.0F * progress;
                wobbleX = 5.0F * progress * com.badlogic.gdx.math.MathUtils.cos(swirl);
                wobbleY = com.badlogic.gdx.math.MathUtils.sin(swirl) * (10.0F * progress);
                // The tilt step scales with progress, so the object turns faster as the phase goes
                // on.
                tilt -= progress * delta * 40.0F;
                // `timer` runs from 0 to 4 over this phase.
                timer = mover.getProgress() * 4.0F;
            } else {
                phase++;
            }
        } else {
            return finished;
        }

        return false;
    }

    // Loads the sprites and builds the shadow mesh.
    public final void init() {
        TileAtlas atlas = RenderManager.gameAtlases[5];
        lastCell = -1;
        cellX = (int) (baseWidth * 0.1F);
        cellY = (int) (baseHeight * 0.1F);

        // The array has to exist before `reset` on the next lines writes frames into it.
        frames = new com.badlogic.gdx.graphics.g2d.TextureRegion[17];
        fxSpriteB = new com.badlogic.gdx.graphics.g2d.Sprite(atlas.getFirstSprite(15002));
        fxSpriteB.setSize(texWidth, texHeight);
        fxSpriteB.setOriginCenter();
        fxSpriteA = new com.badlogic.gdx.graphics.g2d.Sprite();

        // Also sets `mainSprite` and `frameCount` from the current shop flags.
        reset();

        bodySprite = new com.badlogic.gdx.graphics.g2d.Sprite(atlas.getFirstSprite(15015));
        bodySprite.setSize(texWidth, texHeight);
        fxSpriteA.setSize(texWidth, texHeight);
        fxSpriteA.setOriginCenter();

        fxSpriteC = new com.badlogic.gdx.graphics.g2d.Sprite(atlas.getFirstSprite(1104));
        fxSpriteC.setSize(baseWidth, baseHeight);
        fxSpriteC.setOriginCenter();

        // The shadow quad is 10% larger than the texture and centred on the origin; for example a
        // `texWidth` of 64 gives a quad spanning -35.2 to 35.2.
        float meshWidth = texWidth * 1.1F;
        float meshHeight = texHeight * 1.1F;
        mesh.reset();
        mesh.addFlippedQuad(-meshWidth / 2.0F, -meshHeight / 2.0F, meshWidth / 2.0F, meshHeight / 2.0F);
        // Maps the whole texture (UV 0 to 1) onto quad 0.
        mesh.setQuadUV(0, new UvRect(0.0F, 0.0F, 1.0F, 1.0F), (byte) 0);
        mesh.flush(false);
        trail = new com.badlogic.gdx.graphics.g2d.SpriteBatch(10);
    }
}
