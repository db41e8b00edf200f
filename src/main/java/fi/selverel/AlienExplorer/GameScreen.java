/*
 * Sets up the level-select side of the game: the constructor registers every level into a WorldSet
 * shared with the GameContext, then builds the menu mesh, Scene and two ScreenTransitions. Moving
 * between worlds uses two tiled backgrounds, transitionA for the current world and transitionB for
 * the incoming one; fillLayer fills them, and the helper render groups draw them and call back
 * into activateLayer for that world's particles. Timed sequences are queued as numbered events on
 * transitionManager, which is created with this screen as its sink; onEventProgress and
 * onEventLooped turn those events into shared fade values and tween progress. switchScreen sets
 * currentScreen and GameSettings.currentWorld, and updateEffects reads currentWorld to pick which
 * ambient particles to spawn.
 */
package fi.selverel.AlienExplorer;

import com.badlogic.gdx.utils.Array;

public final class GameScreen implements EventSink, SettingsListener {
   /**
    * The constructor also stores this screen back into the context as gameScreen, before any
    * collaborator that takes the context is built.
    */
   GameContext game;
   int currentLevel;
   int currentMode;
   WorldSet levelTable;
   EventQueue transitionManager;
   Scene uiController;
   ScreenTransition slideInTransition;
   /**
    * Starts true and is cleared the first time prepareTransition schedules event 15, so that event
    * is queued at most once per GameScreen.
    */
   private boolean introPending = true;
   LevelSelectScreen currentScreen = null;
   private LevelSelectScreen previousScreen = null;
   private ScreenTransition slideOutTransition;
   /**
    * Non-null while a slide is running, which makes isBusy report true; the world carousel's
    * value-0 callback clears it.
    */
   BaseItem activeTransition = null;
   /**
    * Event 8 creates activeScreen; event 9 moves it into pendingScreen so it can fade out while
    * activeScreen is already null.
    */
   LevelScreen activeScreen = null;
   LevelScreen pendingScreen = null;
   int selectedLevel = 1;
   private final float menuPadding = 4.0F;
   private final float hudPadding = 4.0F;
   private final float layerPadding = 4.0F;
   /**
    * Created in prepareTransition and shared by the current screen and both carousels, so a single
    * progress value from event 5 drives all of them.
    */
   Tween fadeTween = null;
   /**
    * menuFade and hudFade stay in 0..1; events 10 and 6 write them, ending at 1 when looped and at
    * 0 otherwise.
    */
   float menuFade;
   float hudFade;
   QuadBatch menuMesh = null;
   /**
    * Particle type lists used for world 1..4, matching the types updateEffects spawns (11, 12, 16
    * and 15); world 4's list also includes type 14.
    */
   private int[] layerIdsOne = new int[]{11};
   private int[] layerIdsTwo = new int[]{12};
   private int[] layerIdsThree = new int[]{16};
   private int[] layerIdsFour = new int[]{15, 14};
   /**
    * Position the stage label is snapped back to when event 5 completes.
    */
   float stageLabelX;
   float stageLabelY;
   UiContainer playWorld;
   UiContainer menuPanel;
   Carousel worldCarousel;
   Carousel difficultyCarousel;
   UiContainer backgroundWorld;
   TiledBackground transitionA;
   TiledBackground transitionB;
   RenderGroup carouselLayer;
   RenderGroup achievementsLayer;
   FadeLabel stageLabel;
   RenderGroup storyLayer;
   RenderGroup shopLayer;
   RenderGroup creditsLayer;
   RenderGroup settingsLayer;
   LevelSelectScreen screenOne;
   LevelSelectScreen screenTwo;
   LevelSelectScreen screenThree;
   LevelSelectScreen screenFour;
   int previousState;
   int currentState;
   /**
    * Shared clock for isIntervalElapsed across all worlds; warm-up steps move it backwards to fake
    * elapsed time.
    */
   private long lastTickTime;

