package fi.selverel.AlienExplorer;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.utils.Array;

/**
 * The libGDX application: builds everything in create(), shows the intro images, then runs the
 * menu (GameScreen and Scene) or the level screen each frame. It is also the first input
 * processor: raw touches and the back key go to the menu or the level.
 */
public final class AlienExplorerGame implements ApplicationListener, InputProcessor, LoadCallback {

	/** Intro images shown before the menu, each if its file exists (".png" or ".etc1"). */
	private static final String[] INTRO_IMAGES = { "intro/studio", "intro/libgdx" };

	/** Atlases never grow past this, even on GPUs that take larger textures. */
	private static final int TEXTURE_SIZE_LIMIT = 2048;

	private final MessagePool messagePool;

	private GameContext game = null;

	private GameScreen gameScreen = null;

	private Scene scene = null;

	private MusicPlayer music = null;

	/** The intro images still to show, or null once they are done. */
	private LoadQueue intro = null;

	/** The first frame after create() or resume() does not count the time spent before it. */
	private boolean skipFrameTime = true;

	public AlienExplorerGame(AnalyticsTracker analytics, AdsHandler adsHandler, AndroidLauncher launcher, GamesClient gamesClient, MessagePool messagePool) {
		// The service slots are read by AchievementManager, MenuPanel and SettingsScreen as they
		// are built, so they are set before anything else.
		GameData.analytics = analytics;
		GameData.gamesClient = gamesClient;
		GameData.platform = launcher;
		GameData.adHandler = adsHandler;
		this.messagePool = messagePool;
	}

	@Override
	public final void create() {
		// Defaults go in first so that Prefs.load overwrites only the values it has stored.
		GameSettings.resetDefaults();
		Prefs.load();
		Prefs.loaded = true;
		FrameTimer.init();
		GameData.reset();
		// A GPU that reports no size (0 or less) falls back to GameSettings.textureHeight; one
		// that reports 4096 is capped to 2048.
		int maxTextureSize = FrameTimer.maxTextureSize();
		if (maxTextureSize <= 0) {
			maxTextureSize = GameSettings.textureHeight;
		} else if (maxTextureSize > TEXTURE_SIZE_LIMIT) {
			maxTextureSize = TEXTURE_SIZE_LIMIT;
		}
		GameConstants.maxTextureSize = maxTextureSize;
		GameConstants.labelColor = GameSettings.highlightColor;

		// Without this, Android handles the back key itself and keyDown never sees it.
		Gdx.input.setCatchBackKey(true);
		// This game is the multiplexer's first processor, so it sees each event before any
		// processor added to RenderManager.inputs later.
		RenderManager.inputs = new InputMultiplexer(this);
		Gdx.input.setInputProcessor(RenderManager.inputs);
		RenderManager.timers = new ItemPool();

		RenderManager.loadFrameGroups();
		// The screen size is set before the fonts, because getFontSize scales with the screen
		// width.
		RenderManager.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		createFonts();
		RenderManager.loadShaders();
		RenderManager.loadAllAtlases();
		RenderManager.beginFrame();
		RenderManager.updateUiAtlases();
		GameData.updateScale();
		RenderManager.createCalibrationOverlay();

		new SoundEffectManager();
		SoundEffectManager.start();
		this.music = new MusicPlayer();
		this.music.ensureThread();
		this.music.selectGroup(0);
		if (GameSettings.musicOn) {
			this.music.requestPlay();
		}

		createProducts();
		ShopScreen.loadSettings();

		GameContext ctx = new GameContext();
		ctx.music = this.music;
		ctx.saveData = new SaveData();
		ctx.achievements = new AchievementManager();
		ctx.particles = new ParticleSystem();
		this.game = ctx;
		// Sets ctx.gameScreen, ctx.worlds, ctx.scene and, through the shop, ctx.purchases.
		this.gameScreen = new GameScreen(ctx);
		// GameScreen's constructor fills ctx.scene, so it can only be read here, after
		// construction.
		this.scene = ctx.scene;

		int world = GameSettings.currentWorld;
		// A stored world outside 1..4 falls back to 1. The carousels take zero-based indexes, so
		// world 3 is carousel item 2.
		if (world < 1 || world > 4) {
			world = 1;
		}
		this.gameScreen.switchScreen(world);
		this.gameScreen.worldCarousel.snapTo(world - 1);
		this.gameScreen.difficultyCarousel.snapTo(GameSettings.difficulty - 1);
		this.gameScreen.prepareTransition(false, false, false);

		// Null when neither intro image exists, which sends render straight to the menu.
		this.intro = createIntro();

		GameData.showBanner();
		// From here on, a frame is drawn only when one is requested. Input, messages and
		// animations call FrameTimer.startDeadline, and render keeps requesting frames while that
		// deadline runs.
		Gdx.graphics.setContinuousRendering(false);
		FrameTimer.startDeadline();
	}

