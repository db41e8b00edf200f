package fi.selverel.AlienExplorer;

/**
 * Main-menu manager. It builds the menu side of GameScreen (world backgrounds, the world and
 * difficulty carousels, the stage label and the four level lists), owns MenuPanel and the five
 * screens its buttons open, slides between them, routes touches to the one shown and starts a
 * level when one is chosen in the list.
 */
public final class Scene {

	/**
	 * One screen drawn as a piece: a RenderGroup for the slides, and a UiElement for MenuPanel.
	 */
	static final class Layer extends RenderGroup implements UiElement {
		final UiElement element;

		Layer(UiElement element) {
			// Starts dirty, but ScreenTransition.start sets the flag anyway.
			super(true);
			this.element = element;
		}

		@Override
		public final void render() {
			this.element.render();
		}

		@Override
		public final void setTransition(Tween trans) {
			this.element.setTransition(trans);
		}
	}

	/**
	 * Drives the achievements list while it is shown: start/stop its scroll motion, and
	 * enable/disable its gesture input (the list registers its own GestureDetector with
	 * RenderManager.inputs in resetState() and removes it in dispose()).
	 */
	static final class ListControl {
		final ResultsPanel list;
		private boolean running = false;
		private boolean enabled = false;

		ListControl(ResultsPanel list) {
			this.list = list;
		}

		/** Refreshes the rows, lays them out (locked first) and starts the scroll motion. */
		final void start() {
			// resetState() also registers the list's GestureDetector, so input is on from here.
			this.list.resetState();
			this.running = true;
		}

		final void stop() {
			this.running = false;
		}

		final void setEnabled(boolean enabled) {
			this.enabled = enabled;
			if (!enabled) {
				// dispose() takes the list's GestureDetector out of RenderManager.inputs.
				this.list.dispose();
			}
		}

		/** Refreshes the rows after a full fade; input stays off unless the list is shown. */
		final void reset() {
			this.list.resetState();
			// resetState() has just registered the detector again, so a list that is not shown
			// must drop it at once.
			if (!this.enabled) {
				this.list.dispose();
			}
		}

		final void update() {
			// The motion runs only between start() and stop().
			if (this.running) {
				this.list.updateMotion();
			}
		}
	}

	/** The owning GameScreen. */
	GameScreen gameScreen;

	/** The game context. */
	GameContext game;

	MenuPanel menuPanel;

	/** The screen shown, or null on the main menu. */
	Layer activeScreen = null;

	/** The screen sliding out after back. */
	Layer overlayScreen = null;

	/** Achievements list (ResultsPanel). */
	Layer achievementsLayer;

	/** Story (StoryCarousel). */
	Layer storyLayer;

	/** Shop (ShopScreen). */
	Layer shopLayer;

	/** Credits (CreditsScreen). */
	Layer creditsLayer;

	/** Settings (SettingsScreen). */
	Layer settingsLayer;

	/** The container that receives the touches of the screen shown, or null. */
	UiContainer overlayLayer = null;

	/** Slides the screens in and out; null would switch them at once. */
	ScreenTransition slideTransition;

	StoryCarousel storyCarousel;

	ShopScreen shopScreen;

	CreditsScreen creditsScreen;

	SettingsScreen settingsScreen;

	ResultsPanel resultsList;

	ListControl achievementsControl;

	/**
	 * Set to the same object as achievementsControl.
	 */
	ListControl touchHandler;

	/** Carousels and stage label of the main menu. */
	UiContainer playWorld;

	/** The level list that took the current touch, if it went to one. */
	private LevelSelectScreen touchedList = null;

