package fi.selverel.AlienExplorer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;

import java.util.Random;

/**
 * The in-game screen: built by GameScreen's event 8, it runs one level per frame (level clock
 * GameData.levelTime, tilt and touch controls, the rolling player, the rules of its LevelMap, the
 * camera and its cut-scenes, effects, HUD and sounds) and draws it through its TileCache. The
 * pause menu's exit schedules GameScreen's event 9 back to the menu. A passed level saves its
 * records and shows its results (next level, menu); a destroyed ball gets the death menu (retry,
 * rewind to the last save point, skip, exit).
 *
 * The game calls render, touchDown/touchDragged/touchUp (screen pixels, top-left origin), keyDown,
 * pause, resume and dispose; after event 9 it keeps rendering the screen until isFinished().
 */
public final class LevelScreen implements SettingsListener {

	/** A UiContainer that rebuilds its children (GameScreen event 8 calls rebuild()). */
	static final class Panel extends UiContainer {
		Panel(int screenWidth, int screenHeight) {
			super(screenWidth, screenHeight);
		}

		/** True while the panel is shown as a menu. */
		boolean shown;

		final void rebuild() {
			rebuildChildren();
		}

		final boolean isVisibleMenu() {
			return this.shown;
		}
	}

	/**
	 * The texts of the level: a message from the script (Rule.name, shown with camera
	 * cut-scenes) and a hint under it. They live in hintGroup.
	 */
	static final class Labels {
		int screenHeight;
		FadeLabel message;
		FadeLabel hint;
		/** Seconds the message still stays; 0 keeps it until fadeOutLabels. */
		float messageTime;

		final void setScreenHeight(int screenHeight) {
			this.screenHeight = screenHeight;
			// 22% of the screen height, the same row the message label was made on.
			int top = (int) (screenHeight * 0.22F);
			this.message.setPosition(this.message.screenX, top);
			this.message.updatePosition();
		}

		final void show(String text, float seconds) {
			this.message.setText(text);
			this.message.setVisible(true);
			this.message.startFade(0.3F, true);
			this.messageTime = seconds;
		}

		final void fadeOut() {
			if (this.message.isVisible()) {
				this.message.startFade(0.5F, false);
			}
			if (this.hint.isVisible()) {
				this.hint.startFade(0.5F, false);
			}
			this.messageTime = 0.0F;
		}
	}

	/** Player radius in cells. */
	private static final float RADIUS = 0.36F;
	/** Acceleration at full tilt, cells/s^2. */
	private static final float TILT_ACCEL = 26.0F;
	/** Acceleration of the virtual buttons, cells/s^2. */
	private static final float PAD_ACCEL = 14.0F;
	private static final float MAX_SPEED = 8.0F;

	private static final int RUNNING = 0;
	private static final int PAUSED = 1;
	private static final int DEAD = 2;
	private static final int FINISHING = 3;
	private static final int LEAVING = 4;
	/** The level is passed and its results panel is shown. */
	private static final int RESULTS = 5;

	/** Particle types of ParticleSystem drawn in a level: flames and magnets (0), save point trail. */
	private static final int[] FIRE_TYPES = { 0 };
	private static final int[] TRAIL_TYPES = { 1101 };

	LevelMap tileMap;
	ParticleSystem effects;
	Enemy player;
	Labels labels;
	int screenW;
	int screenH;
	InventoryHud hud;
	ColorSwatch fader;
	QuadBatch overlayBatch;
	Camera camera;
	Panel buttonStage;
	Panel hintGroup;
	Panel menuGroup;
	/** The results panel of a passed level. */
	Panel resultsGroup;
	boolean inputReady;
	boolean restartRequested;
	/** Health of the player, 0 to 100 (saved with a save point). */
	int healthPoints;

	MusicPlayer music;
	GameContext game;
	WorldSet worlds;
	Level levelData;
	FadeLabel stageLabel;
	Carousel worldCarousel;
	ForceField forceField;
	ParticleSystem2 hints;
	SparkEmitter sparks;
	WaveEffect waveEffect;
	PulseAnimator pulses;
	EntityRenderer saves;
	Backdrop backdrop;
	Vec2 travelled;
	Random random;

	private int state;
	private float health;
	private float burnTime;
	private float frozenTime;
	private float hurtTime;
	private float boostTime;
	private float deadTime;
	private float leaveAlpha;
	private float fireClock;
	private float soundClock;
	private boolean fell;
	private boolean grey;
	private int currentCell;
	private float rollDistance;
	/** Distance rolled while burning (AchievementManager.onLevelComplete's comet). */
	float flameDistance;
	int treasuresFound;
	int treasureMask;
	int storyFound;
	boolean won;
	private SoundInstance burnSound;
	private TextureRegion leaving;

	TextButton pauseButton;
	TextButton resumeButton;
	TextButton restartButton;
	TextButton exitButton;
	TextButton rewindButton;
	TextButton skipButton;
	private FadeLabel menuTitle;
	private FadeLabel resultTitle;
	private FadeLabel resultDifficulty;
	private FadeLabel resultTime;
	private FadeLabel resultTreasures;
	private FadeLabel resultStory;
	TextButton nextButton;
	TextButton menuButton;
	/** The level the results panel offers next; null after the final level. */
	Level nextLevel;
	/** Rows of the results' buttons (percent of the screen height); Menu moves up without Next. */
	private float nextRowY;
	private float menuRowY;
	private TextButton[] padButtons;
	/** Pressed virtual button per pointer: -1 none, else 0 up, 1 down, 2 left, 3 right. */
	private int[] pointerPads = new int[10];
	private QuadBatch padBatch;
	private float[] padRects;
	private final Color padColor = new Color(1.0F, 1.0F, 1.0F, 0.18F);
	private final Color hurtColor = new Color(1.0F, 1.0F, 1.0F, 0.0F);
	private final Color ringColor = new Color(1.0F, 1.0F, 1.0F, 1.0F);
	private final Matrix4 ringMatrix = new Matrix4();
	private final Matrix4 particleMatrix = new Matrix4();
	private int margin;
	private int healthX;
	private int healthY;
	private int healthW;
	private int healthH;

	public LevelScreen(MusicPlayer music, GameContext game, WorldSet worlds, int screenW, int screenH, Level level, FadeLabel stageLabel, Carousel worldCarousel) {
		this.music = music;
		this.game = game;
		this.worlds = worlds;
		this.screenW = screenW;
		this.screenH = screenH;
		this.levelData = level;
		this.stageLabel = stageLabel;
		this.worldCarousel = worldCarousel;
		this.effects = game.particles;
		this.random = new Random();
		int cellWidth = RenderManager.getCellWidth();
		int cellHeight = RenderManager.getCellHeight();

		this.camera = new Camera(this);
		this.sparks = new SparkEmitter();
		this.hints = new ParticleSystem2(this.random, this.sparks);
		this.hints.baseSize = cellWidth;
		this.hints.init(0);
		this.waveEffect = new WaveEffect(this.camera);
		this.forceField = new ForceField(this.hints, this.waveEffect);
		this.pulses = new PulseAnimator();
		this.saves = new EntityRenderer();
		this.backdrop = new Backdrop();
		this.travelled = new Vec2();

		this.player = new Enemy(LevelMap.START);
		this.player.texWidth = (int) (cellWidth * 0.8F);
		this.player.texHeight = (int) (cellHeight * 0.8F);
		this.player.baseWidth = cellWidth * 1.3F;
		this.player.baseHeight = cellHeight * 1.3F;
		this.player.shadowX = 0.08F;
		this.player.shadowY = 0.1F;

		this.margin = RenderManager.scaleYInt(8);
		this.hud = new InventoryHud(screenW - this.margin, screenH - this.margin, level.treasureCount, 3, level.items.length);
		// The story slots show the level's pieces (LabelTile 9101); GameScreen refreshes the atlas.
		Page labels = RenderManager.uiAtlas2.tiles[9101];
		if (labels instanceof LabelTile) {
			LabelTile tile = (LabelTile) labels;
			tile.clearLabels();
			// At most three story slots.
			for (int i = 0; i < level.items.length && i < 3; i++) {
				tile.setLabel(i, SaveData.storyImagePath(level.items[i]));
			}
		}

		this.buildUi();

		this.tileMap = new LevelMap(this, level, screenW, screenH);
		this.forceField.grid = this.tileMap.tiles;
		this.forceField.gridWidth = this.tileMap.width;
		this.camera.level = this.tileMap;
		this.placePlayer();
		this.camera.setViewport(this.player, cellWidth, cellHeight, screenW, screenH);
		this.camera.centerOn(this.player.drawX, this.player.drawY);
		this.saves.camera = this.player;
		this.state = RUNNING;
		this.health = 100.0F;
		this.healthPoints = 100;
	}

	private static BitmapFont font(BitmapFont preferred) {
		if (preferred != null) {
			return preferred;
		}
		return RenderManager.fontDefault != null ? RenderManager.fontDefault : new BitmapFont();
	}