   public GameScreen(GameContext game) {
      this.game = game;
      this.game.gameScreen = this;
      this.currentLevel = -1;
      this.currentMode = -1;
      this.levelTable = new WorldSet();
      // The context sees the same WorldSet instance, so levels added below are visible through
      // game.worlds.
      game.worlds = this.levelTable;
      this.transitionManager = new EventQueue(this);
      // The third constructor argument is the world that addLevel files the level under; within
      // each world, levels keep the order of these calls because addLevel sets the row from the
      // group's current size.
      this.addLevel(new Level("l4200", 4200, 1, 1, 0, new int[]{0}));
      this.addLevel(new Level("l113", 113, 1, 2, 1, new int[]{3}));
      this.addLevel(new Level("l14", 14, 1, 3, 2, new int[]{9}));
      this.addLevel(new Level("l11", 11, 1, 4, 1, new int[]{6}));
      this.addLevel(new Level("l703", 703, 1, 5, 1, new int[]{2}));
      this.addLevel(new Level("l6", 6, 1, 6, 3, new int[]{15}));
      this.addLevel(new Level("l704", 704, 1, 7, 1, new int[]{4}));
      this.addLevel(new Level("l100", 100, 1, 8, 3, new int[]{8}));
      this.addLevel(new Level("l17", 17, 1, 9, 3, new int[]{14}));
      this.addLevel(new Level("l89", 89, 1, 10, 2, new int[]{7, 17}));
      this.addLevel(new Level("l19", 19, 1, 11, 3, new int[]{10}));
      this.addLevel(new Level("l33", 33, 1, 12, 2, new int[]{1}));
      this.addLevel(new Level("l28", 28, 1, 13, 3, new int[]{5, 21}));
      this.addLevel(new Level("l303", 303, 1, 14, 2, new int[]{12}));
      this.addLevel(new Level("l310", 310, 1, 15, 1, new int[]{11}));
      this.addLevel(new Level("l53", 53, 2, 1, 3, new int[]{16}));
      this.addLevel(new Level("l101", 101, 2, 2, 3, new int[]{13}));
      this.addLevel(new Level("l50", 50, 2, 3, 2, new int[]{20}));
      this.addLevel(new Level("l204", 204, 2, 4, 3, new int[]{25, 29}));
      this.addLevel(new Level("l20", 20, 2, 5, 2, new int[]{18}));
      this.addLevel(new Level("l25", 25, 2, 6, 4, new int[]{30, 24}));
      this.addLevel(new Level("l7007", 7007, 2, 7, 1, new int[]{27}));
      this.addLevel(new Level("l714", 714, 2, 8, 2, new int[]{38}));
      this.addLevel(new Level("l710", 710, 2, 9, 2, new int[]{26}));
      this.addLevel(new Level("l2006", 2006, 2, 10, 1, new int[]{34, 39}));
      this.addLevel(new Level("l72", 72, 2, 11, 3, new int[]{44, 35, 32}));
      this.addLevel(new Level("l44", 44, 2, 12, 2, new int[]{41, 33}));
      this.addLevel(new Level("l8000", 8000, 2, 13, 2, new int[]{19}));
      this.addLevel(new Level("l102", 102, 3, 1, 1, new int[]{23, 64}));
      this.addLevel(new Level("l201", 201, 3, 2, 1, new int[]{95, 75}));
      this.addLevel(new Level("l9", 9, 3, 3, 3, new int[]{77, 50, 71}));
      this.addLevel(new Level("l26", 26, 3, 4, 3, new int[]{49, 63}));
      this.addLevel(new Level("l22", 22, 3, 5, 3, new int[]{58, 28}));
      this.addLevel(new Level("l27", 27, 3, 6, 3, new int[]{62, 53}));
      this.addLevel(new Level("l54", 54, 3, 7, 3, new int[]{81, 40}));
      this.addLevel(new Level("l2009", 2009, 3, 8, 1, new int[]{87, 22}));
      this.addLevel(new Level("l202", 202, 3, 9, 3, new int[]{92, 45, 37}));
      this.addLevel(new Level("l51", 51, 3, 10, 1, new int[]{52, 79, 47}));
      this.addLevel(new Level("l706", 706, 3, 11, 2, new int[]{67}));
      this.addLevel(new Level("l309", 309, 3, 12, 2, new int[]{36}));
      this.addLevel(new Level("l73", 73, 3, 13, 3, new int[]{59, 54, 61}));
      this.addLevel(new Level("l2008", 2008, 3, 14, 2, new int[]{55, 56, 46}));
      this.addLevel(new Level("l720", 720, 4, 1, 1, new int[]{65}));
      this.addLevel(new Level("l2001", 2001, 4, 2, 2, new int[]{83, 82}));
      this.addLevel(new Level("l2003", 2003, 4, 3, 1, new int[]{76}));
      this.addLevel(new Level("l980", 980, 4, 4, 2, new int[]{73, 91, 66}));
      this.addLevel(new Level("l2002", 2002, 4, 5, 2, new int[]{70, 51, 89}));
      this.addLevel(new Level("l2005", 2005, 4, 6, 2, new int[]{86, 80, 68}));
      this.addLevel(new Level("l3001", 3001, 4, 7, 2, new int[]{31, 94, 43}));
      this.addLevel(new Level("l316", 316, 4, 8, 1, new int[]{78}));
      this.addLevel(new Level("l981", 981, 4, 9, 3, new int[]{74, 90, 85}));
      this.addLevel(new Level("l717", 717, 4, 10, 0, new int[]{60}));
      this.addLevel(new Level("l3002", 3002, 4, 11, 1, new int[]{93, 48, 42}));
      this.addLevel(new Level("l711", 711, 4, 12, 2, new int[]{69, 84}));
      this.addLevel(new Level("l729", 729, 4, 13, 2, new int[]{88}));
      this.addLevel(new Level("l2004", 2004, 4, 14, 2, new int[]{72, 57}));
      // Runs only after every level has been added, so each world sees its full list.
      this.levelTable.loadAllWorlds();
      this.menuMesh = new QuadBatch(1, false, true, false);
      this.uiController = this.game.scene = new Scene(this, this.game);
      // The achievements receive the table only after it has been filled and loaded.
      this.game.achievements.setLevelData(this.levelTable);
      this.slideInTransition = new ScreenTransition();
      this.slideOutTransition = new ScreenTransition();
   }