	public Scene(GameScreen screen, GameContext game) {
		this.gameScreen = screen;
		this.game = game;
		int width = RenderManager.getScreenWidth();
		int height = RenderManager.getScreenHeight();
		int topBar = RenderManager.getTopBarHeight();
		int padding = RenderManager.scaleYInt(4);
		TileAtlas atlas = RenderManager.uiAtlas;

		// World backgrounds: A is the world shown, B the one sliding in.
		screen.transitionA = new TiledBackground(width, height, BlockRegistry.clampedWidth(), BlockRegistry.clampedHeight(), atlas);
		screen.transitionB = new TiledBackground(width, height, BlockRegistry.clampedWidth(), BlockRegistry.clampedHeight(), atlas);

		// From the top: world titles, difficulty words, then the level list down to the toolbar
		// at the bottom of the screen.
		int worldY = padding;
		int worldHeight = atlas.getGroupHeight(55);
		int difficultyY = worldY + worldHeight + padding;
		int difficultyHeight = atlas.getGroupHeight(63);
		int listTop = difficultyY + difficultyHeight + padding;
		// With height 800, padding 4, title 60, words 40 and toolbar 80: difficultyY 68, listTop
		// 112, listHeight 608.
		int listHeight = height - listTop - topBar;

		Carousel worlds = new Carousel(atlas, worldY, width, worldHeight);
		// The titles are half the screen height wide; at three quarters of that apart a tap's
		// spin (1000 px/s times the density) still reaches the next title on an mdpi screen, and
		// the neighbours show at the edges as the difficulty words do.
		worlds.setScale(0.75f, 1.0f);
		for (int i = 55; i <= 58; i++) {
			worlds.addItem(i);
		}
		worlds.setListener(screen);
		screen.worldCarousel = worlds;

		Carousel difficulties = new Carousel(atlas, difficultyY, width, difficultyHeight);
		for (int i = 63; i <= 66; i++) {
			difficulties.addItem(i);
		}
		difficulties.setListener(screen);
		screen.difficultyCarousel = difficulties;

		// The stage number, shown by the level under the world title; hidden on the menu.
		FadeLabel stageLabel = new FadeLabel("", 0, RenderManager.fontTitle, 50.0f, difficultyY * 100.0f / height);
		stageLabel.setVisible(false);
		screen.stageLabel = stageLabel;
		// Where the label rests once the menu fade (event 5) ends.
		screen.stageLabelX = width / 2;
		screen.stageLabelY = difficultyY;

		this.playWorld = new UiContainer(width, height);
		this.playWorld.addChild(worlds);
		this.playWorld.addChild(difficulties);
		this.playWorld.addChild(stageLabel);
		screen.playWorld = this.playWorld;

		// All four lists read the world from the same carousel; the last argument picks each one's
		// number, 1 to 4.
		screen.screenOne = new LevelSelectScreen(worlds, game.saveData, screen.levelTable, 1);
		screen.screenTwo = new LevelSelectScreen(worlds, game.saveData, screen.levelTable, 2);
		screen.screenThree = new LevelSelectScreen(worlds, game.saveData, screen.levelTable, 3);
		screen.screenFour = new LevelSelectScreen(worlds, game.saveData, screen.levelTable, 4);
		screen.screenOne.layout(listTop, listHeight, width, height);
		screen.screenTwo.layout(listTop, listHeight, width, height);
		screen.screenThree.layout(listTop, listHeight, width, height);
		screen.screenFour.layout(listTop, listHeight, width, height);

		this.menuPanel = new MenuPanel(this, width, height);
		screen.menuPanel = this.menuPanel;

		// The achievements list fills the screen above the toolbar.
		this.resultsList = new ResultsPanel(game.achievements, height - topBar, topBar);
		this.storyCarousel = new StoryCarousel();
		this.creditsScreen = new CreditsScreen();
		this.shopScreen = new ShopScreen(game, width, height);
		this.settingsScreen = new SettingsScreen(game.music, width, height);

		this.achievementsLayer = new Layer(this.resultsList);
		this.storyLayer = new Layer(this.storyCarousel);
		this.shopLayer = new Layer(this.shopScreen);
		this.creditsLayer = new Layer(this.creditsScreen);
		this.settingsLayer = new Layer(this.settingsScreen);

		// GameScreen keeps the carousels as a Layer too, so they can slide like the other screens.
		screen.carouselLayer = new Layer(this.playWorld);
		screen.achievementsLayer = this.achievementsLayer;
		screen.storyLayer = this.storyLayer;
		screen.shopLayer = this.shopLayer;
		screen.creditsLayer = this.creditsLayer;
		screen.settingsLayer = this.settingsLayer;

		this.achievementsControl = new ListControl(this.resultsList);
		this.touchHandler = this.achievementsControl;
		this.slideTransition = new ScreenTransition();
	}