	/** Pause button, virtual buttons, texts and the pause menu. */
	private void buildUi() {
		int w = this.screenW;
		int h = this.screenH;
		this.buttonStage = new Panel(w, h);
		this.hintGroup = new Panel(w, h);
		this.menuGroup = new Panel(w, h);

		float pauseW = RenderManager.uiAtlas.getGroupWidth(37);
		float pauseH = RenderManager.uiAtlas.getGroupHeight(37);
		int rowY = this.margin + RenderManager.scaleYInt(50) + this.margin;
		// Positions are in percent of the screen. The pause button's centre sits half its width
		// plus one margin in from the right edge.
		this.pauseButton = new TextButton(RenderManager.uiAtlas, 37, 100.0F - (pauseW / 2.0F + this.margin) * 100.0F / w, (rowY + pauseH / 2.0F) * 100.0F / h);
		this.buttonStage.addChild(this.pauseButton);

		// Virtual buttons: up, down, left, right, bottom left.
		this.padButtons = new TextButton[4];
		this.padRects = new float[16];
		// Each pad is 15% of the screen width with a 10% gap. For example, a 720 px wide screen
		// gives 108 px pads 10 px apart, with the left pad one margin in from the edge.
		int size = (int) (w * 0.15F);
		int gap = (int) (size * 0.1F);
		int centerX = this.margin + size + gap + size / 2;
		int centerY = h - this.margin - size - gap - size / 2;
		String[] arrows = { "^", "v", "<", ">" };
		int[] cx = { centerX, centerX, centerX - size - gap, centerX + size + gap };
		int[] cy = { centerY - size - gap, centerY + size + gap, centerY, centerY };
		this.padBatch = new QuadBatch(4, RenderManager.shaderAdditive);
		for (int i = 0; i < 4; i++) {
			this.padRects[i * 4] = cx[i] - size / 2;
			this.padRects[i * 4 + 1] = cy[i] - size / 2;
			this.padRects[i * 4 + 2] = size;
			this.padRects[i * 4 + 3] = size;
			// The quads use a bottom-up y, while padRects keep the top-down touch coordinates that
			// padAt tests.
			this.padBatch.addQuad(cx[i] - size / 2, h - (cy[i] - size / 2), size, size);
			this.padButtons[i] = new TextButton(font(RenderManager.fontHuge), arrows[i], GameSettings.whiteColor, cx[i] * 100.0F / w, cy[i] * 100.0F / h);
			// Only labels: the buttons are held, which padAt tracks per pointer.
			this.padButtons[i].disabled = true;
			this.buttonStage.addChild(this.padButtons[i]);
		}
		for (int i = 0; i < this.pointerPads.length; i++) {
			this.pointerPads[i] = -1;
		}

		this.labels = new Labels();
		this.labels.message = new FadeLabel("", 0, font(RenderManager.fontLarge), 50.0F, 22.0F);
		this.labels.hint = new FadeLabel("Touch to continue", 0, font(RenderManager.fontSmall), 50.0F, 28.0F);
		this.labels.message.setVisible(false);
		this.labels.hint.setVisible(false);
		this.labels.hint.setTint(GameSettings.softWhiteColor);
		this.hintGroup.addChild(this.labels.message);
		this.hintGroup.addChild(this.labels.hint);

		// The pause menu, laid out one row per item.
		StepCounter rows = new StepCounter(1, 50.0F, h * 0.34F, 0.0F, h * 0.1F);
		this.menuTitle = new FadeLabel("Paused", 0, font(RenderManager.fontTitle), 50.0F, rows.advance(true));
		this.resumeButton = new TextButton(font(RenderManager.fontHuge), "Resume", GameSettings.whiteColor, 50.0F, rows.advance(true));
		this.restartButton = new TextButton(font(RenderManager.fontHuge), "Restart", GameSettings.whiteColor, 50.0F, rows.advance(true));
		this.exitButton = new TextButton(font(RenderManager.fontHuge), "Exit to menu", GameSettings.whiteColor, 50.0F, rows.advance(true));
		// Rewind (death menu) and skip (pause and death menus) are shown while the shop's counters
		// have some left; openMenu lays the shown rows out.
		this.rewindButton = new TextButton(font(RenderManager.fontHuge), "Rewind", GameSettings.whiteColor, 50.0F, rows.advance(true));
		this.skipButton = new TextButton(font(RenderManager.fontHuge), "Skip level", GameSettings.whiteColor, 50.0F, rows.advance(true));
		this.menuGroup.addChild(this.menuTitle);
		this.menuGroup.addChild(this.resumeButton);
		this.menuGroup.addChild(this.restartButton);
		this.menuGroup.addChild(this.rewindButton);
		this.menuGroup.addChild(this.skipButton);
		this.menuGroup.addChild(this.exitButton);

		// The results of a passed level: time, treasures and story pieces, then next level and menu.
		this.resultsGroup = new Panel(w, h);
		// Above the achievement popups, which rise from the bottom edge.
		StepCounter lines = new StepCounter(1, 50.0F, h * 0.2F, 0.0F, h * 0.065F);
		this.resultTitle = new FadeLabel("Level complete", 0, font(RenderManager.fontTitle), 50.0F, lines.advance(true));
		this.resultDifficulty = new FadeLabel("", 0, font(RenderManager.fontLarge), 50.0F, lines.advance(true));
		lines.move(h * 0.015F);
		this.resultTime = new FadeLabel("", 0, font(RenderManager.fontLarge), 50.0F, lines.advance(true));
		this.resultTreasures = new FadeLabel("", 0, font(RenderManager.fontLarge), 50.0F, lines.advance(true));
		this.resultStory = new FadeLabel("", 0, font(RenderManager.fontLarge), 50.0F, lines.advance(true));
		lines.move(h * 0.02F);
		this.nextRowY = lines.advance(true);
		this.nextButton = new TextButton(font(RenderManager.fontHuge), "Next level", GameSettings.whiteColor, 50.0F, this.nextRowY);
		lines.move(h * 0.015F);
		this.menuRowY = lines.advance(true);
		this.menuButton = new TextButton(font(RenderManager.fontHuge), "Menu", GameSettings.whiteColor, 50.0F, this.menuRowY);
		this.resultTime.setTint(GameSettings.whiteColor);
		this.resultTreasures.setTint(GameSettings.whiteColor);
		this.resultStory.setTint(GameSettings.whiteColor);
		this.resultsGroup.addChild(this.resultTitle);
		this.resultsGroup.addChild(this.resultDifficulty);
		this.resultsGroup.addChild(this.resultTime);
		this.resultsGroup.addChild(this.resultTreasures);
		this.resultsGroup.addChild(this.resultStory);
		this.resultsGroup.addChild(this.nextButton);
		this.resultsGroup.addChild(this.menuButton);
		this.resultsGroup.setListener(this);

		this.buttonStage.setListener(this);
		this.menuGroup.setListener(this);

		// The dimmed background of the pause menu and a panel behind its items.
		this.backdrop.shape.setQuadRect(0, 0.0F, h, w, h);
		this.backdrop.shape.setQuadRect(1, w * 0.1F, h * 0.7F, w * 0.8F, h * 0.42F);
		this.backdrop.backgroundColor.set(0.0F, 0.0F, 0.0F, 0.45F);

		this.healthW = (int) (RenderManager.uiAtlas.getGroupWidth(74) * 0.5F);
		this.healthH = (int) (RenderManager.uiAtlas.getGroupHeight(74) * 0.5F);
		this.healthX = this.margin + this.healthW / 2;
		this.healthY = h - rowY - this.healthH / 2;
	}

	private void placePlayer() {
		this.player.drawX = this.tileMap.startX;
		this.player.drawY = this.tileMap.startY;
		this.player.speedX = 0.0F;
		this.player.speedY = 0.0F;
		this.currentCell = this.playerCellIndex();
	}

	/**
	 * Called by event 8 once RenderManager.currentAtlas is the level's world: frees the floor
	 * image cached for the previous world and uploads the game atlases again, so the pages of
	 * the world tiles whose flags were cleared are drawn for the new world.
	 */
	static void releaseTextures() {
		if (ProceduralTile.floorTexture != null) {
			ProceduralTile.floorTexture = FrameBuffers.dispose(ProceduralTile.floorTexture);
		}
		if (LabelTile.borderTexture != null) {
			LabelTile.borderTexture = FrameBuffers.dispose(LabelTile.borderTexture);
		}
		RenderManager.flushAtlases();
	}

	// ---------------------------------------------------------------- level start

	/** The first frame of the level, or a restart: resets the clock, effects and HUD, runs load rules. */
	private void start() {
		GameData.levelTime = 0;
		// Allocated once with 10 entries; rewind copies back at most that many.
		if (GameData.timestamps == null) {
			GameData.timestamps = new long[10];
		}
		// A direction of (0, 0) means none is set yet; it is read now.
		if (GameSettings.directionX == 0.0F && GameSettings.directionY == 0.0F) {
			GameSettings.updateDirection();
		}
		this.effects.releaseAll();
		this.hints.count = 0;
		this.sparks.reset();
		this.forceField.cellCount = 0;
		this.forceField.grid = this.tileMap.tiles;
		this.forceField.gridWidth = this.tileMap.width;
		if (this.game.saveData != null) {
			this.game.saveData.pendingCount = 0;
		}
		AchievementManager achievements = this.game.achievements;
		if (achievements != null) {
			achievements.resetProgress(20);
		}
		TileCache cache = this.tileMap.viewport;
		cache.map = this.tileMap;
		cache.sparks = this.sparks;
		cache.pulses = this.pulses;
		this.camera.level = this.tileMap;
		this.tileMap.begin();
		this.saves.bind(this.tileMap, this.tileMap.tiles, this.tileMap.activeCells, this.tileMap.rules, this.tileMap.timers, this.tileMap.movers, this.tileMap.particles, this.tileMap.doorCells, this.tileMap.triggerCells, true);
		this.saves.camera = this.player;
		this.resetPlayer();
		this.health = 100.0F;
		this.healthPoints = 100;
		this.treasuresFound = 0;
		this.treasureMask = 0;
		this.storyFound = 0;
		this.won = false;
		this.state = RUNNING;
		this.grey = false;
		this.clearGrey();
		this.menuGroup.shown = false;
		this.resultsGroup.shown = false;
		// Fade in from black.
		this.camera.fade = 255.0F;
		this.camera.fadeTarget = 0;
		this.camera.fadeSpeed = 600;
		// Indexed by world number 1 to 4, so entry 0 is never read.
		int[] groups = { 4, 4, 2, 3, 1 };
		int world = this.levelData.world;
		if (this.music != null && world >= 1 && world <= 4) {
			this.music.selectGroup(groups[world]);
			if (GameSettings.musicOn) {
				this.music.requestPlay();
			}
		}
		Gdx.app.log("LevelScreen", "start " + this.levelData);
	}

	/**
	 * The warp shaders keep the grey of the menu a level was left from (WaveEffect sets it only
	 * while a menu fades in or out); a new level starts in colour.
	 */
	private void clearGrey() {
		ShaderProgram[] shaders = { RenderManager.shaderWarpBw, RenderManager.shaderWarpBoth };
		for (int i = 0; i < shaders.length; i++) {
			if (shaders[i] != null) {
				shaders[i].bind();
				shaders[i].setUniformf("u_bw", 0.0F);
			}
		}
		// No program stays bound after the uniforms are set.
		Gdx.gl.glUseProgram(0);
		this.waveEffect.mode = 0;
	}

	/** The ball whole and still again, without burns, frost or boosts (level start, rewind). */
	private void resetPlayer() {
		Enemy p = this.player;
		p.hidden = false;
		p.done = false;
		p.zoom = 1.0F;
		p.tilt = 0.0F;
		p.wobbleX = 0.0F;
		p.wobbleY = 0.0F;
		p.phase = 0;
		p.mover = null;
		p.pulseTime = 0.0F;
		p.spin = 0.0F;
		p.speedX = 0.0F;
		p.speedY = 0.0F;
		p.shade.set(1.0F, 1.0F, 1.0F, 1.0F);
		this.burnTime = 0.0F;
		this.frozenTime = 0.0F;
		this.hurtTime = 0.0F;
		this.boostTime = 0.0F;
		this.flameDistance = 0.0F;
		this.deadTime = 0.0F;
		this.fell = false;
		for (int i = 0; i < this.pointerPads.length; i++) {
			this.pointerPads[i] = -1;
		}
	}