   private void addLevel(Level level) {
      WorldSet set = this.levelTable;
      // A level whose world is outside 1..worldCount is dropped without any error.
      if (level.world > 0 && level.world <= set.worldCount) {
         Array group = set.worlds[level.world - 1].levels;
         // The row is the level's index within its world; for example "l14" is the third world-1
         // level added, so it gets row 2.
         level.row = group.size;
         group.add(level);
         // Only worlds 1 to 4 go into the cache, even if worldCount is larger.
         if (level.world > 0 && level.world <= 4) {
            set.cache.add(level);
         }

      }
   }

   // Background frames for the worlds start at atlas region 10.
   private static void fillLayer(TiledBackground layer, int frame) {
      // For example, world frame 1 maps to region 10 and frame 4 to region 13.
      UvRect uv = RenderManager.uiAtlas.getFirstRegion(frame - 1 + 10);
      // Tiles are built lazily, on the first fill of this layer.
      if (!layer.built) {
         layer.buildTiles();
      }

      // Every tile gets the same UV, so the whole background shows a single region.
      for(int i = 0; i < layer.columns * layer.rows; ++i) {
         layer.tiles.setQuadUV(i, uv, (byte)0);
      }

      layer.tiles.flush(false);
      // frameIndex records the world, and the render groups later pass it to activateLayer.
      layer.frameIndex = frame;
   }

   // Returns true once the interval has passed; a positive jitter randomly shifts the next tick.
   private boolean isIntervalElapsed(long interval, int jitter) {
      boolean elapsed;
      // Example: with interval 100 and jitter 20, lastTickTime is reset and shifted by up to ±20
      // ms, so the next tick comes 80 to 120 ms later; a jitter of -1, as world 4 uses, adds no
      // shift.
      if (System.currentTimeMillis() - this.lastTickTime >= interval) {
         this.lastTickTime = System.currentTimeMillis();
         if (jitter > 0) {
            this.lastTickTime += com.badlogic.gdx.math.MathUtils.random(-jitter, jitter);
         }

         elapsed = true;
      } else {
         elapsed = false;
      }

      return elapsed;
   }

   private LevelSelectScreen screenByIndex(int index) {
      // Any index other than 1 to 4 yields null.
      return index == 1 ? this.screenOne : (index == 2 ? this.screenTwo : (index == 3 ? this.screenThree : (index == 4 ? this.screenFour : null)));
   }

   /**
    * Simulates 50 steps of 0.08 s, 4 s in total, in prewarm mode. Each step pulls lastTickTime
    * back by 80 ms, so world 1 (100 ms interval) spawns roughly every second step and world 2 (50
    * ms) on every step, and the screen opens already filled with particles.
    */
   private void warmUpSimulation() {
      for(int i = 0; i < 50; ++i) {
         this.updateEffects(0.08F, true);
      }

   }

   /**
    * Disposes the screen but keeps the currentScreen reference.
    */
   public final void deactivateCurrentScreen() {
      if (this.currentScreen != null) {
         this.currentScreen.dispose();
      }

   }