	/**
	 * ScreenTransition direction for a move by (dx, dy), y pointing down: 1 up, 2 down, 3 left,
	 * 4 right.
	 */
	private static int direction(int dx, int dy) {
		// A sideways move wins over a vertical one: (5, -3) gives 4, and (0, 0) gives 2.
		if (dx > 0) {
			return 4;
		} else if (dx < 0) {
			return 3;
		} else if (dy < 0) {
			return 1;
		}
		return 2;
	}

	/** Slides the menu out and activeScreen in, both moving by (dx, dy). */
	final void beginTransition(int dx, int dy) {
		GameScreen screen = this.gameScreen;
		// activeScreen must already be set, since it is the group that slides in.
		this.slideTransition.start(new SlideOutUpdater(screen), new ChainedTransition(screen, this.activeScreen), direction(dx, dy));
		screen.activeTransition = this.slideTransition;
		FrameTimer.startDeadline();
	}

	/** Slides overlayScreen out and the menu in, both moving by (dx, dy). */
	final void endTransition(int dx, int dy) {
		GameScreen screen = this.gameScreen;
		this.slideTransition.start(new ChainedTransition(screen, this.overlayScreen), new SlideOutUpdater(screen), direction(dx, dy));
		screen.activeTransition = this.slideTransition;
		FrameTimer.startDeadline();
	}

	/** Shows activeScreen at once. */
	final void showScreen() {
		// Without this, a screen still sliding out would stay referenced.
		this.overlayScreen = null;
		FrameTimer.startDeadline();
	}

	/** Starts the chosen level: GameScreen's event 8 builds the level screen. */
	private void startLevel(Level level) {
		GameScreen screen = this.gameScreen;
		if (GameData.analytics != null) {
			// Analytics is optional; the level starts without it.
			GameData.analytics.levelStarted(level.world, level.stage);
		}
		// The label takes the world's tier colour and the bare stage number: stage 7 reads "7".
		screen.stageLabel.setTint(GameSettings.getTierColor(level.world));
		screen.stageLabel.setText("" + level.stage);
		screen.transitionManager.scheduleImmediate(8, level);
		FrameTimer.startDeadline();
	}

	/** One menu frame's updates: the screen shown, the achievements list, a level choice. */
	final void update() {
		GameScreen screen = this.gameScreen;
		if (this.overlayLayer != null) {
			this.overlayLayer.update();
		}
		// Called every frame; the list moves only while its control is running.
		this.achievementsControl.update();
		if (this.activeScreen == null && screen.currentScreen != null) {
			screen.currentScreen.updateMotion();
			// A choice made while a fade or a slide runs is dropped.
			Level level = screen.currentScreen.takePendingSelection();
			if (level != null && !screen.isBusy()) {
				this.startLevel(level);
			}
		}
	}