	/** Builds the level again from its file (Restart, Retry). */
	final void restartLevel() {
		this.releaseBurnSound();
		if (this.tileMap.viewport != null) {
			this.tileMap.viewport.dispose();
		}
		this.tileMap = new LevelMap(this, this.levelData, this.screenW, this.screenH);
		// The new cache is built from the new map's arrays; the old one pointed at the old map's.
		this.tileMap.viewport = new TileCache(this.tileMap.mode, this.player, this.tileMap.movers, this.tileMap.particles, this.tileMap.activeCells, this.tileMap.tiles, this.tileMap.doorCells, this.tileMap.width, this.tileMap.height, this.tileMap.screenWidth, this.tileMap.screenHeight);
		this.camera.level = this.tileMap;
		this.camera.mode = 0;
		this.camera.brightness = 0.0F;
		this.camera.alpha = 0.0F;
		this.placePlayer();
		this.camera.centerOn(this.player.drawX, this.player.drawY);
		this.hud.clearAll();
		this.hud.reset();
		this.hud.setActiveCount(0);
		this.hud.pending = false;
		this.hud.refreshSlots();
		this.hud.refreshLocks();
		this.player.reset();
		this.labels.fadeOut();
		this.start();
		// Done after start(), once the camera is centred on the start point.
		this.tileMap.viewport.setViewport(this.camera.getX(), this.camera.getY());
	}

	// ---------------------------------------------------------------- frame

	/**
	 * One frame: updates the level (unless it is fading out after fadeOutAll) and draws it.
	 * The game calls it for GameScreen.activeScreen, and for GameScreen.pendingScreen until
	 * isFinished() tells that its fade-out is over.
	 */
	public final void render(float delta) {
		// A long frame is capped at 50 ms. Everything below then advances by at most one such
		// step, which keeps the sub-stepping and the timers bounded after a stall.
		if (delta > 0.05F) {
			delta = 0.05F;
		}
		// A requested restart runs at the start of the frame, before update and draw.
		if (this.restartRequested) {
			this.restartRequested = false;
			this.start();
		}
		if (this.state == LEAVING) {
			// Leaving neither updates nor draws the level itself, only the fading snapshot.
			this.leaveAlpha -= delta * 2.5F;
			if (this.leaveAlpha > 0.0F) {
				this.drawLeaving();
			}
			FrameTimer.startDeadline();
			return;
		}
		int deltaMs = (int) (delta * 1000.0F);
		// While paused the level is drawn but not advanced, so GameData.levelTime stops too.
		if (this.state != PAUSED) {
			this.update(deltaMs);
		}
		this.draw(delta);
		FrameTimer.startDeadline();
	}

	/** True once the fade-out started by fadeOutAll() is over: the screen may be dropped. */
	public final boolean isFinished() {
		return this.state == LEAVING && this.leaveAlpha <= 0.0F;
	}

	private void update(int deltaMs) {
		float dt = deltaMs / 1000.0F;
		GameData.levelTime += deltaMs;

		if (this.state == RUNNING) {
			this.movePlayer(dt);
		} else if (this.state == FINISHING) {
			this.finish(dt);
		} else if (this.state == DEAD) {
			this.deadTime += dt;
			if (this.fell) {
				// A fallen ball shrinks to nothing in 0.5 s.
				this.player.zoom = Math.max(0.0F, 1.0F - this.deadTime * 2.0F);
			}
			// The death menu opens 1.2 s after death, and only once.
			if (this.deadTime > 1.2F && !this.menuGroup.isVisibleMenu()) {
				this.openMenu(true);
			}
		}

		this.tileMap.update(deltaMs);
		this.bugsMeetPlayer();
		this.camera.update(deltaMs, this.player);
		TileCache cache = this.tileMap.viewport;
		cache.setViewport(this.camera.getX(), this.camera.getY());
		cache.update(deltaMs);
		this.effects.update(dt);
		this.hints.update(deltaMs);
		this.waveEffect.update(dt);
		this.hud.tick(deltaMs);
		// The HUD's boost pulse decays by 4 per second back to 1.
		if (this.hud.boostScale > 1.0F) {
			this.hud.boostScale = Math.max(1.0F, this.hud.boostScale - dt * 4.0F);
		}

		// Labels: a message without a cut-scene fades after its time.
		if (this.labels.messageTime > 0.0F && this.camera.mode == 0) {
			this.labels.messageTime -= dt;
			if (this.labels.messageTime <= 0.0F) {
				this.labels.fadeOut();
			}
		}

		if (this.hurtTime > 0.0F) {
			this.hurtTime -= dt;
		}
		if (this.player.spin > 0.0F) {
			this.player.spin -= dt * 2.0F;
		}
		if (this.frozenTime > 0.0F) {
			this.frozenTime -= dt;
			this.player.pulseTime = this.frozenTime;
		}
		this.updateTint();
	}

	/** Tilt and virtual buttons accelerate the ball; walls stop it. */
	private void movePlayer(float dt) {
		Enemy p = this.player;
		float ax = 0.0F;
		float ay = 0.0F;
		boolean control = this.camera.mode == 0 && this.frozenTime <= 0.0F && this.inputReady;
		if (control) {
			// Android's x axis points to the right edge of the screen; tilting that edge down
			// gives negative values.
			float tiltX = MathUtils.clamp(GameSettings.getScaledTiltX(), -90.0F, 90.0F);
			float tiltY = MathUtils.clamp(GameSettings.getScaledTiltY(), -90.0F, 90.0F);
			// Tilt is clamped to ±90 degrees and mapped linearly. A 45 degree tilt of the right
			// edge downwards reads -45 and gives ax = +13 cells/s^2, half of TILT_ACCEL.
			ax = -tiltX / 90.0F * TILT_ACCEL;
			ay = tiltY / 90.0F * TILT_ACCEL;
			if (!GameSettings.hideVirtualButtons) {
				for (int i = 0; i < this.pointerPads.length; i++) {
					int pad = this.pointerPads[i];
					if (pad >= 0) {
						// Every pointer that holds a pad adds its own push. Two fingers on the
						// same arrow therefore double PAD_ACCEL.
						ax += LevelMap.dirX(pad) * PAD_ACCEL;
						ay += LevelMap.dirY(pad) * PAD_ACCEL;
					}
				}
			}
		}
		// ForceField sums vectors that point from the ball to a pushing field (and away from a
		// pulling one), so the ball accelerates against them.
		this.forceField.applyRepulsion(p);
		// The subtraction makes the ball accelerate against the summed vectors; 300 scales them to
		// cells/s^2.
		ax -= (float) this.forceField.forceX * 300.0F;
		ay -= (float) this.forceField.forceY * 300.0F;

		CopyableState here = this.tileMap.tiles[this.currentCell];
		float friction = 0.4F;
		// In mode 3 the water cells are lava, which does not slow the ball.
		if (here.type == LevelMap.WATER && this.tileMap.mode != 3) {
			friction = 2.5F;
		}
		if (this.camera.mode != 0) {
			friction = 3.0F;
		}
		p.speedX += ax * dt;
		p.speedY += ay * dt;
		// Linear damping per frame, clamped at 0 so a huge dt cannot reverse the motion. With the
		// usual friction of 0.4 and dt 0.016, keep is 0.9936. Water (2.5) and cut-scenes (3.0)
		// brake harder.
		float keep = Math.max(0.0F, 1.0F - friction * dt);
		p.speedX *= keep;
		p.speedY *= keep;
		// While a boost lasts the cap rises to 8 * 1.6 = 12.8 cells/s. It falls back to MAX_SPEED
		// the frame after boostTime runs out.
		float max = this.boostTime > 0.0F ? MAX_SPEED * 1.6F : MAX_SPEED;
		if (this.boostTime > 0.0F) {
			this.boostTime -= dt;
		}
		float speed = (float) Math.sqrt(p.speedX * p.speedX + p.speedY * p.speedY);
		if (speed > max) {
			p.speedX *= max / speed;
			p.speedY *= max / speed;
		}

		float oldX = p.drawX;
		float oldY = p.drawY;
		// Sub-steps keep each move at or under 0.1 cells, well below RADIUS 0.36, so a fast ball
		// cannot pass through a wall between two collision checks. For example, speed 8 and dt
		// 0.05 give (int)(0.4 / 0.1) + 1 = 5 steps of 0.08 cells. The loop stops as soon as a step
		// kills the ball or reaches the end, because either one leaves RUNNING.
		int steps = (int) (Math.max(Math.abs(p.speedX), Math.abs(p.speedY)) * dt / 0.1F) + 1;
		float sdt = dt / steps;
		for (int s = 0; s < steps && this.state == RUNNING; s++) {
			p.drawX += p.speedX * sdt;
			p.drawY += p.speedY * sdt;
			this.collide();
			this.checkCell();
		}

		float dx = p.drawX - oldX;
		float dy = p.drawY - oldY;
		float moved = (float) Math.sqrt(dx * dx + dy * dy);
		if (moved > 0.0001F) {
			this.rollDistance += moved;
			// 17 frames for one turn of the ball (circumference 2 pi r).
			p.frameIndex = (int) (this.rollDistance / (MathUtils.PI2 * RADIUS) * Math.max(1, p.frameCount));
			// The -dy turns the grid's downward y into atan2's upward one. The -90 turns the
			// sprite's top towards the direction of travel.
			p.rotation = MathUtils.atan2(-dy, dx) * MathUtils.radiansToDegrees - 90.0F;
			// travelled adds up the movement on each axis separately, not the straight-line
			// distance.
			this.travelled.posX += Math.abs(dx);
			this.travelled.posY += Math.abs(dy);
			if (this.burnTime > 0.0F) {
				this.flameDistance += moved;
			}
			AchievementManager achievements = this.game.achievements;
			if (achievements != null) {
				achievements.onDistanceTravelled(this.travelled);
			}
		}
		this.effectsOnPlayer(dt);
	}