   /**
    * Spawns at most one ambient particle per call, chosen by GameSettings.currentWorld and
    * rate-limited by isIntervalElapsed, then advances the particles. A null result from a spawn
    * call means no particle, so nothing is configured.
    */
   final void updateEffects(float delta, boolean prewarm) {
      ParticleSystem particles = this.game.particles;
      if (GameSettings.currentWorld == 1) {
         if (this.isIntervalElapsed(100L, 20)) {
            Particle particle = particles.spawnParticle(com.badlogic.gdx.math.MathUtils.random(particles.originX, particles.extentX), particles.originY - 0.5F);
            if (particle != null) {
               particle.type = 11;
               particle.tint.set(1.0F, 1.0F, 1.0F, 1.0F);
               particle.spin = 0.0F;
               particle.life = 20.0F;
               particle.lifeMax = 20.0F;
               particle.vx = 0.0F;
               particle.rotation = 0.6F;
               particle.vy = com.badlogic.gdx.math.MathUtils.random(1.5F, 2.0F);
            }
         }
      } else if (GameSettings.currentWorld == 2) {
         if (this.isIntervalElapsed(50L, 20)) {
            Particle particle = particles.spawnParticle(com.badlogic.gdx.math.MathUtils.random(particles.originX, particles.extentX), particles.originY - 0.5F);
            if (particle != null) {
               particle.type = 12;
               particle.tint.set(1.0F, 1.0F, 1.0F, 1.0F);
               particle.tint.a = com.badlogic.gdx.math.MathUtils.random(0.4F, 0.99F);
               particle.spin = 0.0F;
               particle.life = 20.0F;
               particle.lifeMax = 20.0F;
               particle.vx = 0.0F;
               particle.rotation = 0.2F;
               particle.vy = com.badlogic.gdx.math.MathUtils.random(1.5F, 2.8F);
            }
         }
      } else if (GameSettings.currentWorld == 3) {
         if (this.isIntervalElapsed(50L, 10)) {
            float size = com.badlogic.gdx.math.MathUtils.random(3.0F, 4.0F);
            // World 3 spawns trails just above the top edge (extentY plus half the random size)
            // moving down and sideways, and stores the size in rotation.
            Particle particle = particles.spawnTrail(com.badlogic.gdx.math.MathUtils.random(particles.originX, particles.extentX), particles.extentY + size / 2.0F);
            if (particle != null) {
               particle.type = 16;
               particle.tint.set(1.0F, 1.0F, 1.0F, 1.0F);
               particle.spin = 0.0F;
               particle.life = 8.0F;
               particle.lifeMax = 8.0F;
               particle.vx = com.badlogic.gdx.math.MathUtils.random(0.3F, 0.45F);
               particle.rotation = size;
               particle.vy = -com.badlogic.gdx.math.MathUtils.random(1.5F, 2.0F);
            }
         }
      } else if (GameSettings.currentWorld == 4 && this.isIntervalElapsed(30L, -1)) {
         // World 4 counts the type-15 particles already in sparkParticles and spawns another only
         // while fewer than 5 exist, within a fixed area.
         int sparkCount = 0;

         for (Particle particle : (Iterable<Particle>) particles.sparkParticles) {
            sparkCount = particle.type == 15 ? sparkCount + 1 : sparkCount;
         }

         if (sparkCount < 5) {
            Particle particle = particles.spawnParticle(com.badlogic.gdx.math.MathUtils.random(1.0F, 10.0F), com.badlogic.gdx.math.MathUtils.random(3.0F, 13.0F));
            if (particle != null) {
               particle.type = 15;
               com.badlogic.gdx.graphics.Color.rgba8888ToColor(particle.tint, -1560893714);
               particle.lifeMax = 0.0F;
               particle.life = 40.0F;
               particle.vx = 0.0F;
               particle.spin = 0.0F;
               particle.rotation = 0.4F;
            }
         }
      }

      // In prewarm mode only this world's particle types are advanced, and lastTickTime is moved
      // back by delta in ms (0.08 s gives 80 ms) so the next interval check sees that time as
      // passed.
      if (prewarm) {
         if (GameSettings.currentWorld == 1) {
            particles.advanceParticles(delta, this.layerIdsOne);
         } else if (GameSettings.currentWorld == 2) {
            particles.advanceParticles(delta, this.layerIdsTwo);
         } else if (GameSettings.currentWorld == 3) {
            particles.advanceParticles(delta, this.layerIdsThree);
         } else if (GameSettings.currentWorld == 4) {
            particles.advanceParticles(delta, this.layerIdsFour);
         }

         this.lastTickTime -= (long)(1000.0F * delta);
      } else {
         particles.update(delta);
      }

   }

   /**
    * Renders the particles of world 1..4 with per-world arguments; any other value draws nothing.
    * Render groups call it with a background's frameIndex.
    */
   final void activateLayer(int layer) {
      if (layer == 1) {
         ParticleSystem render = this.game.particles;
         render.render(0, this.layerIdsOne, 3, 1, false);
      } else if (layer == 2) {
         ParticleSystem render = this.game.particles;
         render.render(0, this.layerIdsTwo, 2, 1, false);
      } else if (layer == 3) {
         ParticleSystem render = this.game.particles;
         render.render(1, this.layerIdsThree, 4, 2, true);
      } else if (layer == 4) {
         ParticleSystem render = this.game.particles;
         render.render(0, this.layerIdsFour, 0, 0, false);
      }

   }