	/**
	 * Draws the menu: a running slide, else the world background, its particles and either the
	 * screen shown or the level list with the carousels; the toolbar last.
	 */
	final void draw(float delta) {
		GameScreen screen = this.gameScreen;
		if (screen.activeTransition != null) {
			// Only ScreenTransition is ever stored in activeTransition here, so the cast holds.
			ScreenTransition slide = (ScreenTransition) screen.activeTransition;
			// Progress advances before drawing, so the last frame is drawn at full progress.
			slide.update(delta);
			slide.draw();
			// The carousels stay in place while the worlds slide under them.
			if (slide == screen.slideInTransition) {
				this.playWorld.render();
			}
			if (slide.isFinished()) {
				// Clearing both ends the slide; on the next frame the normal branch draws the
				// shown screen.
				screen.activeTransition = null;
				this.overlayScreen = null;
			}
		} else {
			screen.transitionA.render();
			screen.activateLayer(screen.transitionA.frameIndex);
			if (this.activeScreen != null) {
				this.activeScreen.render();
			} else {
				screen.currentScreen.render();
				this.playWorld.render();
			}
		}
		// Drawn last so the toolbar stays on top of every slide and screen.
		this.menuPanel.render();
	}

	/** Input is held back while a fade or a timed slide runs. */
	private boolean isLocked() {
		GameScreen screen = this.gameScreen;
		// The owner-driven slideInTransition does not lock input, so the carousels keep working
		// while it runs.
		return screen.transitionManager.isBusy() || (screen.activeTransition != null && screen.activeTransition != screen.slideInTransition);
	}

	/**
	 * A touch begins: the toolbar first, then the screen shown, or on the menu the carousels and
	 * the level list. Returns false to let the story and achievements gesture detectors have it.
	 */
	final boolean touchDown(int x, int y) {
		// Cleared first, so a touch swallowed by the lock sends no drags or release to a list.
		this.touchedList = null;
		if (this.isLocked()) {
			// True swallows the touch, so gesture detectors do not see it either.
			return true;
		}
		if (this.menuPanel.onTouchDown(x, y)) {
			return true;
		}
		if (this.activeScreen != null) {
			if (this.overlayLayer != null) {
				this.overlayLayer.onTouchDown(x, y);
				return true;
			}
			return false;
		}
		// The list gets the touch only when the carousels and label refuse it.
		if (!this.playWorld.onTouchDown(x, y)) {
			this.touchedList = this.gameScreen.currentScreen;
			this.touchedList.pointerDown(x, y);
		}
		return true;
	}

	/** A drag. */
	final boolean touchDragged(int x, int y) {
		// The toolbar sees every drag; its result matters only on a screen without its own
		// container.
		boolean handled = this.menuPanel.onTouchDragged(x, y);
		if (this.activeScreen != null) {
			if (this.overlayLayer != null) {
				this.overlayLayer.onTouchDragged(x, y);
				return true;
			}
			return handled;
		}
		this.playWorld.onTouchDragged(x, y);
		if (this.touchedList != null) {
			this.touchedList.pointerDragged(x, y);
		}
		return true;
	}

	/**
	 * A release, where buttons click. It goes to the carousels even when the touch began in the list,
	 * which hands them sideways drags.
	 */
	final boolean touchUp(int x, int y) {
		boolean handled = this.menuPanel.onTouchUp(x, y);
		if (this.activeScreen != null) {
			if (this.overlayLayer != null) {
				this.overlayLayer.onTouchUp(x, y);
				return true;
			}
			return handled;
		}
		this.playWorld.onTouchUp(x, y);
		if (this.touchedList != null) {
			this.touchedList.pointerUp(x, y);
			// Cleared so the next touch starts without a list until touchDown picks one.
			this.touchedList = null;
		}
		return true;
	}

	/**
	 * The back key: closes the screen shown; on the main menu it returns false (not processed),
	 * so the game can leave.
	 */
	final boolean back() {
		if (this.isLocked()) {
			// True consumes the key, so the game does not leave during a fade or slide.
			return true;
		}
		if (this.activeScreen != null) {
			this.menuPanel.goBack();
			return true;
		}
		return false;
	}

	/** Lays the containers out again for a new screen size. */
	final void layoutChildren(int width, int height) {
		this.menuPanel.layoutChildren(width, height);
		this.playWorld.layoutChildren(width, height);
		this.shopScreen.layoutChildren(width, height);
		this.creditsScreen.layoutChildren(width, height);
		this.settingsScreen.layoutChildren(width, height);
	}
}