	/** Pushes the ball out of solid cells and bounces it. */
	private void collide() {
		Enemy p = this.player;
		LevelMap map = this.tileMap;
		// These are the cells under the ball's bounding square: at most 2 x 2, because the
		// diameter 0.72 is under one cell.
		int x0 = (int) Math.floor(p.drawX - RADIUS);
		int x1 = (int) Math.floor(p.drawX + RADIUS);
		int y0 = (int) Math.floor(p.drawY - RADIUS);
		int y1 = (int) Math.floor(p.drawY + RADIUS);
		for (int cy = y0; cy <= y1; cy++) {
			for (int cx = x0; cx <= x1; cx++) {
				if (!map.isSolid(cx, cy)) {
					continue;
				}
				// The point of the cell square nearest to the ball's centre. The ball overlaps the
				// cell only if that point lies within RADIUS.
				float nearX = MathUtils.clamp(p.drawX, cx, cx + 1.0F);
				float nearY = MathUtils.clamp(p.drawY, cy, cy + 1.0F);
				float dx = p.drawX - nearX;
				float dy = p.drawY - nearY;
				float d2 = dx * dx + dy * dy;
				if (d2 >= RADIUS * RADIUS) {
					continue;
				}
				float nx;
				float ny;
				float depth;
				// The nearest point equals the centre, so there is no direction to push along. The
				// ball leaves by the closest side, and depth = least + RADIUS puts its edge just
				// outside that side.
				if (d2 < 1.0E-8F) {
					// The centre is inside the cell: out by the nearest side.
					float left = p.drawX - cx;
					float right = cx + 1.0F - p.drawX;
					float up = p.drawY - cy;
					float down = cy + 1.0F - p.drawY;
					float least = Math.min(Math.min(left, right), Math.min(up, down));
					// On ties, left wins over right, and both win over up and down.
					nx = least == left ? -1.0F : (least == right ? 1.0F : 0.0F);
					ny = nx != 0.0F ? 0.0F : (least == up ? -1.0F : 1.0F);
					depth = least + RADIUS;
				} else {
					float d = (float) Math.sqrt(d2);
					nx = dx / d;
					ny = dy / d;
					depth = RADIUS - d;
				}
				p.drawX += nx * depth;
				p.drawY += ny * depth;
				// Only motion into the wall is reflected. A ball already moving away is just
				// pushed out.
				float vn = p.speedX * nx + p.speedY * ny;
				if (vn < 0.0F) {
					float impact = -vn;
					// The side of the cell the ball came from: 0 above, 1 below, 2 left, 3 right.
					int side = Math.abs(ny) >= Math.abs(nx) ? (ny < 0.0F ? 0 : 1) : (nx < 0.0F ? 2 : 3);
					CopyableState cell = map.cellAt(cx, cy);
					float bounce = 0.35F;
					// Gentle touches (normal speed up to 0.4) bounce at a fixed 0.35 without
					// involving the map. Key doors are always passed to playerHits, so a slow
					// touch can still open one.
					if (impact > 0.4F || (cell != null && LevelMap.isKeyDoor(cell.type))) {
						bounce = map.playerHits(cell, impact, side);
					}
					// playerHits may have cleared the cell. The ball then keeps its speed and
					// rolls on instead of being reflected.
					if (!map.isSolid(cx, cy)) {
						// A door opened or a block broke.
						continue;
					}
					// Reflection of the normal speed: v -= (1 + e) * vn * n. With e = 0.35, 35% of
					// the normal speed comes back; e above 1 adds speed, and that case shakes the
					// camera.
					p.speedX -= (1.0F + bounce) * vn * nx;
					p.speedY -= (1.0F + bounce) * vn * ny;
					if (bounce > 1.0F) {
						this.camera.shakeByDistance(150, 1.0F, p.drawX, p.drawY);
					}
				}
			}
		}
	}

	/** Enter and leave events when the ball's centre crosses into another cell. */
	private void checkCell() {
		int index = this.playerCellIndex();
		// A move outside the grid leaves currentCell unchanged, so the cell effects keep reading
		// the last valid cell.
		if (index == this.currentCell || index < 0 || index >= this.tileMap.tiles.length) {
			return;
		}
		// The old cell gets its leave event before the new one gets its enter event.
		CopyableState old = this.tileMap.tiles[this.currentCell];
		this.currentCell = index;
		this.tileMap.playerLeaves(old);
		Enemy p = this.player;
		float speed = (float) Math.sqrt(p.speedX * p.speedX + p.speedY * p.speedY);
		this.tileMap.playerEnters(this.tileMap.tiles[index], speed);
	}

	final int playerCellIndex() {
		// Row-major grid index. For example, (3.7, 2.2) in a map 20 wide gives 3 + 2 * 20 = 43.
		// Level y grows downwards, as touchDown's screenY does.
		return (int) this.player.drawX + (int) this.player.drawY * this.tileMap.width;
	}

	/** What the cell under the ball does to it every frame: flames, lava, water, pits, beasts. */
	private void effectsOnPlayer(float dt) {
		Enemy p = this.player;
		CopyableState cell = this.tileMap.tiles[this.currentCell];
		int type = cell.type;
		// timeline.kind and timeline.count serve as the cell's column and row; + 0.5 gives its
		// centre.
		float cx = cell.timeline.kind + 0.5F;
		float cy = cell.timeline.count + 0.5F;
		this.soundClock -= dt;
		if (type == LevelMap.FLAME && cell.timeline.timer > 0) {
			this.ignite();
		} else if (type == LevelMap.WATER) {
			if (this.tileMap.mode == 3) {
				// Lava in the volcano.
				this.ignite();
				this.damage(20.0F * dt, 0);
			} else if (this.burnTime > 0.0F) {
				this.burnTime = 0.0F;
				this.releaseBurnSound();
				SoundEffectManager.playAt(this.camera, 32, p.drawX, p.drawY);
			}
		} else if (type == LevelMap.BEAST) {
			this.damage(20.0F * dt, 0);
			// soundClock throttles the bite sound to one per 0.6 s (0.8 s for the shark) while the
			// damage keeps running every frame.
			if (this.soundClock <= 0.0F) {
				this.soundClock = 0.6F;
				SoundEffectManager.playAt(this.camera, 23, cx, cy);
			}
		} else if (type == LevelMap.SHARK) {
			this.damage(20.0F * dt, 0);
			if (this.soundClock <= 0.0F) {
				this.soundClock = 0.8F;
				SoundEffectManager.playAt(this.camera, 33, cx, cy);
			}
		} else if (type == LevelMap.PIT) {
			float dx = p.drawX - cx;
			float dy = p.drawY - cy;
			// The ball falls once its centre is within 0.3 cells (0.3 squared is 0.09) of the
			// pit's middle. Until then it is pulled in.
			if (dx * dx + dy * dy < 0.09F) {
				this.fell = true;
				SoundEffectManager.playAt(this.camera, 8, cx, cy);
				p.drawX = cx;
				p.drawY = cy;
				this.die();
				return;
			}
			// The pit pulls the ball towards its middle.
			p.speedX -= dx * 6.0F * dt;
			p.speedY -= dy * 6.0F * dt;
		}
		if (this.burnTime > 0.0F) {
			this.burnTime -= dt;
			// Burning costs 4 health per second, so a full 3 s burn takes 12.
			this.damage(4.0F * dt, 0);
			this.fireClock += dt;
			// One flame every 0.03 s, whatever the frame rate. A 50 ms frame spawns one flame and
			// carries 0.02 s over to the next frame.
			while (this.fireClock > 0.03F) {
				this.fireClock -= 0.03F;
				Particle flame = this.effects.spawnParticle(p.drawX + MathUtils.random(-0.25F, 0.25F), p.drawY + MathUtils.random(-0.25F, 0.25F));
				if (flame != null) {
					flame.vy = -MathUtils.random(0.8F, 1.6F);
					flame.vx = MathUtils.random(-0.3F, 0.3F);
					flame.life = flame.lifeMax = MathUtils.random(0.15F, 0.35F);
					flame.rotation = MathUtils.random(0.15F, 0.3F);
					flame.spin = -0.4F;
				}
			}
			if (this.burnTime <= 0.0F) {
				this.releaseBurnSound();
			}
		}
	}

	private void updateTint() {
		Color shade = this.player.shade;
		if (this.frozenTime > 0.0F) {
			shade.set(0.6F, 0.8F, 1.0F, 1.0F);
		} else if (this.burnTime > 0.0F) {
			// levelTime is in ms, so the glow's period is 2 pi * 60, about 377 ms.
			float glow = 0.75F + 0.25F * MathUtils.sin(GameData.levelTime / 60.0F);
			shade.set(1.0F, glow * 0.7F, glow * 0.5F, 1.0F);
		} else {
			shade.set(1.0F, 1.0F, 1.0F, 1.0F);
		}
	}

	/** Little creatures are flattened by a rolling ball, and nip a slow one. */
	private void bugsMeetPlayer() {
		if (this.state != RUNNING) {
			return;
		}
		Enemy p = this.player;
		float speed = (float) Math.sqrt(p.speedX * p.speedX + p.speedY * p.speedY);
		ItemList movers = this.tileMap.movers;
		for (int i = 0; i < movers.count; i++) {
			StateSnapshot bug = (StateSnapshot) movers.items[i];
			if (!bug.visible || bug.life <= 0) {
				continue;
			}
			float dx = LevelMap.posX(bug) - p.drawX;
			float dy = LevelMap.posY(bug) - p.drawY;
			// A creature touches the ball within about 0.55 cells (0.3 squared distance).
			if (dx * dx + dy * dy > 0.3F) {
				continue;
			}
			// Above 1.2 cells/s the ball flattens the creature. A slower ball takes 4 damage and
			// the creature turns back.
			if (speed > 1.2F) {
				bug.life = 0;
				bug.scale = 0.0F;
				this.tileMap.bugsFlattened++;
				SoundEffectManager.playAt(this.camera, 25, p.drawX, p.drawY);
				AchievementManager achievements = this.game.achievements;
				if (achievements != null) {
					achievements.incrementProgress(8);
					// Lifesaver (20, a target of 0) is passed by a level without flattening: its
					// hits count this level's creatures (reset at level start) and are read by
					// onLevelComplete; incrementProgress would unlock it at once.
					Slot lifesaver = achievements.achievementsById[20];
					if (!lifesaver.unlocked) {
						lifesaver.hits++;
					}
				}
			} else {
				this.damage(4.0F, 0);
				bug.angle += MathUtils.PI;
			}
		}
	}

	// ---------------------------------------------------------------- what happens to the player

	final boolean isBurning() {
		return this.burnTime > 0.0F;
	}

	private void ignite() {
		// Only a new burn resets flameDistance, reports it and starts the sounds. Touching flames
		// while already burning just restores the full 3 s.
		if (this.burnTime <= 0.0F) {
			// flameDistance counts the rolling of this burn.
			this.flameDistance = 0.0F;
			AchievementManager achievements = this.game.achievements;
			if (achievements != null) {
				achievements.onBurned();
			}
			SoundEffectManager.playAt(this.camera, 3, this.player.drawX, this.player.drawY);
			// At most one looping burn sound; every way of ending a burn releases it.
			if (this.burnSound == null) {
				this.burnSound = SoundEffectManager.playInstance(39, 0.6F);
			}
		}
		this.burnTime = 3.0F;
	}

	private void releaseBurnSound() {
		if (this.burnSound != null) {
			this.burnSound = SoundEffectManager.releaseInstance(this.burnSound);
		}
	}

	private void freeze() {
		if (this.frozenTime <= 0.0F) {
			AchievementManager achievements = this.game.achievements;
			if (achievements != null) {
				achievements.onFrozen();
			}
		}
		// Freezing lasts 2 s, puts out the fire and keeps 20% of the speed. Input is ignored while
		// frozen.
		this.frozenTime = 2.0F;
		this.burnTime = 0.0F;
		this.releaseBurnSound();
		this.player.speedX *= 0.2F;
		this.player.speedY *= 0.2F;
		SoundEffectManager.playAt(this.camera, 14, this.player.drawX, this.player.drawY);
	}