   @Override
   public final void onEvent(int id, Object data) {
      if (id == 8) {
         Level level = (Level)data;
         this.activeScreen = new LevelScreen(this.game.music, this.game, this.levelTable, RenderManager.getScreenWidth(), RenderManager.getScreenHeight(), level, this.stageLabel, this.worldCarousel);
         LevelScreen screen = this.activeScreen;
         // The atlas flags are cleared only when the level uses a different atlas mode from the
         // current one.
         if (screen.tileMap.mode != RenderManager.currentAtlas) {
            RenderManager.currentAtlas = screen.tileMap.mode;
            RenderManager.clearAtlasFlags();
         }

         // The effect colours are chosen by the now-current atlas, with the final else branches as
         // the default for any other atlas.
         ParticleSystem particleEmitter = screen.effects;
         int atlas = RenderManager.currentAtlas;
         if (atlas == 2) {
            Util.setColorFromHex(particleEmitter.defaultColor, "5258d2");
         } else if (atlas == 3) {
            Util.setColorFromHex(particleEmitter.defaultColor, "7b2f17");
         } else if (atlas == 4) {
            Util.setColorFromHex(particleEmitter.defaultColor, "b4de24");
         } else {
            particleEmitter.defaultColor.set(0.98F, 0.39F, 0.07F, 1.0F);
         }

         if (atlas == 4) {
            Util.setColorFromHex(particleEmitter.sparkColor, "b4de24");
         } else {
            particleEmitter.sparkColor.set(0.98F, 0.39F, 0.07F, 1.0F);
         }
         if (atlas == 2) {
            com.badlogic.gdx.graphics.Color.rgba8888ToColor(particleEmitter.burstColor, 2129124095);
         } else if (atlas == 3) {
            com.badlogic.gdx.graphics.Color.rgba8888ToColor(particleEmitter.burstColor, -1942087425);
         } else {
            com.badlogic.gdx.graphics.Color.rgba8888ToColor(particleEmitter.burstColor, 1716006143);
         }
         // The textures are marked and refreshed here, before any HUD quads read region sizes or
         // UVs from the atlases.
         RenderManager.gameAtlases[5].pixmapReady = false;
         LevelScreen.releaseTextures();
         LevelMap tileMap = screen.tileMap;
         Enemy player = screen.player;
         tileMap.viewport = new TileCache(tileMap.mode, player, tileMap.movers, tileMap.particles, tileMap.activeCells, tileMap.tiles, tileMap.doorCells, tileMap.width, tileMap.height, tileMap.screenWidth, tileMap.screenHeight);

         screen.labels.setScreenHeight(screen.screenH);
         RenderManager.uiAtlas.pixmapReady = false;
         RenderManager.uiAtlas.refresh(false, true);
         RenderManager.uiAtlas2.pixmapReady = false;
         RenderManager.uiAtlas2.refresh(false, true);
         InventoryHud inventory = screen.hud;
         // Sized for the item, lock-count and lock-capacity quads added below plus two more; for
         // example capacities 3 items, 2 locks and lockCount 1 give 8.
         int slotCount = inventory.itemCapacity + 2 + inventory.lockCapacity + inventory.lockCount;
         inventory.itemSlots = new QuadBatch(slotCount, false, false, false);
         inventory.lockSlots = new QuadBatch(1, false, true, false);
         float regionWidth = RenderManager.uiAtlas.getGroupWidth(74);
         float regionHeight = RenderManager.uiAtlas.getGroupHeight(74);
         // The lock marker is a single quad centred horizontally on x = 0, using region 74's size.
         inventory.lockSlots.addQuad(-regionWidth / 2.0F, regionHeight, regionWidth, regionHeight);
         UvRect uv = RenderManager.uiAtlas.getFirstRegion(74);
         inventory.lockSlots.setQuadUV(0, uv, (byte)0);
         inventory.lockSlots.shader = RenderManager.shaderHealth;
         float uvWidth = uv.right - uv.left;
         // The touch point is the horizontal middle of region 74's UVs, at its bottom edge.
         inventory.touchPoint = new com.badlogic.gdx.math.Vector2(uvWidth / 2.0F + uv.left, uv.bottom);

         // Item quads are laid out right to left from originX: slot 0 starts at originX - slotSize
         // and slot 1 at originX - 2*slotSize.
         for (int slot = 0; slot < inventory.itemCapacity; ++slot) {
            inventory.itemActors[slot] = inventory.itemSlots.addQuad(inventory.originX - inventory.slotSize - inventory.slotSize * slot, inventory.originY, inventory.slotSize, inventory.slotSize);
         }

         // Lock quads continue leftward after skipping the item row's width.
         for (int slot = 0; slot < inventory.lockCount; ++slot) {
            inventory.lockActors[slot] = inventory.itemSlots.addQuad(inventory.originX - inventory.lockSize - inventory.lockSize * slot - inventory.itemRowWidth, inventory.originY, inventory.lockSize, inventory.lockSize);
         }

         // The step is 60% of the icon size, so icons overlap; for example iconSize 40 gives a
         // step of 24 and centres at originX - itemRowWidth - lockRowWidth - 20 - 24*slot - px.
         int iconStep = (int) (0.6F * inventory.iconSize);
         int px = RenderManager.scaleYInt(5);

         for (int slot = 0; slot < inventory.lockCapacity; ++slot) {
            // itemSlotIndexes keeps each icon's centre x, and the quad below starts half an icon
            // to the left of it.
            inventory.itemSlotIndexes[slot] = inventory.originX - inventory.itemRowWidth - inventory.lockRowWidth - (inventory.iconSize >> 1) - iconStep * slot - px;
            inventory.itemSlotIds[slot] = inventory.itemSlots.addQuad(inventory.itemSlotIndexes[slot] - (inventory.iconSize >> 1), inventory.originY + inventory.iconPadding, inventory.iconSize, inventory.iconSize);
         }

         int cellWidth = RenderManager.getCellWidth();
         int cellHeight = RenderManager.getCellHeight();
         inventory.sprite = RenderManager.gameBatch;
         inventory.label = new com.badlogic.gdx.graphics.g2d.Sprite();
         inventory.label.setSize(cellWidth, cellHeight);
         inventory.label.setOriginCenter();
         inventory.visible = true;
         // The refresh calls run only after every quad and the sprite exist.
         screen.hud.refreshSlots();
         screen.hud.refreshItems();
         screen.hud.refreshLocks();
         screen.player.init();
         GameData.updateScale();
         screen.fader = new ColorSwatch(0, screen.screenW, screen.screenH, 0);
         screen.overlayBatch = new QuadBatch(1, false, true, false);
         // A negative height makes the overlay extend downward from the origin to cover the whole
         // screen.
         screen.overlayBatch.addQuad(0.0F, 0.0F, screen.screenW, -screen.screenH);
         screen.overlayBatch.setQuadUV(0, RenderManager.uiAtlas2.getFirstRegion(36), (byte) 0);
         screen.overlayBatch.shader = RenderManager.shaderGlow;
         screen.overlayBatch.flush(false);
         screen.tileMap.viewport.setViewport(screen.camera.getX(), screen.camera.getY());
         screen.tileMap.drawWorld();
         screen.buttonStage.rebuild();
         screen.hintGroup.rebuild();
         screen.menuGroup.rebuild();
         FrameTimer.requestGc();
         FrameTimer.requestGc();
         FrameTimer.requestGc();
         screen.inputReady = true;
         screen.restartRequested = true;
         FrameTimer.startDeadline();
         // Once the level screen is ready, the meshes of all four level-select screens and the
         // menu children are released, and the current screen is deactivated.
         this.menuPanel.disposeChildren();
         this.screenOne.disposeMeshes();
         this.screenTwo.disposeMeshes();
         this.screenThree.disposeMeshes();
         this.screenFour.disposeMeshes();
         this.deactivateCurrentScreen();
         // Draws an initial frame into frameBufferA only when that buffer exists.
         if (RenderManager.frameBufferA != null) {
            this.activeScreen.renderTo(RenderManager.frameBufferA);
         }

         FrameTimer.pause();
      } else if (id == 9) {
         // The level screen is kept as pendingScreen during its fade-out, and level select scrolls
         // to the level that was just played.
         this.pendingScreen = this.activeScreen;
         this.activeScreen = null;
         this.pendingScreen.fadeOutAll();
         FrameTimer.pause();
         this.currentScreen.scrollToLevel((Level)data);
      } else if (id == 15) {
         // Event 15 reads the stored start count and adds one. The first start signs in whenever a
         // games client exists; later starts sign in only if "gpsautoconnect" is set.
         int startCount = Prefs.getInt("startcount") + 1;
         if (startCount == 1) {
            if (GameData.gamesClient != null) {
               GameData.gamesClient.signIn();
            }
         } else if (GameData.gamesClient != null && Prefs.getBoolean("gpsautoconnect")) {
            GameData.gamesClient.signIn();
         }

         Prefs.putInt("startcount", startCount);
         if (GameData.analytics != null) {
            // The key has the form width x height - frame rate, for example "1280x720-60".
            String key = RenderManager.getScreenWidth() + "x" + RenderManager.getScreenHeight() + "-" + RenderManager.getFrameRate();
            GameData.analytics.appStarted(key, startCount);
         }
      }

   }

