package fi.selverel.AlienExplorer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

/**
 * The grid, script and moving things of one level, read from "levels/" + level.name + ".txt"
 * (format: brief/level-format.md). Units are cells; x grows to the right and y downwards. The grid
 * includes the level's outer ring, so script coordinates x,y name grid cell x+1,y+1, which is the
 * one-based value Rule stores.
 *
 * Every grid cell is a CopyableState: type is the id folded by GameData.normalizeId, power the
 * magnet strength. Its timeline (SpawnSlot) holds kind/count = x/y; index = the flags of
 * GameData.getSlotCode (bit 0x40 solid, set and cleared by GameData.setFlag/clearFlag when doors
 * and fields close and open); flag = direction (0 up, 1 down, 2 left, 3 right; the flame side
 * ParticleSystem reads), or 1 on the current save point; alive = 1 for closed, on or armed;
 * timer = flame intensity (ParticleSystem), stone hits or icicle growth; velocityX = a running
 * millisecond count (emitter countdown, door opening percent); velocityY = ParticleSystem's save
 * point accumulator; frames = the parameter of the level file (period in ms, magnet strength);
 * particles = the cell's script rules.
 *
 * Moving things are StateSnapshots with their position in 1/256 cell in level (x) and count (y):
 * movers are the little creatures (type 15401, angle = heading in radians, life = 1 while alive),
 * particles the projectiles (2110 arrow, 2210 cannonball, 3039 icicle; angle = direction 0..3).
 */
public final class LevelMap {

	static final int START = 15000;
	static final int END = 2;
	static final int TELEPORT = 1001;
	static final int SAVE_POINT = 1101;
	static final int DIAMOND = 1102;
	static final int PILLAR = 1103;
	static final int STONE = 2000;
	static final int LAUNCHER = 2100;
	static final int ARROW = 2110;
	static final int CANNON = 2200;
	static final int CANNONBALL = 2210;
	static final int FLAME = 3009;
	static final int ICICLE = 3039;
	static final int PIT = 3050;
	static final int WATER = 3080;
	static final int ARROW_TRAP = 4010;
	static final int SHARK = 4020;
	static final int BEAST = 5101;
	static final int SPRING = 6000;
	static final int MAGNET = 7001;
	static final int BOOSTER = 7101;
	static final int TNT = 7201;
	static final int HEAL = 8001;
	static final int TREASURE = 9001;
	static final int STORY = 9101;
	static final int KEY_BLUE = 11110;
	static final int KEY_GREEN = 11120;
	static final int KEY_RED = 11130;
	static final int KEY_DOOR_BLUE = 11201;
	static final int KEY_DOOR_RED = 11203;
	static final int DOOR_RUINS = 11204;
	static final int DOOR_FACTORY = 11207;
	static final int BUTTON_BLUE = 14350;
	static final int BUTTON_RED = 14352;
	static final int LIGHT = 14400;
	static final int FIELD = 14500;
	static final int NEST = 14600;
	static final int PLATE = 14701;
	static final int BUG = 15401;
	static final int FLOOR = 15500;

	/** Script commands (ScriptParser's predefined names). */
	static final int CMD_ONLOAD = -16001;
	static final int CMD_ENABLE = -257;
	static final int CMD_DISABLE = -258;
	static final int CMD_TOGGLE = -259;
	static final int CMD_UP = -304;
	static final int CMD_RIGHT = -307;
	static final int CMD_CAMMOVE = -30000;
	static final int CMD_CAMFADE = -31000;
	static final int CMD_SHAKE = -32000;
	static final int CMD_CAMSPEED = -32001;
	static final int CMD_LIGHT = -27000;
	static final int CMD_ICON = -29503;

	/** World of the level: 1 ruins, 2 ice cave, 3 volcano, 4 factory (RenderManager.currentAtlas). */
	int mode;
	TileCache viewport;
	/** Little creatures (StateSnapshot). */
	ItemList movers;
	/** Projectiles (StateSnapshot). */
	ItemList particles;
	/** Cells that act on their own every tick: emitters, magnets, nests, lights, save points. */
	ItemList activeCells;
	CopyableState[] tiles;
	/** Doors and force fields, drawn opening and closing. */
	ItemList doorCells;
	/** Cells that carry script rules. */
	ItemList triggerCells;
	int width;
	int height;
	int screenWidth;
	int screenHeight;
	/** Rules waiting for the camera: the rest of a sequence after a cammove or camfade marker. */
	Rule[] pendingTriggers;
	int pendingCount;
	/** State of the running camera sequence: 1 while one runs, 0 when reset. */
	Timer fx;
	Rule[] rules;
	Timer[] timers;
	Array commands;
	/** Cell indexes by block id. */
	IntListTable cellsById;
	boolean[] highlights;
	float startX;
	float startY;
	int treasureTotal;
	int storyTotal;
	/** Light level from the "light" command, 0 to 255 of darkness. */
	int light;
	LevelScreen screen;
	Level level;
	int bugsFlattened;

	public LevelMap(LevelScreen screen, Level level, int screenWidth, int screenHeight) {
		this.screen = screen;
		this.level = level;
		this.mode = level.world;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.movers = new ItemList(40);
		this.particles = new ItemList(60);
		this.pendingTriggers = new Rule[100];
		this.pendingCount = 0;
		this.fx = new Timer();
		this.commands = new Array();
		this.cellsById = new IntListTable();
		for (int i = 0; i < this.movers.capacity; i++) {
			this.movers.items[i] = new StateSnapshot();
		}
		for (int i = 0; i < this.particles.capacity; i++) {
			this.particles.items[i] = new StateSnapshot();
		}
		this.load();
	}

	// ---------------------------------------------------------------- loading

	private static String readText(String path) {
		// Each byte becomes one char (0..255), so the (byte) cast in load() gives the script's
		// bytes back unchanged.
		ByteReader reader = new ByteReader(Util.getFileHandle(path));
		StringBuffer text = new StringBuffer(4096);
		byte[] one = new byte[1];
		while (reader.readBytes(1, one)) {
			text.append((char) (one[0] & 0xff));
		}
		return text.toString();
	}