	/** Damage in health points; the armour plating halves it. */
	final void damage(float amount, int cause) {
		// Damage counts only while RUNNING. A ball that is dead, finishing or paused takes none.
		if (this.state != RUNNING || amount <= 0.0F) {
			return;
		}
		if (ShopScreen.armorPlatingActive) {
			amount *= 0.5F;
			this.player.spin = 1.0F;
		}
		this.health -= amount;
		// healthPoints is the truncated health. For example, 57.9 shows as 57.
		this.healthPoints = (int) this.health;
		// Big hits flash for 0.5 s. Small continuous damage keeps the flash at 0.2 s or more,
		// which drawOverlay turns into an alpha of hurtTime * 1.6.
		if (amount >= 3.0F) {
			this.hurtTime = 0.5F;
		} else if (this.hurtTime < 0.2F) {
			this.hurtTime = 0.2F;
		}
		if (this.health <= 0.0F) {
			this.health = 0.0F;
			this.healthPoints = 0;
			SoundEffectManager.playAt(this.camera, 43, this.player.drawX, this.player.drawY);
			this.die();
		}
	}

	private void die() {
		if (this.state != RUNNING) {
			return;
		}
		this.state = DEAD;
		this.deadTime = 0.0F;
		// A ball that fell shrinks away (zoom in update) and is not marked done.
		this.player.done = !this.fell;
		this.player.speedX = 0.0F;
		this.player.speedY = 0.0F;
		this.burnTime = 0.0F;
		this.releaseBurnSound();
		this.camera.shakeByDistance(400, 4.0F, this.player.drawX, this.player.drawY);
		// Released pads would otherwise stay held through the death menu and a rewind.
		for (int i = 0; i < this.pointerPads.length; i++) {
			this.pointerPads[i] = -1;
		}
		if (GameData.analytics != null) {
			GameData.analytics.levelDied(this.levelData.world, this.levelData.stage, GameSettings.difficulty, (int) (GameData.levelTime / 1000L));
		}
		Gdx.app.log("LevelScreen", "player destroyed");
	}

	final boolean heal(float amount) {
		if (this.health >= 100.0F) {
			return false;
		}
		this.health = Math.min(100.0F, this.health + amount);
		this.healthPoints = (int) this.health;
		this.hud.boost();
		return true;
	}

	final void boost(float factor) {
		Enemy p = this.player;
		float speed = (float) Math.sqrt(p.speedX * p.speedX + p.speedY * p.speedY);
		// Below 0.5 cells/s there is no direction to boost along, so boost pads do nothing.
		if (speed < 0.5F) {
			return;
		}
		p.speedX *= factor;
		p.speedY *= factor;
		this.boostTime = 1.0F;
	}

	final void teleportTo(CopyableState target) {
		Enemy p = this.player;
		p.drawX = target.timeline.kind + 0.5F;
		p.drawY = target.timeline.count + 0.5F;
		p.speedX *= 0.5F;
		p.speedY *= 0.5F;
		this.currentCell = this.playerCellIndex();
		this.addRing(p.drawX, p.drawY, 4);
	}

	final boolean projectileHitsPlayer(StateSnapshot shot, float x, float y) {
		if (this.state != RUNNING) {
			return false;
		}
		Enemy p = this.player;
		float dx = x - p.drawX;
		float dy = y - p.drawY;
		// The ball's radius plus a margin: a shot hits within 0.51 cells of the centre.
		float reach = RADIUS + 0.15F;
		if (dx * dx + dy * dy > reach * reach) {
			return false;
		}
		// The shot's angle is used as a direction index for LevelMap.dirX and dirY.
		int direction = (int) shot.angle;
		AchievementManager achievements = this.game.achievements;
		if (shot.type == LevelMap.CANNONBALL) {
			SoundEffectManager.playAt(this.camera, 29, x, y);
			p.speedX += LevelMap.dirX(direction) * 5.0F;
			// A cannonball pushes the ball 5 cells/s along the shot's direction.
			p.speedY += LevelMap.dirY(direction) * 5.0F;
			this.camera.shake(300, 3.0F);
			if (achievements != null) {
				achievements.incrementProgress(9);
			}
			// Damage comes last, after the push, so a fatal hit still throws the ball before die()
			// stops it.
			this.damage(25.0F, 0);
		} else if (shot.type == LevelMap.ARROW) {
			SoundEffectManager.playAt(this.camera, 7, x, y);
			if (achievements != null) {
				achievements.incrementProgress(10);
			}
			this.damage(15.0F, 0);
		} else {
			SoundEffectManager.playAt(this.camera, 22, x, y);
			// Freezing first sets frozenTime, then the damage applies. A freeze alone cannot kill.
			this.freeze();
			this.damage(10.0F, 0);
		}
		return true;
	}

	/** A boulder (a sliding stone) rolled over the ball: it is squashed and thrown along. */
	final void rolledOver(int dx, int dy) {
		if (this.state != RUNNING) {
			return;
		}
		Enemy p = this.player;
		AchievementManager achievements = this.game.achievements;
		if (achievements != null) {
			achievements.incrementProgress(13);
		}
		SoundEffectManager.playAt(this.camera, 29, p.drawX, p.drawY);
		this.camera.shake(300, 3.0F);
		p.speedX += dx * 5.0F;
		p.speedY += dy * 5.0F;
		this.damage(30.0F, 0);
	}

	final void explosionAt(float x, float y) {
		Enemy p = this.player;
		float dx = p.drawX - x;
		float dy = p.drawY - y;
		float d2 = dx * dx + dy * dy;
		// The blast reaches about 1.79 cells (3.2 is that squared). Damage falls off linearly: a
		// ball 0.9 cells away takes 45 * 0.5 = 22.5. d is kept at 0.2 or more, so a hit at the
		// centre takes at most 40 and the push never divides by zero.
		if (d2 < 3.2F) {
			float d = Math.max(0.2F, (float) Math.sqrt(d2));
			p.speedX += dx / d * 6.0F;
			p.speedY += dy / d * 6.0F;
			this.damage(45.0F * (1.0F - d / 1.8F), 0);
		}
	}

	/** An impact ring (ParticleSystem2 type 4) at a level position. */
	final void addRing(float x, float y, int type) {
		this.hints.addParticle(type, x, y);
	}

	private Dimensions screenPointOf(CopyableState cell) {
		Dimensions point = new Dimensions();
		point.width = this.camera.toScreenX(cell.timeline.kind + 0.5F);
		// The flight runs in HUD space: y counts down from the HUD's top edge.
		point.height = this.hud.originY - this.camera.toScreenY(cell.timeline.count + 0.5F);
		return point;
	}

	final void collectTreasure(CopyableState cell) {
		this.treasuresFound++;
		// One bit per treasure index (cell.power). levelComplete and rewind read it, so indices
		// must stay below 31.
		this.treasureMask |= 1 << cell.power;
		// The HUD has a slot for each treasure the Level counts.
		if (this.treasuresFound <= this.hud.itemCapacity) {
			this.hud.placeAtEnd(this.screenPointOf(cell), this.treasuresFound);
		}
		SoundEffectManager.playAt(this.camera, 9, cell.timeline.kind + 0.5F, cell.timeline.count + 0.5F);
	}

	final void collectStory(CopyableState cell) {
		int index = cell.power;
		SoundEffectManager.playAt(this.camera, 34, cell.timeline.kind + 0.5F, cell.timeline.count + 0.5F);
		// A story piece outside the Level's items or the HUD's slots is still counted in
		// storyFound, but it is neither saved nor shown.
		if (index < this.levelData.items.length && index < this.hud.lockCount) {
			SaveData data = this.game.saveData;
			// At most 20 pending story pieces.
			if (data != null && data.pendingCount < 20) {
				data.addPending(this.levelData.items[index], GameSettings.difficulty);
			}
			// The story slots repeat every three pieces.
			this.hud.placeItem(this.screenPointOf(cell), this.hud.slotCursor + 1, index % 3);
		}
		this.storyFound++;
	}

	/** Picks up a key if there is room for it (three at most). */
	final boolean collectKey(CopyableState cell) {
		// A key still flying to the HUD (pendingKind 3) already counts towards the three.
		int held = this.hud.itemCount + (this.hud.pending && this.hud.pendingKind == 3 ? 1 : 0);
		if (held >= 3) {
			return false;
		}
		this.hud.placeAtStart(this.screenPointOf(cell), cell.type);
		SoundEffectManager.playAt(this.camera, 11, cell.timeline.kind + 0.5F, cell.timeline.count + 0.5F);
		return true;
	}

	/** Uses a held key of the given id; false if there is none. */
	final boolean useKey(int keyId) {
		if (!this.hud.containsItem(true, keyId)) {
			return false;
		}
		// The key is counted but not yet landed in the HUD.
		if (!this.hud.containsItem(false, keyId)) {
			// Still flying to the HUD: land it first.
			this.hud.tick(1000);
		}
		this.hud.removeItem(keyId);
		return true;
	}

	final void reachSavePoint(CopyableState cell) {
		// Reaching the current save point again does nothing, so its snapshot is not retaken.
		if (this.saves.currentTarget == cell) {
			return;
		}
		CopyableState previous = this.saves.currentTarget;
		if (previous != null) {
			previous.timeline.alive = 0;
		}
		cell.timeline.alive = 1;
		// Items still flying to the HUD land first, so the snapshot holds them.
		this.hud.tick(1000);
		this.saves.setTarget(cell);
		// The snapshot of the level, HUD and save data that rewind restores.
		this.saves.applyTo(this, this.hud, this.game.saveData);
		SoundEffectManager.playAt(this.camera, 45, cell.timeline.kind + 0.5F, cell.timeline.count + 0.5F);
		this.showMessage("Save point");
	}

	/** The end block: the ball rolls into it and swirls away. */
	final void reachEnd(CopyableState cell) {
		if (this.state != RUNNING) {
			return;
		}
		this.state = FINISHING;
		this.releaseBurnSound();
		Enemy p = this.player;
		p.mover = new Tween();
		p.phase = 0;
		p.startX = p.drawX;
		p.startY = p.drawY;
		p.endX = cell.timeline.kind + 0.5F;
		p.endY = cell.timeline.count + 0.5F;
		p.targetX = p.startTargetX = p.endX;
		p.targetY = p.startTargetY = p.endY;
		// The ball slides to the end cell's centre in 0.35 s while finish() spins it.
		p.mover.startMove(0.35F, p.endX - p.startX, p.endY - p.startY);
		p.speedX = 0.0F;
		p.speedY = 0.0F;
		SoundEffectManager.play(26);
		for (int i = 0; i < this.pointerPads.length; i++) {
			this.pointerPads[i] = -1;
		}
	}

	private void finish(float dt) {
		Enemy p = this.player;
		boolean done = p.tick(dt);
		p.rotation += dt * 360.0F;
		// The level counts as passed when the tween ends, or earlier once it is past phase 2 and
		// 40% of its move.
		if (done || (p.phase >= 2 && p.mover.getProgress() > 0.4F)) {
			p.hidden = true;
			this.levelComplete();
		}
	}