   @Override
   public final void onEventLooped(int id, boolean looped, Object data) {
      if (id == 5) {
         this.worldCarousel.setTransition((Tween) null);
         if (this.fadeTween != null) {
            this.fadeTween.setProgress(1.0F);
         }

         this.stageLabel.setPosition((int)this.stageLabelX, (int)this.stageLabelY);
         this.stageLabel.setTransition((Tween) null);
         this.stageLabel.updatePosition();
      } else if (id == 6) {
         if (looped) {
            this.hudFade = 1.0F;
         } else {
            this.hudFade = 0.0F;
         }
      } else if (id == 10) {
         if (looped) {
            this.menuFade = 1.0F;
         } else {
            this.menuFade = 0.0F;
         }
      } else {
         Level level;
         if (id == 11) {
            level = (Level)data;
            this.stageLabel.setTint(GameSettings.getTierColor(level.world));
         } else if (id == 12) {
            this.worldCarousel.setAlpha(1.0F);
         } else if (id == 14) {
            this.transitionA.alpha = 1.0F;
         }
      }

   }

   @Override
   public final void onEventProgress(int id, boolean looped, Object data, float progress) {
      if (id == 5) {
         if (this.fadeTween != null) {
            this.fadeTween.setProgress(progress);
         }

         if (this.stageLabel.getTransition() != null) {
            this.stageLabel.getTransition().setProgress(progress);
         }

         if (this.worldCarousel.getTransition() != null) {
            this.worldCarousel.getTransition().setProgress(progress);
         }
      } else if (id == 4) {
         // When not looped the fade runs in reverse; for example progress 0.25 gives alpha 0.75.
         if (!looped) {
            progress = 1.0F - progress;
         }

         this.stageLabel.setAlpha(progress);
         this.worldCarousel.setAlpha(progress);
      } else {
         Level level;
         if (id == 6) {
            if (looped) {
               this.hudFade = progress;
            } else {
               this.hudFade = 1.0F - progress;
            }
         } else if (id == 11) {
            level = (Level)data;
            // The label is retinted and its text changed only once, when its depth still differs
            // from the level's stage.
            if (progress >= 0.5F && this.stageLabel.depth != level.stage) {
               this.stageLabel.setTint(GameSettings.getTierColor(level.world));
               this.stageLabel.setText("" + level.stage);
            }

            if (progress <= 0.5F) {
               this.stageLabel.setAlpha(1.0F - progress * 2.0F);
            } else {
               this.stageLabel.setAlpha((progress - 0.5F) * 2.0F);
            }
         } else if (id == 12) {
            level = (Level)data;
            // Snaps to index world - 1 only if the carousel's nearest index does not already show
            // that world.
            if (progress >= 0.5F && this.worldCarousel.findNearest() + 1 != level.world) {
               this.worldCarousel.snapTo(level.world - 1);
            }

            if (progress <= 0.5F) {
               this.worldCarousel.setAlpha(1.0F - progress * 2.0F);
            } else {
               this.worldCarousel.setAlpha((progress - 0.5F) * 2.0F);
            }
         } else if (id == 14) {
            this.transitionA.alpha = progress;
         }
      }

      FrameTimer.startDeadline();
   }