	private void load() {
		String text = readText("levels/" + this.level.name + ".txt");
		String[] lines = text.split("\n");
		int line = 0;
		// Blank lines and lines starting with '#' before the size line are skipped. The size line
		// is "width height".
		while (line < lines.length && (lines[line].trim().length() == 0 || lines[line].trim().charAt(0) == '#')) {
			line++;
		}
		String[] size = lines[line++].trim().split("\\s+");
		this.width = Integer.parseInt(size[0]);
		this.height = Integer.parseInt(size[1]);
		this.tiles = new CopyableState[this.width * this.height];
		this.highlights = new boolean[this.width * this.height];
		int[] raw = new int[this.tiles.length];
		int[] param = new int[this.tiles.length];
		for (int y = 0; y < this.height; y++) {
			String[] tokens = lines[line++].trim().split("\\s+");
			for (int x = 0; x < this.width; x++) {
				// A short row is padded with 0 (floor). A token "id:param" also sets the cell's
				// parameter.
				String token = x < tokens.length ? tokens[x] : "0";
				int colon = token.indexOf(':');
				if (colon != -1) {
					param[x + y * this.width] = Integer.parseInt(token.substring(colon + 1));
					token = token.substring(0, colon);
				}
				raw[x + y * this.width] = Integer.parseInt(token);
			}
		}
		// Everything after the "---" line is the script.
		while (line < lines.length && !lines[line].trim().equals("---")) {
			line++;
		}
		StringBuffer script = new StringBuffer(1024);
		// line++ steps over the "---" line. Without a "---" line, the script is empty.
		for (line++; line < lines.length; line++) {
			script.append(lines[line]).append('\n');
		}

		// Rules are attached while the cells are still empty; the cells are then filled in place.
		Array timerList = new Array();
		GameData.levelTime = 0;
		// The parser receives the still-empty tiles array and may create cells to hold rules.
		// Cells it leaves null are created below.
		ScriptParser parser = new ScriptParser(this.tiles, this.width, this.commands, timerList);
		byte[] bytes = new byte[script.length()];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) script.charAt(i);
		}
		parser.parseScript(bytes);

		this.timers = new Timer[timerList.size];
		for (int i = 0; i < timerList.size; i++) {
			this.timers[i] = (Timer) timerList.get(i);
		}

		int active = 0;
		int doors = 0;
		int triggers = 0;
		for (int i = 0; i < this.tiles.length; i++) {
			if (this.tiles[i] == null) {
				this.tiles[i] = new CopyableState();
			}
			int id = raw[i];
			if (id == START) {
				// Example: cell 23 in a 10-wide grid is column 3, row 2, so the start is 3.5, 2.5.
				this.startX = i % this.width + 0.5F;
				this.startY = i / this.width + 0.5F;
				id = 0;
			} else if (id == BUG) {
				// A creature placed in the grid starts moving from its cell.
				this.spawnBug(i % this.width + 0.5F, i / this.width + 0.5F);
				id = 0;
			}
			this.setCell(this.tiles[i], i % this.width, i / this.width, id, param[i]);
			int type = this.tiles[i].type;
			if (isActiveType(type)) {
				active++;
			}
			if (isDoorType(type)) {
				doors++;
			}
			if (this.tiles[i].timeline.particles != null) {
				triggers++;
			}
		}
		// Room for cells that later rules or moves may turn into emitters or doors.
		this.activeCells = new ItemList(active + 20);
		this.doorCells = new ItemList(doors + 20);
		this.triggerCells = new ItemList(triggers + 1);
		int story = 0;
		for (int i = 0; i < this.tiles.length; i++) {
			CopyableState cell = this.tiles[i];
			// Every cell is indexed, floor (id 0) included.
			this.cellsById.add(cell.type, i);
			this.register(cell);
			if (cell.timeline.particles != null) {
				this.triggerCells.add(cell);
			}
			if (cell.type == TREASURE) {
				// The treasure's slot in Level.setRating, in reading order.
				cell.power = this.treasureTotal++;
			} else if (cell.type == STORY) {
				// The story piece's index in level.items, in reading order.
				cell.power = story++;
			}
		}
		this.storyTotal = story;

		// Every distinct rule, for EntityRenderer's save point copies.
		Array all = new Array();
		for (int i = 0; i < this.tiles.length; i++) {
			Rule[] list = this.tiles[i].timeline.particles;
			if (list != null) {
				for (int k = 0; k < list.length; k++) {
					// The comparison is by identity, so a rule attached to several cells is listed
					// once. Timer children and commands are added without this check.
					if (!all.contains(list[k], true)) {
						all.add(list[k]);
					}
				}
			}
		}
		for (int i = 0; i < this.timers.length; i++) {
			Rule[] list = this.timers[i].children;
			if (list != null) {
				for (int k = 0; k < list.length; k++) {
					all.add(list[k]);
				}
			}
		}
		for (int i = 0; i < this.commands.size; i++) {
			all.add(this.commands.get(i));
		}
		this.rules = new Rule[all.size];
		for (int i = 0; i < all.size; i++) {
			this.rules[i] = (Rule) all.get(i);
		}
		Gdx.app.log("LevelMap", this.level.name + ": " + this.width + "x" + this.height + ", " + this.rules.length + " rules, " + this.timers.length + " timers, " + this.treasureTotal + " treasures, " + this.storyTotal + " story pieces");
	}

	static boolean isActiveType(int type) {
		return type == FLAME || type == CANNON || type == LAUNCHER || type == MAGNET || type == NEST || type == ICICLE || type == LIGHT || type == SAVE_POINT;
	}

	/**
	 * Ids between the named ones (11202, 11205, 11206) count as doors too.
	 */
	static boolean isDoorType(int type) {
		return (type >= KEY_DOOR_BLUE && type <= DOOR_FACTORY) || type == FIELD;
	}

	/**
	 * playerHits maps a key door to its key as KEY_BLUE + (type - KEY_DOOR_BLUE) * 10. For
	 * example, 11202 gives 11120, the green key.
	 */
	static boolean isKeyDoor(int type) {
		return type >= KEY_DOOR_BLUE && type <= KEY_DOOR_RED;
	}

	/** Ids whose variants carry a direction in GameData.getSubIndex (0 up, 1 down, 2 left, 3 right). */
	private static boolean isDirectional(int type) {
		return type == LAUNCHER || type == CANNON || type == FLAME || type == ICICLE || type == SPRING || (type >= BUTTON_BLUE && type <= BUTTON_RED) || type == LIGHT;
	}

	/**
	 * Puts block id raw (a variant id is folded to its base and keeps its direction or state) into
	 * the cell. Rules already attached to the cell stay.
	 */
	final void setCell(CopyableState cell, int x, int y, int raw, int param) {
		int id = GameData.normalizeId(raw);
		// Unknown ids are left as floor.
		if (id != 0 && GameData.getCategory(id) < 0) {
			Gdx.app.log("LevelMap", "unknown block id " + raw + " at " + (x - 1) + "," + (y - 1));
			id = 0;
		}
		if (cell.timeline == null) {
			cell.timeline = new SpawnSlot();
		}
		SpawnSlot slot = cell.timeline;
		slot.resetAll();
		cell.type = id;
		cell.power = 0;
		cell.lastEmitTime = 0;
		slot.kind = (short) x;
		slot.count = (short) y;
		// Only the low byte of the slot code is kept. Bit 0x40 of it makes the cell solid
		// (isSolid).
		slot.index = GameData.getSlotCode(id) & 0xff;
		slot.alive = 1;
		slot.frames = param;
		byte sub = GameData.getSubIndex(raw);
		// Only a variant id carries a direction. A base id keeps whatever flag resetAll leaves.
		if (isDirectional(id) && raw != id && sub <= 3) {
			slot.flag = sub;
		}
		if (isDoorType(id)) {
			// Variants with sub index 4 start open; 14501 is a field that starts off.
			if ((raw != id && sub == 4) || raw == 14501) {
				slot.alive = 0;
				slot.velocityX = 100.0F;
			}
			// A door's solid bit follows its state: closed doors are solid and open doors are not.
			slot.index = slot.alive == 1 ? GameData.setFlag((byte) slot.index) & 0xff : GameData.clearFlag((byte) slot.index) & 0xff;
		} else if (id == FLAME) {
			slot.timer = 8;
		} else if (id == MAGNET) {
			cell.power = param != 0 ? param : 60;
		} else if (id == ICICLE) {
			slot.timer = 100;
		} else if (id == CANNON || id == LAUNCHER || id == NEST) {
			// This staggers the first shot so that neighbouring emitters do not fire together. x
			// 3, y 2 gives (21 + 6) % 5 = 2, which is 1400 ms; the range is 1000 to 1800 ms.
			slot.velocityX = 1000.0F + 200.0F * ((x * 7 + y * 3) % 5);
		} else if (id == SAVE_POINT) {
			slot.alive = 0;
		}
	}

	/** Lists a cell that acts by itself or opens and closes. */
	private void register(CopyableState cell) {
		int type = cell.type;
		// replaceCell registers again, so the contains check keeps a cell from being listed twice.
		// Cells are never removed, and update goes by the current type, so a listed cell that
		// became floor does nothing.
		if (isActiveType(type) && !this.contains(this.activeCells, cell)) {
			this.activeCells.add(cell);
		}
		if (isDoorType(type) && !this.contains(this.doorCells, cell)) {
			this.doorCells.add(cell);
		}
	}

	/** Hands a cell to the screen's systems: magnets, flame and save point effects, sparkles. */
	private void attach(CopyableState cell) {
		int type = cell.type;
		if (type == MAGNET) {
			this.screen.forceField.addCell(cell);
			this.screen.effects.startSource(cell, MAGNET);
		} else if (type == FLAME) {
			this.screen.effects.activateTile(cell);
		} else if (type == SAVE_POINT) {
			this.screen.effects.startSource(cell, SAVE_POINT);
		} else if (GameData.getCategory(type) == 4) {
			this.screen.sparks.addSpark(cell);
		}
	}

	/** After a rewind: the screen's systems take the restored cells again (no rules run). */
	final void reattach() {
		// The systems are emptied first; attaching alone would list the restored cells a second
		// time.
		this.screen.effects.releaseAll();
		this.screen.hints.count = 0;
		this.screen.sparks.reset();
		this.screen.forceField.cellCount = 0;
		for (int i = 0; i < this.tiles.length; i++) {
			this.attach(this.tiles[i]);
		}
		if (this.viewport != null) {
			this.viewport.invalidate();
		}
	}

	/**
	 * Called once the screen's systems exist: hands the cells to them and runs the rules that act
	 * at load (oninit rules and onload commands; cammove and camfade commands make an intro).
	 */
	final void begin() {
		for (int i = 0; i < this.tiles.length; i++) {
			this.attach(this.tiles[i]);
		}
		for (int i = 0; i < this.triggerCells.count; i++) {
			CopyableState cell = (CopyableState) this.triggerCells.items[i];
			// Kind 2 runs only the rules marked for load.
			this.fire(cell.timeline.particles, 2, null);
		}
		Array intro = new Array();
		for (int i = 0; i < this.commands.size; i++) {
			Rule command = (Rule) this.commands.get(i);
			// A command's ruleId is the positive form of its code, e.g. 16001 for CMD_ONLOAD.
			int code = -command.ruleId;
			if (code == CMD_ONLOAD) {
				intro.add(command);
			} else if (code == CMD_CAMMOVE || code == CMD_CAMFADE) {
				// A camera command is a marker whose value is the command itself.
				Rule marker = new Rule();
				command.copyTo(marker);
				// The code becomes the rule's value; applyTrigger branches on value.
				marker.value = (short) code;
				intro.add(marker);
			} else if (code == CMD_CAMSPEED || code == CMD_LIGHT || code == CMD_SHAKE || code == CMD_ICON) {
				Rule action = new Rule();
				command.copyTo(action);
				action.value = (short) code;
				intro.add(action);
			}
		}
		if (intro.size > 0) {
			Rule[] list = new Rule[intro.size];
			for (int i = 0; i < list.length; i++) {
				list[i] = (Rule) intro.get(i);
			}
			// Kind -1 runs every rule in the list in command order, whatever its kind.
			this.fire(list, -1, null);
		}
	}

	// ---------------------------------------------------------------- queries

	final CopyableState cellAt(int x, int y) {
		if (x < 0 || y < 0 || x >= this.width || y >= this.height) {
			return null;
		}
		return this.tiles[x + y * this.width];
	}

	/** Outside the grid counts as solid. */
	final boolean isSolid(int x, int y) {
		CopyableState cell = this.cellAt(x, y);
		// Bit 64 is the 0x40 solid flag of the slot code.
		return cell == null || (cell.timeline.index & 64) != 0;
	}

	/**
	 * Positions are fixed point in a short: 3.5 cells is 896, and the largest is 32767 / 256, just
	 * under 128 cells.
	 */
	static float posX(StateSnapshot s) {
		return s.level / 256.0F;
	}

	static float posY(StateSnapshot s) {
		return s.count / 256.0F;
	}

	static void setPos(StateSnapshot s, float x, float y) {
		s.level = (short) Math.round(x * 256.0F);
		s.count = (short) Math.round(y * 256.0F);
	}

	/**
	 * Flipping bit 0 of a direction reverses it (0↔1 up/down, 2↔3 left/right). Inverse moves and
	 * the sparks of a cannonball hit rely on this.
	 */
	static int dirX(int direction) {
		return direction == 2 ? -1 : (direction == 3 ? 1 : 0);
	}

	static int dirY(int direction) {
		return direction == 0 ? -1 : (direction == 1 ? 1 : 0);
	}

	private Timer findTimer(int id) {
		for (int i = 0; i < this.timers.length; i++) {
			// A timer is found by its id or by its interval.
			if (this.timers[i].id == id || this.timers[i].interval == id) {
				return this.timers[i];
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- rules

	/**
	 * Runs a cell's rules of the given kind (0 on entering, 3 on leaving, 2 at load; -1 all) in
	 * order. A cammove or camfade marker starts the camera and queues the rest of the list in
	 * pendingTriggers, which the camera releases as it shows each target. While a camera sequence
	 * runs, the whole list waits.
	 */
	final void fire(Rule[] list, int kind, Timer source) {
		if (list == null) {
			return;
		}
		// This is decided once for the whole list. After a marker starts the camera, the rest of
		// the list is queued.
		boolean queue = this.pendingCount > 0 || this.screen.camera.mode != 0;
		for (int i = 0; i < list.length; i++) {
			Rule rule = list[i];
			if (kind >= 0) {
				// "inv" rules run on entering, with the opposite action.
				int ruleKind = rule.kind == 1 ? 0 : rule.kind;
				if (ruleKind != kind) {
					continue;
				}
			}
			// execTimes 0 means used up; a negative count never runs out.
			if (!rule.enabled || rule.execTimes == 0) {
				continue;
			}
			if (rule.execTimes > 0) {
				rule.execTimes--;
			}
			if (queue) {
				this.pushTrigger(rule);
			} else if (rule.isMarker()) {
				if (source != null) {
					this.fx = source;
				}
				this.applyTrigger(rule, 0, false);
				queue = true;
			} else {
				this.applyTrigger(rule, 0, false);
			}
		}
	}

	private void pushTrigger(Rule rule) {
		// Once 100 rules are waiting, further ones are dropped.
		if (this.pendingCount < this.pendingTriggers.length) {
			this.pendingTriggers[this.pendingCount++] = rule;
		}
	}

	/** Removes count rules from the front of pendingTriggers. */
	final void popTriggers(int count) {
		if (count <= 0) {
			return;
		}
		if (count > this.pendingCount) {
			count = this.pendingCount;
		}
		// Example: popping 2 of 5 moves entries 2..4 to 0..2 and clears 3 and 4.
		for (int i = count; i < this.pendingCount; i++) {
			this.pendingTriggers[i - count] = this.pendingTriggers[i];
		}
		for (int i = this.pendingCount - count; i < this.pendingCount; i++) {
			this.pendingTriggers[i] = null;
		}
		this.pendingCount -= count;
	}

	final void resetSpriteHighlights() {
		for (int i = 0; i < this.highlights.length; i++) {
			this.highlights[i] = false;
		}
	}

	/**
	 * Applies one rule. arg 1 applies the opposite action (an "inv" rule). fromCamera tells that the
	 * camera releases it; a marker then starts the next camera target.
	 */
	final void applyTrigger(Rule rule, int arg, boolean fromCamera) {
		int value = rule.value;
		// The inverse comes either from the caller (arg 1) or from the rule's own "inv" kind.
		boolean inverse = arg == 1 || rule.kind == 1;
		if (rule.name != null && !rule.isMarker()) {
			this.screen.showMessage(rule.name);
		}
		if (rule.isMarker()) {
			// Values at or below CMD_CAMFADE fade the camera; CMD_CAMMOVE only moves it.
			this.startCamera(rule, value <= CMD_CAMFADE);
			return;
		}
		if (value == CMD_ENABLE || value == CMD_DISABLE || value == CMD_TOGGLE) {
			int action = value;
			// Inverting swaps enable and disable; a toggle stays a toggle.
			if (inverse && action != CMD_TOGGLE) {
				action = action == CMD_ENABLE ? CMD_DISABLE : CMD_ENABLE;
			}
			// A non-zero offset targets a timer instead of an area of cells.
			if (rule.offset != 0) {
				Timer timer = this.findTimer(rule.offset);
				if (timer != null) {
					boolean on = action == CMD_ENABLE || (action == CMD_TOGGLE && !timer.active);
					// A timer that is switched on counts its first interval from now.
					if (on && !timer.active) {
						timer.nextTime = GameData.levelTime + timer.interval;
					}
					timer.active = on;
				}
				return;
			}
			// dstW and dstH are the last column and row, inclusive, not a size.
			for (int y = rule.dstY; y <= rule.dstH; y++) {
				for (int x = rule.dstX; x <= rule.dstW; x++) {
					CopyableState cell = this.cellAt(x, y);
					if (cell != null) {
						boolean on = action == CMD_ENABLE || (action == CMD_TOGGLE && cell.timeline.alive == 0);
						this.setActive(cell, on);
					}
				}
			}
		} else if (value <= CMD_UP && value >= CMD_RIGHT) {
			// -304 is up (0), -305 down (1), -306 left (2), -307 right (3).
			int direction = CMD_UP - value;
			if (inverse) {
				direction ^= 1;
			}
			this.moveCells(rule, direction);
		} else if (value == CMD_SHAKE) {
			// A duration of 0 falls back to 600 ms, and a strength of 0 falls back to 4.
			int duration = rule.base > 0 ? rule.base : 600;
			float strength = rule.limit > 0 ? rule.limit : 4.0F;
			this.screen.camera.shakeByDistance(duration, strength, (rule.dstX + rule.dstW) / 2.0F + 0.5F, (rule.dstY + rule.dstH) / 2.0F + 0.5F);
		} else if (value == CMD_CAMSPEED) {
			// Values are stored one higher, so that 0 means unset: unset gives 100 and 0.
			this.screen.camera.setSmoothing(rule.dstX > 0 ? rule.dstX - 1 : 100, rule.dstY > 0 ? rule.dstY - 1 : 0);
		} else if (value == CMD_LIGHT) {
			// The level is stored as dstX - 1 and clamped to 0..255.
			this.light = MathUtils.clamp(rule.dstX - 1, 0, 255);
			this.screen.camera.alpha = this.light;
		} else if (value == CMD_ICON) {
			// Only the message, shown above.
		} else if (value >= 0) {
			for (int y = rule.dstY; y <= rule.dstH; y++) {
				for (int x = rule.dstX; x <= rule.dstW; x++) {
					CopyableState cell = this.cellAt(x, y);
					// The outer ring is never replaced.
					if (cell != null && x > 0 && y > 0 && x < this.width - 1 && y < this.height - 1) {
						// Inverting clears the area to floor instead of placing the block.
						this.replaceCell(cell, inverse ? 0 : value, rule.base);
					}
				}
			}
			// The shake and the sound happen at the area's first corner even when no cell changed.
			this.screen.camera.shakeByDistance(200, 1.0F, rule.dstX + 0.5F, rule.dstY + 0.5F);
			SoundEffectManager.playAt(this.screen.camera, 41, rule.dstX + 0.5F, rule.dstY + 0.5F);
		} else {
			Gdx.app.log("LevelMap", "unsupported rule value " + value);
		}
	}

	private void startCamera(Rule rule, boolean fade) {
		Camera camera = this.screen.camera;
		// The anchor is the centre of the area: dstX 3 and dstW 5 give 4.5.
		camera.anchorX = (rule.dstX + rule.dstW) / 2.0F + 0.5F;
		camera.anchorY = (rule.dstY + rule.dstH) / 2.0F + 0.5F;
		// A duration of 0 falls back to 1800 ms shown, and a delay of 0 falls back to 700 ms.
		camera.showTime = rule.base > 0 ? rule.base : 1800;
		camera.hideDelay = rule.limit > 0 ? rule.limit : 700;
		camera.hasInput = false;
		camera.fadeTime = 0.0F;
		camera.timer = 0.0F;
		if (fade) {
			camera.mode = 2;
			camera.phase = 2;
		} else {
			camera.mode = 1;
			camera.phase = 1;
		}
		this.fx.state = 1;
		for (int y = rule.dstY; y <= rule.dstH; y++) {
			for (int x = rule.dstX; x <= rule.dstW; x++) {
				if (x >= 0 && y >= 0 && x < this.width && y < this.height) {
					this.highlights[x + y * this.width] = true;
				}
			}
		}
		this.screen.showMessage(rule.name);
		this.screen.showHint();
	}

	/** Turns a door, field, emitter or magnet on (closed, armed) or off (open, disarmed). */
	final void setActive(CopyableState cell, boolean on) {
		SpawnSlot slot = cell.timeline;
		int type = cell.type;
		byte newAlive = (byte) (on ? 1 : 0);
		// Setting the same state again plays no sound and counts no achievement progress.
		if (slot.alive == newAlive) {
			return;
		}
		slot.alive = newAlive;
		float x = slot.kind + 0.5F;
		float y = slot.count + 0.5F;
		if (isDoorType(type)) {
			if (on) {
				slot.index = GameData.setFlag((byte) slot.index) & 0xff;
				// A door does not close on the player; it is pushed out by the collision.
			} else {
				slot.index = GameData.clearFlag((byte) slot.index) & 0xff;
				if (type != FIELD) {
					AchievementManager achievements = this.screen.game.achievements;
					if (achievements != null) {
						achievements.incrementProgress(21);
					}
				}
			}
			int sound = type == FIELD ? 13 : (type == DOOR_FACTORY || this.mode == 4 ? 46 : 10);
			SoundEffectManager.playAt(this.screen.camera, sound, x, y);
		} else if (type == FLAME) {
			slot.timer = on ? 8 : 0;
			if (on) {
				this.screen.effects.activateTile(cell);
			}
		} else if (type == MAGNET) {
			if (on) {
				cell.power = slot.frames != 0 ? slot.frames : 60;
			} else {
				cell.power = 0;
			}
		} else if (type >= BUTTON_BLUE && type <= BUTTON_RED) {
			SoundEffectManager.playAt(this.screen.camera, 20, x, y);
		}
		if (this.viewport != null) {
			this.viewport.invalidate();
		}
	}

	/** Replaces a cell's block, keeping its rules. */
	final void replaceCell(CopyableState cell, int id, int param) {
		int oldType = cell.type;
		// The cell's index comes from the grid position stored in its slot.
		int index = cell.timeline.kind + cell.timeline.count * this.width;
		this.setCell(cell, cell.timeline.kind, cell.timeline.count, id, param);
		if (cell.type != oldType && cell.type != 0) {
			// cellsById only grows, so a cell can be listed under an old id or more than once.
			// Readers such as teleport and the arrow trap check the current type.
			this.cellsById.add(cell.type, index);
			this.register(cell);
			this.attach(cell);
		}
		if (this.viewport != null) {
			this.viewport.invalidate();
		}
	}

	private boolean contains(ItemList list, Combinable item) {
		for (int i = 0; i < list.count; i++) {
			if (list.items[i] == item) {
				return true;
			}
		}
		return false;
	}

	/** Slides the blocks of the rule's area one cell in the direction, where the way is free. */
	private void moveCells(Rule rule, int direction) {
		int dx = dirX(direction);
		int dy = dirY(direction);
		// The loop walks from the far edge back: moving right, x runs from dstW down to dstX. Each
		// block moves into a cell that has already been visited, so no block moves twice.
		int playerCell = this.screen.playerCellIndex();
		// Walks against the direction so that a row of blocks moves as one.
		int x0 = dx > 0 ? rule.dstW : rule.dstX;
		int x1 = dx > 0 ? rule.dstX : rule.dstW;
		int y0 = dy > 0 ? rule.dstH : rule.dstY;
		int y1 = dy > 0 ? rule.dstY : rule.dstH;
		int sx = x0 <= x1 ? 1 : -1;
		int sy = y0 <= y1 ? 1 : -1;
		boolean moved = false;
		for (int y = y0; sy > 0 ? y <= y1 : y >= y1; y += sy) {
			for (int x = x0; sx > 0 ? x <= x1 : x >= x1; x += sx) {
				CopyableState from = this.cellAt(x, y);
				CopyableState to = this.cellAt(x + dx, y + dy);
				// Only a block moves, and only onto floor.
				if (from == null || to == null || from.type == 0 || to.type != 0) {
					continue;
				}
				int toIndex = (x + dx) + (y + dy) * this.width;
				// Blocks never enter the outer ring.
				if (x + dx <= 0 || y + dy <= 0 || x + dx >= this.width - 1 || y + dy >= this.height - 1) {
					continue;
				}
				if (toIndex == playerCell) {
					// A boulder rolls over the player; other blocks stop before it.
					if (from.type != STONE) {
						continue;
					}
					this.screen.rolledOver(dx, dy);
				}
				int type = from.type;
				int param = from.timeline.frames;
				int raw = type;
				this.replaceCell(to, raw, param);
				// setCell resets direction, state and flags, so they are copied after replaceCell.
				to.timeline.flag = from.timeline.flag;
				to.timeline.alive = from.timeline.alive;
				to.timeline.index = from.timeline.index;
				this.replaceCell(from, 0, 0);
				moved = true;
			}
		}
		if (moved) {
			SoundEffectManager.playAt(this.screen.camera, 37, rule.dstX + 0.5F, rule.dstY + 0.5F);
		}
	}

	// ---------------------------------------------------------------- per tick

	/** Advances timers, emitters, creatures and projectiles by deltaMs (level clock). */
	final void update(int deltaMs) {
		float dt = deltaMs / 1000.0F;
		Camera camera = this.screen.camera;
		// Rules still queued when no camera sequence runs are applied now.
		if (camera.mode == 0 && this.pendingCount > 0) {
			// A copy is taken because a marker restarts the camera, and the rules after it go back
			// into the queue.
			Rule[] waiting = new Rule[this.pendingCount];
			for (int i = 0; i < waiting.length; i++) {
				waiting[i] = this.pendingTriggers[i];
			}
			this.popTriggers(this.pendingCount);
			for (int i = 0; i < waiting.length; i++) {
				if (waiting[i].isMarker()) {
					this.applyTrigger(waiting[i], 0, false);
					for (int k = i + 1; k < waiting.length; k++) {
						this.pushTrigger(waiting[k]);
					}
					break;
				}
				this.applyTrigger(waiting[i], 0, false);
			}
		}
		// The sequence state is cleared whenever no camera sequence runs, including after a
		// rewind.
		if (camera.mode == 0) {
			this.fx.state = 0;
		}

		for (int i = 0; i < this.timers.length; i++) {
			Timer timer = this.timers[i];
			if (timer.active && timer.children != null && GameData.levelTime >= timer.nextTime) {
				// An interval of 0 or less fires every 1000 ms.
				timer.nextTime = GameData.levelTime + (timer.interval > 0 ? timer.interval : 1000);
				// Children run oldest first (the parser prepends new ones).
				Rule[] ordered = new Rule[timer.children.length];
				for (int k = 0; k < ordered.length; k++) {
					ordered[k] = timer.children[ordered.length - 1 - k];
				}
				this.fire(ordered, -1, timer);
				boolean any = false;
				for (int k = 0; k < timer.children.length; k++) {
					if (timer.children[k].enabled && timer.children[k].execTimes != 0) {
						any = true;
					}
				}
				// A timer stops once none of its children can run again.
				timer.active = any;
			}
		}

		float playerX = this.screen.player.drawX;
		float playerY = this.screen.player.drawY;
		float speedScale = GameSettings.speedScale;
		for (int i = 0; i < this.activeCells.count; i++) {
			CopyableState cell = (CopyableState) this.activeCells.items[i];
			SpawnSlot slot = cell.timeline;
			int type = cell.type;
			float cx = slot.kind + 0.5F;
			float cy = slot.count + 0.5F;
			if (type == FLAME) {
				// Flames with a period of 0 stay as the last rule or setCell left them.
				if (slot.frames > 0 && slot.alive == 1) {
					// Flames burn for half of their period.
					long phase = GameData.levelTime % (slot.frames * 2L);
					// Example: a period of 500 ms burns for 0..499 of every 1000 ms.
					int level = phase < slot.frames ? 8 : 0;
					if (level != slot.timer) {
						slot.timer = level;
						if (level > 0) {
							this.screen.effects.activateTile(cell);
							SoundEffectManager.playAt(camera, 3, cx, cy);
						}
					}
				}
			} else if (type == CANNON || type == LAUNCHER) {
				if (slot.velocityX > 0.0F) {
					// The countdown runs faster or slower with speedScale; nest countdowns do not.
					slot.velocityX -= deltaMs * speedScale;
				}
				// A launcher with no period never fires on its own; only an arrow trap fires it.
				if (slot.alive == 1 && slot.velocityX <= 0.0F && (type == CANNON || slot.frames > 0) && Util.distance((int) playerX, slot.kind) < 9 && Util.distance((int) playerY, slot.count) < 12) {
					this.shoot(cell, type == CANNON ? CANNONBALL : ARROW);
					// A period of 0 reloads in 2500 ms.
					slot.velocityX = slot.frames > 0 ? slot.frames : 2500.0F;
				}
				if (slot.timer > 0) {
					// The recoil shown after a shot fades from 100 in deltaMs / 3 steps (integer),
					// so about 300 ms. A tick under 3 ms takes nothing off.
					slot.timer = Math.max(0, slot.timer - deltaMs / 3);
				}
			} else if (type == NEST) {
				slot.velocityX -= deltaMs;
				if (slot.alive == 1 && slot.velocityX <= 0.0F) {
					slot.velocityX = slot.frames > 0 ? slot.frames : 5000.0F;
					int nearby = 0;
					for (int k = 0; k < this.movers.count; k++) {
						StateSnapshot bug = (StateSnapshot) this.movers.items[k];
						// Flattened creatures still count while they are visible.
						if (bug.visible && Util.abs(posX(bug) - cx) < 4.0F && Util.abs(posY(bug) - cy) < 4.0F) {
							nearby++;
						}
					}
					if (nearby < 3) {
						this.spawnBug(cx, cy);
					}
				}
			} else if (type == ICICLE) {
				if (slot.timer < 100) {
					// Growth is in whole steps of deltaMs / 25, so a tick shorter than 25 ms adds
					// nothing. At 25 ms per tick, 0 to 100 takes 2500 ms.
					slot.timer = Math.min(100, slot.timer + deltaMs / 25);
					if (this.viewport != null) {
						this.viewport.invalidate();
					}
				} else if (slot.alive == 1) {
					int dx = dirX(slot.flag);
					int dy = dirY(slot.flag);
					// Drops when the player is in line in front of it, at most 6 cells away.
					float ax = (playerX - cx) * dx + (playerY - cy) * dy;
					// across is the player's distance from the icicle's line; ax is the distance
					// in front of it.
					float across = dx != 0 ? Util.abs(playerY - cy) : Util.abs(playerX - cx);
					if (ax > 0.0F && ax < 6.0F && across < 0.6F && this.lineFree(slot.kind, slot.count, dx, dy, (int) ax)) {
						slot.timer = 0;
						this.shoot(cell, ICICLE);
					}
				}
			} else if (type == LIGHT) {
				// i % 30 picks the pulse, so lights 30 entries apart share one.
				this.screen.pulses.advance(i % 30, deltaMs);
			}
		}

		this.updateBugs(dt);
		this.updateProjectiles(dt);
	}

	private boolean lineFree(int x, int y, int dx, int dy, int steps) {
		for (int i = 1; i <= steps; i++) {
			if (this.isSolid(x + dx * i, y + dy * i)) {
				return false;
			}
		}
		return true;
	}

	private StateSnapshot freeSnapshot(ItemList list) {
		for (int i = 0; i < list.count; i++) {
			StateSnapshot s = (StateSnapshot) list.items[i];
			// Hidden snapshots are reused before the list grows.
			if (!s.visible) {
				return s;
			}
		}
		if (list.count < list.capacity) {
			return (StateSnapshot) list.items[list.count++];
		}
		// When the list is full, callers skip the shot or creature without any effect.
		return null;
	}

	private void shoot(CopyableState cell, int kind) {
		StateSnapshot shot = this.freeSnapshot(this.particles);
		if (shot == null) {
			return;
		}
		SpawnSlot slot = cell.timeline;
		int direction = slot.flag;
		// Shots start 0.55 cells from the centre, just outside their own cell.
		float x = slot.kind + 0.5F + dirX(direction) * 0.55F;
		float y = slot.count + 0.5F + dirY(direction) * 0.55F;
		shot.type = (short) kind;
		shot.visible = true;
		shot.angle = direction;
		shot.life = 1;
		shot.timestamp = GameData.levelTime;
		shot.scale = 0.0F;
		float speed = kind == CANNONBALL ? 4.0F : (kind == ARROW ? 7.0F : 6.0F);
		// Example: a cannonball at speedScale 0.5 moves 4 × 0.8 = 3.2 cells/s.
		shot.speed = speed * (0.6F + 0.4F * GameSettings.speedScale);
		setPos(shot, x, y);
		Camera camera = this.screen.camera;
		if (kind == CANNONBALL) {
			slot.timer = 100;
			SoundEffectManager.playAt(camera, 24, x, y);
			camera.shakeByDistance(150, 1.5F, x, y);
			this.screen.effects.emitBurst(x, y, direction);
		} else if (kind == ARROW) {
			slot.timer = 100;
			SoundEffectManager.playAt(camera, this.mode == 4 ? 38 : 12, x, y);
		} else {
			SoundEffectManager.playAt(camera, 18, x, y);
		}
		if (this.viewport != null) {
			this.viewport.invalidate();
		}
	}

	final void spawnBug(float x, float y) {
		StateSnapshot bug = this.freeSnapshot(this.movers);
		if (bug == null) {
			return;
		}
		bug.type = (short) BUG;
		bug.visible = true;
		bug.life = 1;
		bug.angle = MathUtils.random(0.0F, MathUtils.PI2);
		bug.speed = 0.9F * (0.7F + 0.3F * GameSettings.speedScale);
		bug.scale = 0.0F;
		bug.timestamp = GameData.levelTime;
		setPos(bug, x, y);
	}

	private void updateBugs(float dt) {
		for (int i = 0; i < this.movers.count; i++) {
			StateSnapshot bug = (StateSnapshot) this.movers.items[i];
			if (!bug.visible) {
				continue;
			}
			float x = posX(bug);
			float y = posY(bug);
			if (bug.life <= 0) {
				// A flattened creature stays for a moment.
				bug.scale += dt;
				// While flattened, scale serves as a timer, so the creature shows for 1.5 s.
				if (bug.scale > 1.5F) {
					bug.visible = false;
				}
				continue;
			}
			bug.scale += dt * 8.0F;
			// A random turn comes about once every 2 s.
			if (MathUtils.random() < dt * 0.5F) {
				bug.angle += MathUtils.random(-1.5F, 1.5F);
			}
			float nx = x + MathUtils.cos(bug.angle) * bug.speed * dt;
			float ny = y + MathUtils.sin(bug.angle) * bug.speed * dt;
			CopyableState to = this.cellAt((int) nx, (int) ny);
			if (this.isSolid((int) nx, (int) ny) || to == null || to.type == PIT || to.type == WATER) {
				// A blocked creature turns roughly around, by 0.6π to 1.4π.
				bug.angle += MathUtils.PI * MathUtils.random(0.6F, 1.4F);
			} else {
				setPos(bug, nx, ny);
			}
		}
	}

	private void updateProjectiles(float dt) {
		for (int i = 0; i < this.particles.count; i++) {
			StateSnapshot shot = (StateSnapshot) this.particles.items[i];
			if (!shot.visible) {
				continue;
			}
			// For projectiles, angle holds a direction 0..3 as a float.
			int direction = (int) shot.angle;
			float x = posX(shot) + dirX(direction) * shot.speed * dt;
			float y = posY(shot) + dirY(direction) * shot.speed * dt;
			setPos(shot, x, y);
			int cx = (int) x;
			int cy = (int) y;
			if (this.isSolid(cx, cy)) {
				this.projectileHitsCell(shot, this.cellAt(cx, cy), x, y);
				shot.visible = false;
				continue;
			}
			if (this.screen.projectileHitsPlayer(shot, x, y)) {
				shot.visible = false;
			}
		}
	}

	private void projectileHitsCell(StateSnapshot shot, CopyableState cell, float x, float y) {
		Camera camera = this.screen.camera;
		int direction = (int) shot.angle;
		if (shot.type == CANNONBALL) {
			SoundEffectManager.playAt(camera, 15, x, y);
			// The sparks fly back toward where the cannonball came from.
			this.screen.effects.emitSparks(x, y, direction ^ 1);
			this.screen.addRing(x, y, 4);
		} else if (shot.type == ICICLE) {
			SoundEffectManager.playAt(camera, 22, x, y);
		} else {
			SoundEffectManager.playAt(camera, 1, x, y);
		}
		if (cell != null) {
			if (cell.type == TNT) {
				this.explode(cell);
			} else if (cell.type == STONE && shot.type == CANNONBALL) {
				this.crackStone(cell, 2);
			}
		}
	}

	// ---------------------------------------------------------------- player and cells

	/** The player rolled onto a new cell. */
	final void playerEnters(CopyableState cell, float impactSpeed) {
		SpawnSlot slot = cell.timeline;
		// The type is read before the rules run, so the effect below follows the block the player
		// rolled onto even if a rule replaces it.
		int type = cell.type;
		float x = slot.kind + 0.5F;
		float y = slot.count + 0.5F;
		Camera camera = this.screen.camera;
		this.fire(slot.particles, 0, null);
		if (type == TREASURE) {
			this.screen.collectTreasure(cell);
			this.replaceCell(cell, 0, 0);
		} else if (type == STORY) {
			this.screen.collectStory(cell);
			this.replaceCell(cell, 0, 0);
		} else if (type == KEY_BLUE || type == KEY_GREEN || type == KEY_RED) {
			// A key stays in place when collectKey refuses it, and so does a healing item when
			// heal refuses.
			if (this.screen.collectKey(cell)) {
				this.replaceCell(cell, 0, 0);
			}
		} else if (type == HEAL) {
			if (this.screen.heal(50.0F)) {
				SoundEffectManager.playAt(camera, 40, x, y);
				this.replaceCell(cell, 0, 0);
			}
		} else if (type == SAVE_POINT) {
			this.screen.reachSavePoint(cell);
		} else if (type == TELEPORT) {
			this.teleport(cell);
		} else if (type == BOOSTER) {
			this.screen.boost(2.5F);
			SoundEffectManager.playAt(camera, 19, x, y);
		} else if (type == PLATE) {
			slot.timer = 1;
			SoundEffectManager.playAt(camera, 16, x, y);
			this.viewport.invalidate();
		} else if (type >= BUTTON_BLUE && type <= BUTTON_RED) {
			// A button toggles on every entry. A plate or trap is pressed only while the player
			// stands on it (playerLeaves).
			slot.timer = slot.timer == 0 ? 1 : 0;
			SoundEffectManager.playAt(camera, 21, x, y);
			this.viewport.invalidate();
		} else if (type == ARROW_TRAP) {
			slot.timer = 1;
			SoundEffectManager.playAt(camera, 16, x, y);
			// Fires every armed launcher within 8 cells.
			int[] launchers = this.cellsById.rows[LAUNCHER];
			if (launchers != null) {
				for (int k = 0; k < launchers.length; k++) {
					CopyableState launcher = this.tiles[launchers[k]];
					// This fires every armed launcher nearby, whatever its countdown and period.
					if (launcher.type == LAUNCHER && launcher.timeline.alive == 1 && Util.distance(launcher.timeline.kind, slot.kind) < 8 && Util.distance(launcher.timeline.count, slot.count) < 8) {
						this.shoot(launcher, ARROW);
					}
				}
			}
			this.viewport.invalidate();
		} else if (type == WATER) {
			SoundEffectManager.playAt(camera, this.mode == 3 ? 32 : 35, x, y);
		} else if (type == END) {
			this.screen.reachEnd(cell);
		}
	}

	/** The player left a cell. */
	final void playerLeaves(CopyableState cell) {
		// Kind 3 runs the cell's leaving rules.
		this.fire(cell.timeline.particles, 3, null);
		if (cell.type == PLATE || cell.type == ARROW_TRAP) {
			cell.timeline.timer = 0;
			if (cell.type == PLATE) {
				SoundEffectManager.playAt(this.screen.camera, 17, cell.timeline.kind + 0.5F, cell.timeline.count + 0.5F);
			}
			this.viewport.invalidate();
		}
	}

	/**
	 * The player rolled into a solid cell at impactSpeed (cells/s) from direction side (0: the
	 * player came from above, 1 below, 2 left, 3 right). Returns the bounce factor to use.
	 */
	final float playerHits(CopyableState cell, float impactSpeed, int side) {
		if (cell == null) {
			// Outside the grid there is no cell; it bounces like an ordinary wall.
			return 0.35F;
		}
		int type = cell.type;
		SpawnSlot slot = cell.timeline;
		float x = slot.kind + 0.5F;
		float y = slot.count + 0.5F;
		Camera camera = this.screen.camera;
		if (isKeyDoor(type) && slot.alive == 1) {
			// Example: KEY_DOOR_RED 11203 needs KEY_RED 11130. An opened door returns 0, so there
			// is no bounce.
			int key = KEY_BLUE + (type - KEY_DOOR_BLUE) * 10;
			if (this.screen.useKey(key)) {
				this.setActive(cell, false);
				SoundEffectManager.playAt(camera, this.mode == 4 ? 47 : 10, x, y);
				return 0.0F;
			}
		} else if (type == SPRING) {
			// A spring throws back what hits its face.
			if (side == slot.flag) {
				SoundEffectManager.playAt(camera, 4, x, y);
				slot.timer = 100;
				this.viewport.invalidate();
				// A bounce above 1 throws the player back faster than they came.
				return 1.6F;
			}
		} else if (type == DIAMOND) {
			if (impactSpeed > 1.0F) {
				SoundEffectManager.playAt(camera, 20, x, y);
			}
			return 0.9F;
		} else if (type == TNT) {
			if (impactSpeed > 2.5F || this.screen.isBurning()) {
				this.explode(cell);
				return 0.2F;
			}
		} else if (type == STONE) {
			if (impactSpeed > 4.0F) {
				this.crackStone(cell, 1);
				return 0.1F;
			}
		} else if (type == FIELD) {
			// A force field zaps what runs into it.
			if (impactSpeed > 1.5F) {
				SoundEffectManager.playAt(camera, 27, x, y);
				this.screen.damage(5.0F, 0);
			}
			return 0.6F;
		}
		if (impactSpeed > 2.0F) {
			SoundEffectManager.playAt(camera, 1, x, y);
			// The hit effect grows with the impact: GameData.getBonus gives 0..3 extra rings.
			int tier = (int) (impactSpeed / 2.0F);
			// tier is whole multiples of 2 cells/s: an impact of 5 gives tier 2.
			int rings = GameData.getBonus(type, tier, (short) 1);
			for (int k = 0; k < rings; k++) {
				this.screen.addRing(x - dirX(side) * 0.5F, y - dirY(side) * 0.5F, 4);
			}
		}
		return 0.35F;
	}

	/** A stone cracks (2002, then 2001, GameData.getUpgradeId) and breaks on the fourth hit. */
	final void crackStone(CopyableState cell, int hits) {
		SpawnSlot slot = cell.timeline;
		// timer counts hits: a cannonball gives 2, a fast roll 1 and an explosion 4, which breaks
		// the stone at once.
		slot.timer += hits;
		float x = slot.kind + 0.5F;
		float y = slot.count + 0.5F;
		if (slot.timer >= 4) {
			this.replaceCell(cell, 0, 0);
			SoundEffectManager.playAt(this.screen.camera, 18, x, y);
			this.screen.effects.emitSparks(x, y, 0);
			this.screen.camera.shakeByDistance(200, 2.0F, x, y);
			AchievementManager achievements = this.screen.game.achievements;
			if (achievements != null) {
				achievements.incrementProgress(23);
			}
		} else {
			// frames then holds the cracked variant id instead of the level file's parameter.
			slot.frames = GameData.getUpgradeId(STONE, slot.timer);
			SoundEffectManager.playAt(this.screen.camera, 41, x, y);
			this.viewport.invalidate();
		}
	}

	/** TNT blows up, clearing itself and the blocks around it (flag 8 of GameData.getSlotCode). */
	final void explode(CopyableState cell) {
		int cx = cell.timeline.kind;
		int cy = cell.timeline.count;
		// The TNT is cleared first, so the recursive explosion of a neighbour does not come back
		// to it.
		this.replaceCell(cell, 0, 0);
		for (int y = cy - 1; y <= cy + 1; y++) {
			for (int x = cx - 1; x <= cx + 1; x++) {
				CopyableState near = this.cellAt(x, y);
				// The outer ring survives explosions.
				if (near == null || x <= 0 || y <= 0 || x >= this.width - 1 || y >= this.height - 1) {
					continue;
				}
				if (near.type == TNT) {
					this.explode(near);
				} else if ((GameData.getSlotCode(near.type) & 8) != 0 && near.type != MAGNET) {
					this.replaceCell(near, 0, 0);
				} else if (near.type == STONE) {
					// Magnets are spared from clearing by flag 8; a stone takes 4 hits and breaks.
					this.crackStone(near, 4);
				}
			}
		}
		float x = cx + 0.5F;
		float y = cy + 0.5F;
		SoundEffectManager.playAt(this.screen.camera, 36, x, y);
		this.screen.camera.shakeByDistance(600, 6.0F, x, y);
		for (int d = 0; d < 4; d++) {
			this.screen.effects.emitBurst(x, y, d);
		}
		this.screen.addRing(x, y, 3);
		this.screen.explosionAt(x, y);
	}

	private void teleport(CopyableState cell) {
		int[] list = this.cellsById.rows[TELEPORT];
		if (list == null) {
			return;
		}
		int here = cell.timeline.kind + cell.timeline.count * this.width;
		// Teleports pair up in reading order: the first with the second, the third with the fourth.
		int count = 0;
		int position = -1;
		int[] live = new int[list.length];
		for (int k = 0; k < list.length; k++) {
			// The check skips consecutive duplicate entries and cells that are no longer
			// teleports.
			if (this.tiles[list[k]].type == TELEPORT && (count == 0 || live[count - 1] != list[k])) {
				if (list[k] == here) {
					position = count;
				}
				live[count++] = list[k];
			}
		}
		if (position < 0) {
			return;
		}
		// Flipping bit 0 pairs 0 with 1 and 2 with 3.
		int pair = position ^ 1;
		// A last, unpaired teleport does nothing.
		if (pair >= count) {
			return;
		}
		CopyableState target = this.tiles[live[pair]];
		this.screen.teleportTo(target);
		SoundEffectManager.playAt(this.screen.camera, 5, target.timeline.kind + 0.5F, target.timeline.count + 0.5F);
	}

	/** Draws the grid once (the first frame of the level). */
	final void drawWorld() {
		if (this.viewport != null) {
			this.viewport.draw(this.screen.camera);
		}
	}
}