	/**
	 * libGDX's bundled font for every text style, scaled from getFontSize() (13 px on a
	 * 400-pixel-wide screen) and filtered linearly so the scaled glyphs stay smooth.
	 */
	private static void createFonts() {
		float size = RenderManager.getFontSize();
		RenderManager.fontTiny = newFont(size * 0.8f);
		// A shop description starts half its line below the title (fontTiny) top, so this line
		// must be taller than twice the title's capitals.
		RenderManager.fontScore = newFont(size * 1.05f);
		RenderManager.fontSmall = newFont(size * 1.2f);
		RenderManager.fontDefault = newFont(size * 1.2f);
		RenderManager.fontLabel = newFont(size * 1.2f);
		RenderManager.fontMedium = newFont(size * 1.4f);
		// The settings labels' tops stand 6 % of the screen height above their sliders' centres:
		// on 480x800 that leaves 12 px above the slider for capitals and descenders (14 px of the
		// bundled font at scale 1). The calibrate button uses it too.
		RenderManager.fontLarge = newFont(size * 0.85f);
		RenderManager.fontHuge = newFont(size * 2.0f);
		RenderManager.fontTitle = newFont(size * 2.5f);
	}

	/**
	 * Example: getFontSize 13 and factor 1.2 give 15.6 px, which is a scale of 1.04.
	 */
	private static BitmapFont newFont(float size) {
		BitmapFont font = new BitmapFont();
		// The bundled font is 15 px.
		font.getData().setScale(size / 15.0f);
		font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		return font;
	}

	/**
	 * The twelve shop products. Consumable packs carry their quantity; the owned items and the
	 * two counters keep a TamperProofCounter stored under a plain key.
	 */
	private static void createProducts() {
		Array list = new Array();
		PurchaseManager.productList = list;
		PurchaseManager.skip3Product = new AssetEntry(list, "skip_3", 3);
		PurchaseManager.skip10Product = new AssetEntry(list, "skip_10", 10);
		PurchaseManager.skip20Product = new AssetEntry(list, "skip_20", 20);
		PurchaseManager.rewind50Product = new AssetEntry(list, "rewind_50", 50);
		PurchaseManager.rewind130Product = new AssetEntry(list, "rewind_130", 130);
		PurchaseManager.rewind300Product = new AssetEntry(list, "rewind_300", 300);
		// Skip packs add to G, rewind packs to H (ShopScreen.onEntry).
		PurchaseManager.extraProductG = new AssetEntry(true, list, "skip_count", "skip_count", 0);
		PurchaseManager.extraProductH = new AssetEntry(true, list, "rewind_count", "rewind_count", 0);
		PurchaseManager.armorPlatingProduct = new AssetEntry(true, list, "armor_plating", "armor_plating", 0);
		PurchaseManager.discProduct = new AssetEntry(true, list, "disc", "disc", 0);
		PurchaseManager.revealStoryProduct = new AssetEntry(true, list, "reveal_story", "reveal_story", 0);
		PurchaseManager.removeAdsProduct = new AssetEntry(true, list, "remove_ads", "remove_ads", 0);
	}