	/**
	 * The level is passed: the Level's result (the difficulty it was passed on; a pass on a harder
	 * one stays), its best time and treasure ratings (Level.setRating only raises them) are saved
	 * with WorldSet.saveLevel, the story pieces found with SaveData.saveBestScores (only
	 * improvements), then the achievements, the analytics event, maybe an interstitial, and the
	 * results panel. The next level is unlocked in level select by the result.
	 */
	private void levelComplete() {
		// won keeps a second call from saving and reporting the level twice.
		if (this.won) {
			return;
		}
		this.won = true;
		Level level = this.levelData;
		long time = GameData.levelTime;
		int difficulty = GameSettings.difficulty;
		// The result only rises: a pass on an easier difficulty keeps the harder one already
		// saved.
		if (level.result < difficulty) {
			level.result = difficulty;
		}
		// A time of 0 or less means no record yet.
		if (level.time <= 0 || time < level.time) {
			level.time = time;
		}
		for (int j = 0; j < this.tileMap.treasureTotal; j++) {
			if ((this.treasureMask & (1 << j)) != 0) {
				level.treasuresFound = Level.setRating(level.treasuresFound, j, difficulty);
			}
		}
		this.worlds.saveLevel(level);
		SaveData data = this.game.saveData;
		if (data != null) {
			data.saveBestScores();
		}
		AchievementManager achievements = this.game.achievements;
		if (achievements != null && data != null) {
			// Comet: the distance rolled in the flames still burning at the end.
			achievements.onLevelComplete(level, time, this.burnTime > 0.0F ? this.flameDistance : 0.0, data);
			achievements.saveIfChanged();
		}
		if (GameData.analytics != null) {
			GameData.analytics.levelPassed(level.world, level.stage, time / 1000.0F, difficulty, this.treasuresFound);
		}
		// An interstitial shown now plays over the results; the music waits for it.
		if (GameData.tryShowInterstitial(false, false) && this.music != null) {
			this.music.requestFade();
		}
		this.nextLevel = level.isFinalLevel() ? null : this.findNextLevel();
		Gdx.app.log("LevelScreen", "level complete " + level.name + " in " + Level.formatTime(time) + ", treasures " + this.treasuresFound + "/" + level.treasureCount + ", story " + this.storyFound + "/" + level.items.length);
		this.showResults(time, difficulty);
	}

	/** The level after this one: the next stage of its world, or the first of the next world. */
	final Level findNextLevel() {
		Level level = this.levelData;
		if (level.world < 1 || level.world > this.worlds.worldCount) {
			return null;
		}
		// World numbers start at 1 while the worlds array starts at 0, so worlds[level.world] is
		// the next world.
		if (level.row + 1 < this.worlds.worlds[level.world - 1].levels.size) {
			return this.worlds.getLevel(level.world, level.row + 1);
		}
		if (level.world < this.worlds.worldCount && this.worlds.worlds[level.world].levels.size > 0) {
			return this.worlds.getLevel(level.world + 1, 0);
		}
		return null;
	}

	private void showResults(long time, int difficulty) {
		this.resultDifficulty.setTint(GameSettings.getDifficultyColor(difficulty));
		this.resultDifficulty.setText("Passed on " + GameSettings.getDifficultyName(difficulty));
		this.resultTime.setText("Time " + Level.formatTime(time));
		this.resultTreasures.setText("Treasures " + this.treasuresFound + " / " + this.levelData.treasureCount);
		this.resultStory.setText("Story pieces " + this.storyFound + " / " + this.levelData.items.length);
		this.nextButton.setVisible(this.nextLevel != null);
		// Without a next level, Menu moves up into Next's row, and the panel below ends at 0.62
		// instead of 0.7.
		this.menuButton.setY(this.nextLevel != null ? this.menuRowY : this.nextRowY);
		this.resultsGroup.rebuild();
		this.fitPanel(0.13F, this.nextLevel != null ? 0.7F : 0.62F);
		this.resultsGroup.shown = true;
		this.state = RESULTS;
		if (this.waveEffect.mesh != null) {
			this.grey = true;
			this.waveEffect.setMode(WaveEffect.PHASE_IN, 0.4F);
		}
		FrameTimer.startDeadline();
	}

	/** The panel behind a menu's items, from top to bottom (shares of the screen height). */
	private void fitPanel(float top, float bottom) {
		int w = this.screenW;
		int h = this.screenH;
		// Quad y is the top edge counted from the bottom of the screen. For example, top 0.13 on a
		// 1000 px screen puts it at 870.
		this.backdrop.shape.setQuadRect(1, w * 0.1F, h * (1.0F - top), w * 0.8F, h * (bottom - top));
	}

	/**
	 * Leaves this level for another (next level, skip): GameScreen's event 8 builds its screen at
	 * once; the menu's stage label shows its stage, as when it is chosen in level select.
	 */
	private void playLevel(Level next) {
		if (this.state == LEAVING) {
			return;
		}
		this.state = LEAVING;
		// With leaveAlpha 0 nothing fades: isFinished() is true at once and render draws nothing
		// more.
		this.leaveAlpha = 0.0F;
		this.menuGroup.shown = false;
		this.resultsGroup.shown = false;
		this.releaseBurnSound();
		SoundEffectManager.pauseAllInstances();
		this.stageLabel.setTint(GameSettings.getTierColor(next.world));
		this.stageLabel.setText("" + next.stage);
		GameScreen screen = this.game.gameScreen;
		EventQueue events = screen.transitionManager;
		// The build event moves to the front of the queue and runs now (update with 0 s), ahead of
		// anything already queued.
		QueuedEvent build = events.scheduleImmediate(8, next);
		events.queue.removeValue(build, true);
		events.queue.insert(0, build);
		events.update(0.0F);
		// Event 8 has replaced this screen, so its meshes are freed here.
		if (screen.activeScreen != this) {
			this.dispose();
		}
	}

	/** A camera cut-scene starts: a touch hurries it. */
	final void showHint() {
		this.labels.hint.setVisible(true);
		this.labels.hint.startFade(0.3F, true);
	}

	/** A message of the script; kept while a camera cut-scene runs. */
	final void showMessage(String text) {
		if (text == null || text.length() == 0) {
			return;
		}
		// In a cut-scene the message stays (time 0) until fadeOutLabels; otherwise it fades after
		// 2.5 s.
		this.labels.show(text, this.camera.mode != 0 ? 0.0F : 2.5F);
	}

	// ---------------------------------------------------------------- drawing

	private void draw(float delta) {
		FrameBuffer buffer = RenderManager.frameBufferA;
		if (this.waveEffect.mesh != null && buffer != null) {
			// Drawn through WaveEffect's warp: magnet waves, and grey while paused or destroyed.
			buffer.begin();
			this.drawScene();
			buffer.end();
			this.waveEffect.waveEnabled = this.waveEffect.activeCount > 0;
			FrameTimer.disableBlend();
			// The scene goes grey while grey is set, and also while the warp phases in or out.
			this.waveEffect.render(buffer, delta, this.grey || this.waveEffect.mode != 0);
		} else {
			this.drawScene();
		}
		this.drawOverlay();
	}

	/** The world: grid, particles, actors and rings. */
	private void drawScene() {
		// Cleared to black each frame, because the grid need not cover the whole screen.
		Gdx.gl.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		TileCache cache = this.tileMap.viewport;
		cache.setViewport(this.camera.getX(), this.camera.getY());
		cache.draw(this.camera);
		// Order matters: grid, then particles, then actors, then rings on top.
		this.drawParticles();
		cache.drawActors(this.camera, RenderManager.gameBatch);
		this.drawRings();
	}

	/** ParticleSystem draws in cells through RenderManager.uiMatrix, set to the camera meanwhile. */
	private void drawParticles() {
		Matrix4 ui = RenderManager.uiMatrix;
		if (ui == null) {
			return;
		}
		// uiMatrix is shared, so it is saved here and restored after the particles are drawn.
		this.particleMatrix.set(ui);
		float left = this.camera.getX() - 3.0F;
		float top = this.camera.getY() - 3.0F;
		// Top and bottom are swapped so that y grows downwards, as in the grid.
		ui.setToOrtho(left, left + RenderManager.projectionScaleX, top + RenderManager.projectionScaleY, top, 0.0F, 1.0F);
		this.effects.render(0, FIRE_TYPES, 0, 0, false);
		this.effects.render(1, TRAIL_TYPES, 3, 0, false);
		ui.set(this.particleMatrix);
	}

	/** Magnet hints and impact rings of ParticleSystem2, as rings around their point. */
	private void drawRings() {
		RenderQueue ring = this.hints.mesh;
		if (ring == null || ring.mesh == null || this.hints.count == 0) {
			return;
		}
		ShaderProgram shader = ring.shader;
		FrameTimer.enableAdditiveBlend();
		shader.bind();
		for (int i = 0; i < this.hints.count; i++) {
			Particle2 particle = this.hints.particles[i];
			float progress;
			if (particle.type == 8) {
				// A ring without a lifetime is drawn at its end.
				progress = particle.maxAge > 0 ? particle.age / particle.maxAge : 1.0F;
				// Pulling fields draw their rings shrinking.
				if (particle.value < 0) {
					progress = 1.0F - progress;
				}
				// The alpha peaks at half way: 0.5 at progress 0.5, and 0 at 0 and 1.
				this.ringColor.set(0.45F, 0.7F, 1.0F, 0.5F * (1.0F - Math.abs(progress - 0.5F) * 2.0F));
			} else {
				// Impact rings grow from scale 0.2 to 1.5 and fade out over 5 age units.
				progress = particle.age / 5.0F;
				this.ringColor.set(1.0F, 1.0F, 1.0F, 0.6F * (1.0F - progress));
			}
			float scale = 0.2F + progress * 1.3F;
			this.ringMatrix.set(RenderManager.viewMatrix);
			this.ringMatrix.translate(this.camera.toScreenX(particle.posX), this.camera.toScreenY(particle.posY), 0.0F);
			this.ringMatrix.scale(scale, scale, 1.0F);
			shader.setUniformMatrix("u_Matrix", this.ringMatrix);
			shader.setUniformf("u_color", this.ringColor);
			ring.mesh.render(shader, GL20.GL_TRIANGLES);
		}
		Gdx.gl.glUseProgram(0);
		FrameTimer.disableBlend();
	}