   @Override
   public final void onClick(UiComponent c) {
   }

   @Override
   public final void onValueChanged(UiComponent comp, int id, boolean flag) {
      if (comp == this.worldCarousel) {
         if (id == 1) {
            int currentIndex = this.worldCarousel.currentIndex;
            int nearestIndex = this.worldCarousel.nearestIndex;
            // Indexes are 0-based and worlds 1-based; for example currentIndex 0 and nearestIndex
            // 1 slide from world 1 to world 2, and transitionB is filled with frame 2.
            int fromLevel = currentIndex + 1;
            int toLevel = nearestIndex + 1;
            // This makes currentScreen match the slide's starting world before the slide begins.
            if (fromLevel != GameSettings.currentWorld) {
               this.switchScreen(fromLevel);
            }

            fillLayer(this.transitionB, toLevel);
            LevelSelectScreen from = this.screenByIndex(fromLevel);
            LevelSelectScreen to = this.screenByIndex(toLevel);
            SlideInUpdater slideIn = new SlideInUpdater(this, to);
            DeferredTask deferred = new DeferredTask(this, from);
            // The flag selects slide direction 3 or 4.
            int direction = flag ? 3 : 4;
            this.slideInTransition.start(deferred, slideIn, direction);
            this.slideInTransition.selected = false;
            this.activeTransition = this.slideInTransition;
         } else if (id == 2) {
            if (this.activeTransition != null) {
               this.activeTransition.scale = this.worldCarousel.scrollPos;
            }
         } else if (id == 0) {
            int levelIx = this.worldCarousel.findNearest() + 1;
            if (levelIx != GameSettings.currentWorld) {
               this.switchScreen(levelIx);
            }
            this.activeTransition = null;
         }
      } else if (comp == this.difficultyCarousel && (id == 1 || id == 2)) {
         // Speed is the nearest index plus one, and it is written only when it differs, which sets
         // settingsChanged.
         byte speed = (byte)(this.difficultyCarousel.findNearest() + 1);
         if (speed != GameSettings.difficulty) {
            GameSettings.setGameSpeed(speed);
            GameSettings.settingsChanged = true;
         }
      }

   }