	private LoadQueue createIntro() {
		LoadQueue queue = new LoadQueue(RenderManager.getScreenWidth(), RenderManager.getScreenHeight());
		for (int i = 0; i < INTRO_IMAGES.length; i++) {
			String name = INTRO_IMAGES[i];
			if (Util.getFileHandle(name + ".png").exists() || Util.getFileHandle(name + ".etc1").exists()) {
				queue.enqueue(i, this, name, 0, 0);
			}
		}
		// With no intro image the batch is disposed here, because dispose() only frees it while
		// intro is non-null.
		queue.queued = queue.requests.size;
		if (queue.queued == 0) {
			queue.batch.dispose();
			return null;
		}
		return queue;
	}

	/**
	 * Draws the current intro image, fitted and centred, fading in over its first fifth and out
	 * over its last.
	 */
	private void drawIntro(float delta) {
		LoadQueue queue = this.intro;
		// Each image is loaded on its first frame and freed when its time ends, so at most one
		// intro texture is held at a time.
		LoadRequest request = (LoadRequest) queue.requests.get(queue.loaded);
		if (!request.loaded) {
			request.load();
			request.width = request.texture.getWidth();
			request.height = request.texture.getHeight();
			request.draw(queue.sprite, queue.width, queue.height);
			queue.elapsed = 0.0f;
		}
		// Example: 0.2 s into a 1000 ms image gives progress 0.2 and alpha 1. At 0.1 s, alpha is
		// 0.5. The image is fully opaque from 0.2 to 0.8.
		float progress = queue.elapsed * 1000.0f / request.durationMs;
		float alpha = Math.min(1.0f, Math.min(progress, 1.0f - progress) * 5.0f);
		queue.sprite.setAlpha(Math.max(0.0f, alpha));
		queue.batch.setProjectionMatrix(queue.projection);
		queue.batch.begin();
		queue.sprite.draw(queue.batch);
		queue.batch.end();
		queue.elapsed += delta;
		if (queue.elapsed * 1000.0f >= request.durationMs) {
			request.texture.dispose();
			request.texture = null;
			queue.loaded++;
			// The callback is this game (createIntro), so reporting 0 after the last image clears
			// intro before another frame would index past the list.
			request.callback.onProgress(queue.requests.size - queue.loaded);
		}
		FrameTimer.startDeadline();
	}

	/** The intro reports the images left; with none left the menu takes over. */
	@Override
	public final void onProgress(int activeLoads) {
		if (activeLoads <= 0 && this.intro != null) {
			this.intro.batch.dispose();
			this.intro = null;
			FrameTimer.startDeadline();
		}
	}

	@Override
	public final void resize(int width, int height) {
		// Atlases, UI scale and layout are rebuilt only when RenderManager.resize returns true.
		if (RenderManager.resize(width, height)) {
			RenderManager.loadAllAtlases();
			RenderManager.beginFrame();
			RenderManager.updateUiAtlases();
			GameData.updateScale();
			if (this.scene != null) {
				this.scene.layoutChildren(width, height);
			}
		}
		FrameTimer.startDeadline();
	}

	@Override
	public final void render() {
		float delta = Gdx.graphics.getDeltaTime();
		// After create() or resume() the first delta would include the time spent loading or
		// paused, so it counts as 0.
		if (this.skipFrameTime) {
			delta = 0.0f;
			this.skipFrameTime = false;
		}
		FrameTimer.update(delta);
		FrameTimer.updateSmoothing(delta);
		// The fraction of a millisecond is dropped every frame: a delta of 0.0166 s adds 16 ms.
		GameData.frameTime += (long) (delta * 1000.0f);
		// Messages are handled before drawing, so a sign-in change shows in the same frame.
		this.handleMessages();
		runTimers(delta);

		Gdx.gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		if (this.intro != null) {
			this.drawIntro(delta);
		} else {
			GameScreen screen = this.gameScreen;
			screen.transitionManager.update(delta);
			if (screen.activeScreen != null) {
				screen.activeScreen.render(delta);
			} else {
				// menuFade covers the menu while a level fades out (events 10 of showMainMenu).
				if (screen.menuFade < 1.0f) {
					screen.updateEffects(delta, false);
					this.scene.update();
					// The menu animates with the smoothed delta, not this frame's raw one.
					this.scene.draw(FrameTimer.averageDelta());
				}
				// A level that is fading out is drawn over the menu until it reports finished, and
				// it is disposed only then.
				LevelScreen leaving = screen.pendingScreen;
				if (leaving != null) {
					leaving.render(delta);
					if (leaving.isFinished()) {
						leaving.dispose();
						screen.pendingScreen = null;
					}
				}
			}
		}
		// The popup is drawn after everything else, so it stays on top of the intro, the menu and
		// levels.
		this.game.achievements.renderPopup();

		// Settings changed: saved once the finger is up.
		if (GameSettings.settingsChanged && !Gdx.input.isTouched()) {
			// Saving waits until no finger is down, so dragging a slider does not write
			// preferences every frame.
			Prefs.save();
			GameSettings.settingsChanged = false;
		}
		if (FrameTimer.isDeadlineActive()) {
			Gdx.graphics.requestRendering();
		}
	}