	/** Camera dimming and highlights, hurt flash, HUD, texts, buttons and the pause menu. */
	private void drawOverlay() {
		TileCache cache = this.tileMap.viewport;
		// The camera's alpha runs 0 to 255 and is scaled to 0..1 here.
		float dark = Math.max(this.camera.brightness, this.camera.getAlpha() / 255.0F);
		if (this.state == DEAD) {
			// A destroyed ball darkens the screen to at most half, over one second.
			dark = Math.max(dark, Math.min(0.5F, this.deadTime * 0.5F));
		}
		if (dark > 0.003F && this.fader != null) {
			this.fader.color.set(0.0F, 0.0F, 0.0F, Math.min(1.0F, dark));
			this.fader.draw(this.screenH);
			if (this.camera.mode != 0) {
				cache.drawMarks(this.camera);
			}
		}
		if (this.hurtTime > 0.0F && this.overlayBatch != null) {
			this.hurtColor.set(1.0F, 1.0F, 1.0F, Math.min(1.0F, this.hurtTime * 1.6F));
			RenderManager.uiAtlas2.upload();
			FrameTimer.enableNormalBlend();
			this.overlayBatch.drawTinted(0.0F, 0.0F, this.hurtColor);
			FrameTimer.disableBlend();
		}
		this.drawHud();
		// The level's messages are hidden behind an open menu.
		Panel menu = this.shownMenu();
		if (menu == null) {
			this.hintGroup.render();
		}
		this.pauseButton.setVisible(this.state == RUNNING);
		boolean pads = !GameSettings.hideVirtualButtons && this.state == RUNNING;
		for (int i = 0; i < 4; i++) {
			this.padButtons[i].setVisible(pads);
		}
		if (pads) {
			ShaderProgram shader = this.padBatch.shader;
			shader.bind();
			boolean pressed = false;
			for (int k = 0; k < this.pointerPads.length; k++) {
				pressed |= this.pointerPads[k] >= 0;
			}
			// The pads brighten while any pointer holds one.
			this.padColor.a = pressed ? 0.3F : 0.15F;
			shader.setUniformf("u_color", this.padColor);
			FrameTimer.enableNormalBlend();
			this.padBatch.drawSimple(0.0F, 0.0F);
			FrameTimer.disableBlend();
		}
		this.buttonStage.render();
		if (menu != null) {
			ShaderProgram shader = this.backdrop.shape.shader;
			shader.bind();
			shader.setUniformf("u_color", this.backdrop.backgroundColor);
			FrameTimer.enableNormalBlend();
			this.backdrop.shape.drawSimple(0.0F, 0.0F);
			FrameTimer.disableBlend();
			menu.render();
		}
	}

	private void drawHud() {
		InventoryHud inventory = this.hud;
		if (!inventory.visible || inventory.itemSlots == null) {
			return;
		}
		FrameTimer.enableNormalBlend();
		RenderManager.uiAtlas2.upload();
		inventory.itemSlots.draw(0.0F, 0.0F);
		if (inventory.lockSlots != null) {
			UvRect uv = RenderManager.uiAtlas.getFirstRegion(74);
			// The health bar grows by a tenth of the HUD's boost: a boostScale of 1.5 draws it 5%
			// larger.
			float pulse = inventory.boostScale > 1.0F ? 1.0F + (inventory.boostScale - 1.0F) * 0.1F : 1.0F;
			float w = this.healthW * pulse;
			float h = this.healthH * pulse;
			BarRenderer.fillPercent(inventory.lockSlots, uv, (byte) 3, 0, -w / 2.0F, h, w, h, (int) this.health - 10);
			RenderManager.uiAtlas.upload();
			inventory.lockSlots.draw(this.healthX, this.healthY - h / 2.0F);
		}
		if (inventory.pending && inventory.label != null) {
			FlyAnimation flight = inventory.animator;
			SpriteBatch batch = inventory.sprite;
			batch.setProjectionMatrix(RenderManager.viewMatrix);
			batch.begin();
			batch.setColor(1.0F, 1.0F, 1.0F, 1.0F);
			inventory.label.setScale(flight.scale);
			inventory.label.setCenter(flight.posX, inventory.originY - flight.posY);
			inventory.label.draw(batch);
			batch.end();
		}
		FrameTimer.disableBlend();
	}

	/** The level drawn into a frame buffer (GameScreen: the first frame, for WaveEffect). */
	final void renderTo(FrameBuffer target) {
		if (target == null) {
			return;
		}
		target.begin();
		this.drawScene();
		target.end();
	}

	/** After event 9: the level stops and fades out over the menu. */
	final void fadeOutAll() {
		// The last frame of the level goes into frameBufferB, and render fades it out at 2.5 per
		// second, about 0.4 s.
		this.state = LEAVING;
		this.leaveAlpha = 1.0F;
		this.releaseBurnSound();
		this.labels.fadeOut();
		if (RenderManager.frameBufferB != null) {
			this.renderTo(RenderManager.frameBufferB);
		}
	}

	private void drawLeaving() {
		FrameBuffer buffer = RenderManager.frameBufferB;
		if (buffer == null) {
			return;
		}
		SpriteBatch batch = RenderManager.gameBatch;
		// The region over frameBufferB is made once; its texture stays the same.
		if (this.leaving == null) {
			// Frame buffer textures are upside down.
			this.leaving = new TextureRegion(buffer.getColorBufferTexture());
			this.leaving.flip(false, true);
		}
		TextureRegion region = this.leaving;
		batch.setProjectionMatrix(RenderManager.viewMatrix);
		FrameTimer.enableNormalBlend();
		batch.begin();
		batch.setColor(1.0F, 1.0F, 1.0F, this.leaveAlpha);
		batch.draw(region, 0.0F, 0.0F, this.screenW, this.screenH);
		batch.setColor(1.0F, 1.0F, 1.0F, 1.0F);
		batch.end();
		FrameTimer.disableBlend();
	}

	/** The camera's "dialogue" ended: its texts fade. */
	final void fadeOutLabels() {
		this.labels.fadeOut();
	}

	// ---------------------------------------------------------------- menus

	/** The menu on screen (pause, death or results), or null. */
	final Panel shownMenu() {
		// menuGroup counts only while paused or dead, and resultsGroup only in RESULTS. A stale
		// shown flag is ignored.
		if (this.menuGroup.shown && (this.state == PAUSED || this.state == DEAD)) {
			return this.menuGroup;
		}
		if (this.resultsGroup.shown && this.state == RESULTS) {
			return this.resultsGroup;
		}
		return null;
	}

	/**
	 * The pause menu (resume, restart, skip, exit) or the death menu (retry, rewind, skip, exit).
	 * Rewind is offered once a save point was reached and while rewinds are left; skip while the
	 * level is neither passed nor skipped and skips are left. The counters are crossed in the shop
	 * (ShopScreen.onEntry): rewind packs fill the one skipCount reads, skip packs the one
	 * rewindCount reads.
	 */
	private void openMenu(boolean dead) {
		this.menuTitle.setText(dead ? "Destroyed" : "Paused");
		this.resumeButton.setVisible(!dead);
		this.restartButton.setText(dead ? "Retry" : "Restart");
		int rewinds = ShopScreen.skipCount();
		int skips = ShopScreen.rewindCount();
		this.rewindButton.setVisible(dead && this.saves.dirty && rewinds > 0);
		if (this.rewindButton.isVisible()) {
			this.rewindButton.setText("Rewind (" + rewinds + ")");
		}
		this.skipButton.setVisible(this.levelData.result == 0 && skips > 0);
		if (this.skipButton.isVisible()) {
			this.skipButton.setText("Skip level (" + skips + ")");
		}
		// One row for the title and each shown button, centred on the screen.
		TextButton[] items = { this.resumeButton, this.restartButton, this.rewindButton, this.skipButton, this.exitButton };
		int shown = 0;
		for (int i = 0; i < items.length; i++) {
			if (items[i].isVisible()) {
				shown++;
			}
		}
		float step = 0.1F;
		// Title and rows are centred. With 4 shown buttons, top is 0.3: the title sits at 0.3 and
		// the buttons from 0.4 in steps of 0.1. The panel then runs from 0.23 to 0.75.
		float top = 0.5F - step * shown / 2.0F;
		StepCounter rows = new StepCounter(1, 50.0F, this.screenH * (top + step), 0.0F, this.screenH * step);
		this.menuTitle.setPosition(this.menuTitle.screenX, (int) (this.screenH * top));
		this.menuTitle.updatePosition();
		for (int i = 0; i < items.length; i++) {
			if (items[i].isVisible()) {
				items[i].setY(rows.advance(true));
			}
		}
		this.fitPanel(top - step * 0.7F, top + step * (shown + 0.5F));
		this.menuGroup.shown = true;
		// The death menu keeps DEAD, and its sounds were already stopped by die().
		if (!dead) {
			this.state = PAUSED;
			SoundEffectManager.pauseAllInstances();
		}
		// Fingers held at the moment the menu opens would otherwise keep a pad pressed after it
		// closes.
		for (int i = 0; i < this.pointerPads.length; i++) {
			this.pointerPads[i] = -1;
		}
		if (this.waveEffect.mesh != null) {
			this.grey = true;
			this.waveEffect.setMode(WaveEffect.PHASE_IN, 0.4F);
		}
	}

	private void closeMenu() {
		this.menuGroup.shown = false;
		// Only a pause returns to RUNNING. Leaving DEAD goes through rewind, restart, skip or
		// exit.
		if (this.state == PAUSED) {
			this.state = RUNNING;
			SoundEffectManager.resumeAllInstances();
		}
		if (this.grey) {
			this.grey = false;
			this.waveEffect.setMode(WaveEffect.PHASE_OUT, 0.3F);
		}
	}

	/** Back to the menu: GameScreen's showMainMenu and event 9 with this level. */
	final void exitToMenu() {
		if (this.state == LEAVING) {
			return;
		}
		this.menuGroup.shown = false;
		this.resultsGroup.shown = false;
		this.releaseBurnSound();
		SoundEffectManager.pauseAllInstances();
		GameScreen screen = this.game.gameScreen;
		// A next level in another world: the menu shows that world's list and carousel item.
		if (this.levelData.world != GameSettings.currentWorld && this.levelData.world >= 1 && this.levelData.world <= 4) {
			screen.switchScreen(this.levelData.world);
			this.worldCarousel.snapTo(this.levelData.world - 1);
		}
		screen.showMainMenu();
		EventQueue events = screen.transitionManager;
		QueuedEvent back = events.scheduleImmediate(9, this.levelData);
		// Event 9 runs before the menu's fade-in that showMainMenu queued.
		events.queue.removeValue(back, true);
		events.queue.insert(0, back);
		events.update(0.0F);
		// Event 8 disposed the level list with its touch handler; resetState makes a new one.
		if (screen.currentScreen != null) {
			screen.currentScreen.resetState();
		}
	}

	@Override
	public void onClick(UiComponent button) {
		if (button == this.pauseButton) {
			if (this.state == RUNNING) {
				this.openMenu(false);
			}
		} else if (button == this.resumeButton) {
			this.closeMenu();
		} else if (button == this.restartButton) {
			if (GameData.analytics != null) {
				GameData.analytics.levelRetried(this.levelData.world, this.levelData.stage, GameSettings.difficulty, (int) (GameData.levelTime / 1000L));
			}
			this.closeMenu();
			// The menu is closed first so the grey phases out over the restarted level.
			this.restartLevel();
		} else if (button == this.rewindButton) {
			this.rewind();
		} else if (button == this.skipButton) {
			this.skipLevel();
		} else if (button == this.exitButton) {
			// Leaving from the pause or death menu reports an unfinished level. The results' Menu
			// button does not.
			this.sendExit();
			this.exitToMenu();
		} else if (button == this.nextButton) {
			if (this.nextLevel != null) {
				if (GameData.analytics != null) {
					GameData.analytics.nextLevelStarted(this.nextLevel.world, this.nextLevel.stage);
				}
				this.playLevel(this.nextLevel);
			}
		} else if (button == this.menuButton) {
			this.exitToMenu();
		}
	}