   /**
    * Does nothing for a null target. Direction 1 passes the slide-out group first and the chained
    * target second; any other direction swaps them and uses direction 2.
    */
   public final void startTransition(RenderGroup target, int direction) {
      if (target != null) {
         SlideOutUpdater slideOut = new SlideOutUpdater(this);
         ChainedTransition chained = new ChainedTransition(this, target);
         if (direction == 1) {
            this.slideOutTransition.start(slideOut, chained, 1);
         } else {
            this.slideOutTransition.start(chained, slideOut, 2);
         }

         this.activeTransition = this.slideOutTransition;
      }

   }

   /**
    * Resets the current screen and, unless skipFade is set, builds a fresh shared fade tween and
    * replaces the event queue. This path requires currentScreen to be non-null, because the tween
    * is attached to it without a check.
    */
   public final void prepareTransition(boolean keepIntro, boolean skipFade, boolean skipCarousel) {
      if (this.currentScreen != null) {
         this.currentScreen.resetState();
      }

      if (!keepIntro && !skipFade) {
         Scene scene = this.uiController;
         scene.touchHandler.reset();
      }

      if (!skipFade) {
         this.fadeTween = new Tween();
         this.fadeTween.startFade(0.0F, true);
         this.currentScreen.setTransition(this.fadeTween);
         this.worldCarousel.setTransition(this.fadeTween);
         this.difficultyCarousel.setTransition(this.fadeTween);
         EventQueue events = this.transitionManager;
         // Clears the queue first so no earlier sequence mixes with this one. Event 5 then runs
         // for 0.5 s; when keepIntro is false, event 14 is chained after it, and event 15 is added
         // on the first such call only.
         events.queue.clear();
         events.scheduleOnce(3, false);
         events.scheduleOnce(1, true);
         events.scheduleOnce(13, true);
         QueuedEvent fadeEvent = events.schedule(5, 0.5F, true);
         if (!keepIntro) {
            fadeEvent.chain(14);
            if (this.introPending) {
               events.schedule(15, 0.1F, true);
               this.introPending = false;
            }
         }
      }

      // Starts the world carousel's own 0.5 s animation only when the intro is kept and the
      // carousel is not skipped.
      if (keepIntro && !skipCarousel) {
         Carousel carousel = this.worldCarousel;
         carousel.animDir = 1;
         carousel.animTime = 0.0F;
         carousel.animDuration = 0.5F;
      }

   }

   /**
    * Disposes the old screen, remembers it as previousScreen, selects the new one and fills
    * transitionA with its world frame. currentWorld is updated before warmUpSimulation, so the
    * warm-up spawns the new world's particles.
    */
   public final void switchScreen(int level) {
      if (this.currentScreen != null) {
         this.currentScreen.dispose();
      }

      this.previousScreen = this.currentScreen;
      this.currentScreen = this.screenByIndex(level);
      fillLayer(this.transitionA, level);
      if (level != GameSettings.currentWorld) {
         GameSettings.currentWorld = level;
         GameSettings.settingsChanged = true;
      }

      this.currentScreen.resetState();
      FrameTimer.startDeadline();
      this.warmUpSimulation();
   }

   final boolean isBusy() {
      // Busy while events are still queued or a slide is running.
      return this.transitionManager.isBusy() || this.activeTransition != null;
   }

   public final void showMainMenu() {
      // With no world chosen yet (-1), world 1 is selected, and switchScreen does the warm-up;
      // otherwise only the warm-up runs.
      if (GameSettings.currentWorld == -1) {
         this.switchScreen(1);
      } else {
         this.warmUpSimulation();
      }

      this.stageLabel.startFade(0.4F, false);
      // Replaces any queued sequence with the main-menu sequence, ending with a 0.4 s event 5,
      // then starts music group 0.
      EventQueue events = this.transitionManager;
      events.queue.clear();
      events.fired[13] = true;
      events.scheduleOnce(10, true);
      events.scheduleOnce(3, true);
      events.scheduleOnce(2, true);
      events.schedule(6, 0.4F, false);
      events.scheduleOnce(10, false);
      events.scheduleOnce(3, false);
      events.scheduleOnce(1, true);
      events.schedule(5, 0.4F, true);
      this.game.music.selectGroup(0);
      this.game.music.requestPlay();
   }
}