	/** Play Games state from the Android side: 1 signed in, 2 sign-in failed, 3 signed out. */
	private void handleMessages() {
		// The queue is drained completely each frame. Types other than 1, 2 and 3 are dropped but
		// still request a frame.
		Message message = this.messagePool.obtain();
		while (message != null) {
			if (message.type == 1) {
				GameData.gamesSignedIn = true;
				Prefs.putBoolean("gpsautoconnect", true);
				this.showSignIn(78);
			} else if (message.type == 2 || message.type == 3) {
				GameData.gamesSignedIn = false;
				this.showSignIn(76);
			}
			FrameTimer.startDeadline();
			message = this.messagePool.obtain();
		}
	}

	/** Toolbar achievements button and the settings' Play Games button (76 sign in, 78 out). */
	private void showSignIn(int icon) {
		Scene menu = this.scene;
		if (menu != null) {
			menu.menuPanel.updatePlayGamesButton();
			TextButton button = menu.settingsScreen.gpsButton;
			if (button != null) {
				button.setIconIndex(icon);
				button.setBright(true);
			}
		}
	}

	/** The delayed callbacks of RenderManager.scene. */
	private static void runTimers(float delta) {
		ItemPool pool = RenderManager.timers;
		// The loop walks backwards, so removeIndex never skips an item. Timers a callback adds go
		// to the end and are not visited until the next frame.
		for (int i = pool.active.size - 1; i >= 0; i--) {
			PooledItem item = (PooledItem) pool.active.get(i);
			item.time -= delta;
			if (item.time <= 0.0f) {
				// The item goes back to the free list before its callback runs, so the callback
				// can start a new timer with it.
				pool.active.removeIndex(i);
				pool.free.add(item);
				item.callback.accept(item.count);
			}
		}
	}

	@Override
	public final void pause() {
		// A gameScreen of null means create() did not finish, so there is nothing to save or stop.
		if (this.gameScreen == null) {
			return;
		}
		// The settings are written at once here, instead of waiting for the finger to lift as
		// render does.
		Prefs.save();
		GameSettings.settingsChanged = false;
		this.game.achievements.saveIfChanged();
		if (this.gameScreen.activeScreen != null) {
			this.gameScreen.activeScreen.pause();
		}
		this.music.requestSilence();
		this.music.stop();
		SoundEffectManager.pauseAllInstances();
		SoundEffectManager.stop(true);
		// The GL context may be lost: game atlases upload again when next needed.
		RenderManager.clearAtlasFlags();
	}

	@Override
	public final void resume() {
		if (this.gameScreen == null) {
			return;
		}
		// The time spent paused is not a frame.
		this.skipFrameTime = true;
		// Only a running level needs its atlases uploaded again; the menu's UI atlases were
		// refreshed just above.
		FrameTimer.pause();
		FrameTimer.reset();
		RenderManager.updateUiAtlases();
		if (this.gameScreen.activeScreen != null) {
			RenderManager.flushAtlases();
			this.gameScreen.activeScreen.resume();
		}
		SoundEffectManager.start();
		SoundEffectManager.resumeAllInstances();
		this.music.ensureThread();
		if (GameSettings.musicOn) {
			this.music.requestPlay();
		}
		FrameTimer.startDeadline();
	}