	/** Analytics: the level is left unfinished. */
	private void sendExit() {
		if (GameData.analytics != null) {
			GameData.analytics.levelExited((int) (GameData.levelTime / 1000L), this.levelData.world, this.levelData.stage);
		}
	}

	/**
	 * The death menu's rewind: the level goes back to the state EntityRenderer saved at the last
	 * save point (cells, creatures, projectiles, rules, timers, the level clock, held keys, health
	 * and the pending story pieces), and one rewind is used. The rewind packs fill the counter that
	 * skipCount reads and consumeSkip takes from; consume does not check, so the count is checked
	 * first.
	 */
	final void rewind() {
		EntityRenderer snapshot = this.saves;
		if (!snapshot.dirty || ShopScreen.skipCount() <= 0) {
			return;
		}
		ShopScreen.consumeSkip();
		if (GameData.analytics != null) {
			GameData.analytics.levelRewound(this.levelData.world, this.levelData.stage, GameSettings.difficulty, (int) snapshot.originX, (int) snapshot.originY, ShopScreen.skipCount());
		}
		this.releaseBurnSound();
		for (int i = 0; i < snapshot.frames.length; i++) {
			if (snapshot.frames[i] != null && snapshot.frameCopy[i] != null) {
				snapshot.frameCopy[i].combineWith(snapshot.frames[i]);
			}
		}
		snapshot.posACopy.applyTo(snapshot.posA);
		snapshot.posBCopy.applyTo(snapshot.posB);
		snapshot.posCCopy.copyTo(snapshot.posC);
		snapshot.posDCopy.copyTo(snapshot.posD);
		snapshot.posECopy.copyTo(snapshot.posE);
		for (int i = 0; i < snapshot.clips.length; i++) {
			snapshot.clipCopy[i].copyTo(snapshot.clips[i]);
		}
		for (int i = 0; i < snapshot.effects.length; i++) {
			snapshot.effectCopy[i].copyTo(snapshot.effects[i]);
		}
		GameData.levelTime = snapshot.timeStamp;
		for (int i = 0; i < snapshot.times.length && i < GameData.timestamps.length; i++) {
			GameData.timestamps[i] = snapshot.times[i];
		}
		SaveData data = this.game.saveData;
		if (data != null) {
			// version holds the pending count at the save point. The entries kept in pendingTimes
			// and pendingFlags go back into pendingIds and pendingValues.
			data.pendingCount = data.version;
			for (int i = 0; i < data.pendingCount; i++) {
				data.pendingIds[i] = data.pendingTimes[i];
				data.pendingValues[i] = data.pendingFlags[i];
			}
		}
		LevelMap map = this.tileMap;
		map.popTriggers(map.pendingCount);
		map.fx.state = 0;
		map.resetSpriteHighlights();
		map.reattach();

		// Treasures and story pieces still in the grid are not found.
		int mask = (1 << map.treasureTotal) - 1;
		boolean[] storyLeft = new boolean[map.storyTotal];
		for (int i = 0; i < map.tiles.length; i++) {
			CopyableState cell = map.tiles[i];
			if (cell.type == LevelMap.TREASURE) {
				mask &= ~(1 << cell.power);
			} else if (cell.type == LevelMap.STORY && cell.power < storyLeft.length) {
				storyLeft[cell.power] = true;
			}
		}
		this.treasureMask = mask;
		this.treasuresFound = Integer.bitCount(mask);
		InventoryHud inventory = this.hud;
		inventory.pending = false;
		inventory.setActiveCount(this.treasuresFound);
		// The keys held at the save point: snapshot.flags is their count, snapshot.bones their
		// ids.
		inventory.itemCount = snapshot.flags;
		for (int i = 0; i < 3; i++) {
			inventory.itemIds[i] = snapshot.bones[i];
		}
		inventory.reset();
		this.storyFound = 0;
		for (int i = 0; i < storyLeft.length; i++) {
			if (!storyLeft[i]) {
				this.storyFound++;
				if (i < this.levelData.items.length && i < inventory.lockCount) {
					inventory.setSlotOffset(inventory.slotCursor, i % 3);
				}
			}
		}
		inventory.refreshSlots();
		inventory.refreshItems();
		inventory.refreshLocks();

		this.resetPlayer();
		Enemy p = this.player;
		p.drawX = snapshot.originX;
		p.drawY = snapshot.originY;
		this.currentCell = this.playerCellIndex();
		// The health saved at the save point.
		this.health = snapshot.zIndex;
		this.healthPoints = snapshot.zIndex;
		this.camera.mode = 0;
		this.camera.brightness = 0.0F;
		this.camera.alpha = map.light;
		this.camera.centerOn(p.drawX, p.drawY);
		this.labels.fadeOut();
		// Set before closeMenu, which only turns PAUSED into RUNNING.
		this.state = RUNNING;
		this.closeMenu();
		SoundEffectManager.playAt(this.camera, 45, p.drawX, p.drawY);
		Gdx.app.log("LevelScreen", "rewound to the save point at " + p.drawX + "," + p.drawY + ", rewinds left " + ShopScreen.skipCount());
	}

	/**
	 * Skip: the level is marked skipped (result -1, saved as 255) and one skip is used; level
	 * select then shows "Skipped" with the next level unlocked, and the next level starts (the
	 * menu after the final level). The skip packs fill the counter that rewindCount reads and
	 * consumeRewind takes from.
	 */
	final void skipLevel() {
		Level level = this.levelData;
		// Skipping is for levels neither passed nor skipped, and only while skips are left.
		if (level.result != 0 || ShopScreen.rewindCount() <= 0) {
			return;
		}
		ShopScreen.consumeRewind();
		level.result = -1;
		this.worlds.saveLevel(level);
		if (GameData.analytics != null) {
			GameData.analytics.levelSkipped(ShopScreen.rewindCount(), level.levelNumber);
		}
		Gdx.app.log("LevelScreen", "skipped " + level + ", skips left " + ShopScreen.rewindCount());
		// After the final level, or with no level to follow, the skip goes back to the menu.
		Level next = level.isFinalLevel() ? null : this.findNextLevel();
		if (next != null) {
			this.playLevel(next);
		} else {
			this.exitToMenu();
		}
	}

	@Override
	public void onValueChanged(UiComponent slider, int value, boolean isDragging) {
	}

	// ---------------------------------------------------------------- input

	private int padAt(int x, int y) {
		for (int i = 0; i < 4; i++) {
			float left = this.padRects[i * 4];
			float top = this.padRects[i * 4 + 1];
			float size = this.padRects[i * 4 + 2];
			// A little slack around each button.
			float slack = size * 0.15F;
			// The slack is 15% of the button's size on each side: about 16 px for a 108 px button.
			if (x >= left - slack && x < left + size + slack && y >= top - slack && y < top + size + slack) {
				return i;
			}
		}
		return -1;
	}

	/** Touches in screen pixels, top-left origin, as an InputProcessor receives them. */
	public final boolean touchDown(int screenX, int screenY, int pointer) {
		if (!this.inputReady || this.state == LEAVING) {
			return true;
		}
		Panel menu = this.shownMenu();
		if (menu != null) {
			menu.onTouchDown(screenX, screenY);
			return true;
		}
		if (this.state != RUNNING) {
			return true;
		}
		if (this.buttonStage.onTouchDown(screenX, screenY)) {
			return true;
		}
		if (this.camera.mode != 0) {
			// A touch hurries the cut-scene.
			this.camera.setInput(this.camera.getX() + screenX / (float) RenderManager.getCellWidth(), this.camera.getY() + screenY / (float) RenderManager.getCellHeight());
			this.camera.hurryCutscene();
			return true;
		}
		if (!GameSettings.hideVirtualButtons && pointer >= 0 && pointer < this.pointerPads.length) {
			// A touch outside every pad stores -1, so only the pointer's own slot changes.
			this.pointerPads[pointer] = this.padAt(screenX, screenY);
		}
		return true;
	}

	public final boolean touchDragged(int screenX, int screenY, int pointer) {
		if (!this.inputReady || this.state == LEAVING) {
			return true;
		}
		Panel menu = this.shownMenu();
		if (menu != null) {
			menu.onTouchDragged(screenX, screenY);
			return true;
		}
		this.buttonStage.onTouchDragged(screenX, screenY);
		// Only a finger that started on a pad follows the drags. Sliding onto another pad switches
		// to it, and sliding off releases it for good.
		if (this.state == RUNNING && !GameSettings.hideVirtualButtons && pointer >= 0 && pointer < this.pointerPads.length && this.pointerPads[pointer] != -1) {
			this.pointerPads[pointer] = this.padAt(screenX, screenY);
		}
		return true;
	}

	public final boolean touchUp(int screenX, int screenY, int pointer) {
		// Cleared before any other check, so a finger lifted while input is blocked never leaves a
		// pad held.
		if (pointer >= 0 && pointer < this.pointerPads.length) {
			this.pointerPads[pointer] = -1;
		}
		if (!this.inputReady || this.state == LEAVING) {
			return true;
		}
		Panel menu = this.shownMenu();
		if (menu != null) {
			menu.onTouchUp(screenX, screenY);
			return true;
		}
		this.buttonStage.onTouchUp(screenX, screenY);
		return true;
	}

	/** Keys: BACK (or ESCAPE) opens the pause menu or closes it; on the death or results menu, back to the menu. */
	public final boolean keyDown(int keycode) {
		if (keycode != Input.Keys.BACK && keycode != Input.Keys.ESCAPE) {
			return false;
		}
		if (this.state == RUNNING) {
			this.openMenu(false);
		} else if (this.state == PAUSED) {
			this.closeMenu();
		} else if (this.state == DEAD && this.menuGroup.isVisibleMenu()) {
			this.sendExit();
			this.exitToMenu();
		} else if (this.state == RESULTS) {
			this.exitToMenu();
		}
		return true;
	}

	/** The application is paused: open the pause menu, stop looping sounds. */
	public final void pause() {
		if (this.state == RUNNING) {
			this.openMenu(false);
		}
	}

	/** The application is resumed; the pause menu stays until the player closes it. */
	public final void resume() {
		this.tileMap.viewport.invalidate();
		FrameTimer.startDeadline();
	}

	/** Frees the level's meshes. */
	public final void dispose() {
		this.releaseBurnSound();
		if (this.tileMap.viewport != null) {
			this.tileMap.viewport.dispose();
		}
		this.padBatch.dispose();
		this.buttonStage.disposeChildren();
		this.menuGroup.disposeChildren();
		this.resultsGroup.disposeChildren();
		if (this.hud.itemSlots != null) {
			this.hud.itemSlots.dispose();
			this.hud.itemSlots = null;
		}
		if (this.hud.lockSlots != null) {
			this.hud.lockSlots.dispose();
			this.hud.lockSlots = null;
		}
		if (this.overlayBatch != null) {
			this.overlayBatch.dispose();
			this.overlayBatch = null;
		}
	}
}