	@Override
	public final void dispose() {
		if (this.gameScreen == null) {
			return;
		}
		// Music and sounds stop before the screens and textures they use are freed.
		this.music.stop();
		SoundEffectManager.releaseAllInstances();
		SoundEffectManager.stop(true);
		GameScreen screen = this.gameScreen;
		if (screen.activeScreen != null) {
			screen.activeScreen.dispose();
		}
		if (screen.pendingScreen != null) {
			screen.pendingScreen.dispose();
		}
		screen.screenOne.disposeMeshes();
		screen.screenTwo.disposeMeshes();
		screen.screenThree.disposeMeshes();
		screen.screenFour.disposeMeshes();
		if (this.intro != null) {
			this.intro.batch.dispose();
		}
		ParticleSystem particles = this.game.particles;
		for (int i = 0; i < particles.textures.length; i++) {
			if (particles.textures[i] != null) {
				particles.textures[i].dispose();
			}
		}
		particles.mesh.dispose();
		RenderManager.uiAtlas.disposeData();
		RenderManager.uiAtlas2.disposeData();
		for (int i = 0; i < RenderManager.gameAtlases.length; i++) {
			if (RenderManager.gameAtlases[i] != null) {
				RenderManager.gameAtlases[i].disposeData();
			}
		}
		RenderManager.frameBufferA.dispose();
		RenderManager.frameBufferB.dispose();
		RenderManager.gameBatch.dispose();
		RenderManager.uiBatch.dispose();
		RenderManager.calibrateBatch.dispose();
		RenderManager.warpBatch.dispose();
		RenderManager.fontTiny.dispose();
		RenderManager.fontScore.dispose();
		RenderManager.fontSmall.dispose();
		RenderManager.fontDefault.dispose();
		RenderManager.fontLabel.dispose();
		RenderManager.fontMedium.dispose();
		RenderManager.fontLarge.dispose();
		RenderManager.fontHuge.dispose();
		RenderManager.fontTitle.dispose();
	}

	@Override
	public final boolean touchDown(int screenX, int screenY, int pointer, int button) {
		FrameTimer.startDeadline();
		// While the intro runs, touches are consumed without effect.
		if (this.intro != null) {
			return true;
		}
		if (this.gameScreen.activeScreen != null) {
			return this.gameScreen.activeScreen.touchDown(screenX, screenY, pointer);
		}
		// The menus follow one finger.
		if (pointer != 0) {
			return true;
		}
		return this.scene.touchDown(screenX, screenY);
	}

	@Override
	public final boolean touchDragged(int screenX, int screenY, int pointer) {
		FrameTimer.startDeadline();
		if (this.intro != null) {
			return true;
		}
		if (this.gameScreen.activeScreen != null) {
			return this.gameScreen.activeScreen.touchDragged(screenX, screenY, pointer);
		}
		// Extra fingers are consumed, so they reach no processor after this one.
		if (pointer != 0) {
			return true;
		}
		return this.scene.touchDragged(screenX, screenY);
	}

	@Override
	public final boolean touchUp(int screenX, int screenY, int pointer, int button) {
		FrameTimer.startDeadline();
		if (this.intro != null) {
			return true;
		}
		if (this.gameScreen.activeScreen != null) {
			return this.gameScreen.activeScreen.touchUp(screenX, screenY, pointer);
		}
		if (pointer != 0) {
			return true;
		}
		return this.scene.touchUp(screenX, screenY);
	}

	/** Back (or Escape): the level's pause menu, closing a menu screen, or leaving the game. */
	@Override
	public final boolean keyDown(int keycode) {
		if (keycode != Input.Keys.BACK && keycode != Input.Keys.ESCAPE) {
			return false;
		}
		FrameTimer.startDeadline();
		if (this.intro != null) {
			return true;
		}
		if (this.gameScreen.activeScreen != null) {
			return this.gameScreen.activeScreen.keyDown(keycode);
		}
		// Back with nothing left to close in the menu quits the app.
		if (!this.scene.back()) {
			Gdx.app.exit();
		}
		return true;
	}

	@Override
	public final boolean keyUp(int keycode) {
		return false;
	}

	@Override
	public final boolean keyTyped(char character) {
		return false;
	}

	@Override
	public final boolean mouseMoved(int screenX, int screenY) {
		return false;
	}

	@Override
	public final boolean scrolled(float amountX, float amountY) {
		return false;
	}
}
