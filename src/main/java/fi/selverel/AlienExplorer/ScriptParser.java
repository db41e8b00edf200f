package fi.selverel.AlienExplorer;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;

/**
 * Parser for game scripts. Responsible for interpreting rule lines, variables
 * and simulation settings. Populates tiles and triggers based on input data.
 */
public final class ScriptParser {
	/**
	 * Value set by the -16045 script command; reset when parsing starts.
	 */
	public static int pendingMode = 0;
	/**
	 * Row-major tile grid indexed width * y + x; a missing entry is created the first time a rule
	 * is attached to it.
	 */
	private CopyableState[] cells;
	private int width;
	private Array commands;
	private Array triggers;
	/**
	 * Set by the simulate command (-16044) as the rule's dstX multiplied by 1000.
	 */
	int simulateMillis;
	/**
	 * Unordered list of Variable; lookups take the first entry whose name matches.
	 */
	private Array variables;

	/**
	 * Initialize parser with level data arrays and predefined variable
	 * constants.
	 */
	public ScriptParser(CopyableState[] cells, int width, Array commands, Array triggers) {
		this.cells = cells;
		this.width = width;
		this.commands = commands;
		this.triggers = triggers;
		simulateMillis = 0;
		// The static pendingMode is reset here as well as in parseScript, so a new parser never
		// sees a value left by an earlier one.
		pendingMode = 0;
		variables = new Array();
		// Script text can use these names in place of the numeric codes; a script assignment to
		// the same name overwrites the value.
		setVariable("onload", -16001);
		setVariable("simulate", -16044);
		setVariable("cammove", -30000);
		setVariable("camfade", -31000);
		setVariable("camspeed", -32001);
		setVariable("enable", -257);
		setVariable("disable", -258);
		setVariable("toggle", -259);
		setVariable("up", -304);
		setVariable("down", -305);
		setVariable("left", -306);
		setVariable("right", -307);
		setVariable("mod1", -280);
		setVariable("mod2", -281);
		setVariable("mod3", -282);
		setVariable("modx", -283);
		setVariable("mody", -284);
		setVariable("ifx", -285);
		setVariable("ify", -286);
		setVariable("if1", -289);
		setVariable("if2", -290);
		setVariable("if3", -291);
		setVariable("rngx", -287);
		setVariable("rngy", -288);
		setVariable("ifa", -295);
		setVariable("shake", -32000);
		setVariable("icon", -29503);
		setVariable("light", -27000);
	}

	/**
	 * Evaluate a mathematical expression string, including variable references.
	 */
	private int evaluateExpression(String expr) {
		StringBuffer buffer = new StringBuffer(32);
		int len = expr.length();
		int result = 0;
		// 1 means the next term is added, 2 means it is subtracted.
		int operation = 1;
		// Gathers characters into a term until '+' or '-' or the end, then applies the term with
		// the operator that preceded it. Example: "5-x+2" with x = 3 gives 5 - 3 + 2 = 4.
		for (int i = 0; i < len; i++) {
			// The last character is appended before the term closes, so the final term includes
			// it.
			if (i == len - 1) {
				buffer.append(expr.charAt(i));
			}
			if (i == len - 1 || expr.charAt(i) == '+' || expr.charAt(i) == '-') {
				String temp = buffer.toString().trim();
				int value;
				if (MathHelper.isInteger(temp)) {
					value = MathHelper.parseLeadingInt(temp);
				} else {
					// A term that is not an integer is looked up as a variable; an unknown name
					// counts as 0.
					value = getVariable(temp);
				}
				if (operation == 1) {
					result = result + value;
				} else {
					result = result - value;
				}
				if (expr.charAt(i) == '+') {
					operation = 1;
				} else if (expr.charAt(i) == '-') {
					operation = 2;
				}
				buffer.delete(0, buffer.length());
			} else {
				buffer.append(expr.charAt(i));
			}
		}
		return result;
	}

	/**
	 * Parse a value pair split by the delimiter, or a single bracketed value
	 * of the form [x].
	 */
	private Coord parseRange(String data, String delimiter) {
		// Example: "3,4" gives X 3, Y 4 with hasY set; "7" gives X 7 with hasY false; "[2+1]"
		// evaluates only the bracketed part into X and sets active.
		Coord result = new Coord();
		if (data.indexOf('[') == -1 || data.indexOf(']') == -1) {
			String[] coords = data.split(delimiter);
			if (coords.length >= 2) {
				result.coordX = evaluateExpression(coords[0]);
				result.coordY = evaluateExpression(coords[1]);
				result.hasY = true;
			} else {
				result.coordX = evaluateExpression(data);
				result.coordY = 0;
				result.hasY = false;
			}
		} else {
			result.coordX = evaluateExpression(
					data.substring(data.indexOf('[') + 1, data.indexOf(']')));
			result.active = true;
		}
		return result;
	}

	/**
	 * Assign or update a variable by name.
	 */
	private void setVariable(String name, int value) {
		// Linear search, so reassigning a name updates its entry in place instead of adding a
		// duplicate.
		boolean exists = false;
		for (int i = 0; i < variables.size; i++) {
			Variable varIt = (Variable) variables.get(i);
			if (varIt.name.equals(name)) {
				varIt.value = value;
				exists = true;
				break;
			}
		}
		if (!exists) {
			Variable newVar = new Variable(this, name, value);
			variables.add(newVar);
		}
	}

	/**
	 * Add a command rule to specific tile cell for execution.
	 */
	private void addCommandToCell(short x, short y, Rule cmd) {
		// Tile coordinates map row-major; for example, x 2, y 3 with width 10 is index 32.
		int index = width * y + x;
		CopyableState cell = cells[index];
		if (cell == null) {
			cell = new CopyableState();
			cells[index] = cell;
		}
		if (cell.timeline == null) {
			cell.timeline = new SpawnSlot();
		}
		// The array grows by one slot and copies the old entries, so rules stay in the order the
		// script attached them.
		if (cell.timeline.particles == null) {
			cell.timeline.particles = new Rule[1];
		} else {
			Rule[] expanded = new Rule[cell.timeline.particles.length + 1];
			for (int k = 0; k < cell.timeline.particles.length; k++) {
				expanded[k] = cell.timeline.particles[k];
			}
			cell.timeline.particles = expanded;
		}
		cell.timeline.particles[cell.timeline.particles.length - 1] = cmd;
	}

	/**
	 * Retrieve a variable's integer value by name.
	 */
	private int getVariable(String name) {
		// Returns 0 for a missing name, which cannot be told apart from a variable that holds 0.
		int result = 0;
		for (int i = 0; i < variables.size; i++) {
			Variable varIt = (Variable) variables.get(i);
			if (varIt.name.equals(name)) {
				result = varIt.value;
				break;
			}
		}
		return result;
	}

	/**
	 * Parse one script line, either an assignment or a command.
	 */
	private void parseLine(String s) {
		// The comment and length checks run before trimming, so a '#' after leading spaces does
		// not mark a comment.
		if (s.length() <= 2 || s.charAt(0) == '#' || s.charAt(0) == '\'') {
			return;
		}
		// Collapsing repeated spaces keeps split(" ") from producing empty tokens.
		s = MathHelper.removeDoubleSpaces(s.trim());
		String[] tokens = s.split(" ");
		// Any '=' makes the whole line an assignment, even if it also has three or more tokens.
		if (s.indexOf('=') != -1) {
			int eqIndex = s.indexOf('=');
			String varName = s.substring(0, eqIndex).trim();
			String valData = s.substring(eqIndex + 1).trim();
			// Semicolon options are picked by 1-based difficulty; "a=1;2;3" at difficulty 2 sets a
			// to 2, and when there are fewer options than the difficulty the whole value text is
			// evaluated instead.
			String[] options = valData.split(";");
			if (options.length >= GameSettings.difficulty) {
				setVariable(varName, evaluateExpression(
						options[GameSettings.difficulty - 1]));
			} else {
				setVariable(varName, evaluateExpression(valData));
			}
		} else if (tokens.length >= 3) {
			short amount = 0;
			int mode = 0;
			boolean abort = false;
			boolean active = true;
			int value = 0;
			int dstX = 0;
			Coord srcRange = null;
			Coord dstRange = null;
			boolean validForDifficulty = true;
			int count = evaluateExpression(tokens[2]);
			String desc = null;
			// Character code 120 is 'x'; a token such as "3,4x5,6" gives two corners, each parsed
			// as a comma pair.
			if (tokens[0].indexOf(120) != -1) {
				String[] xTokens = tokens[0].split("x");
				if (xTokens.length >= 2) {
					srcRange = parseRange(xTokens[0], ",");
					dstRange = parseRange(xTokens[1], ",");
				}
			} else {
				srcRange = parseRange(tokens[0], ",");
				dstRange = null;
			}
			Coord srcY = null;
			Coord dstY2 = null;
			if (tokens[1].indexOf(120) != -1) {
				String[] yTokens = tokens[1].split("x");
				if (yTokens.length >= 2) {
					srcY = parseRange(yTokens[0], ",");
					dstY2 = parseRange(yTokens[1], ",");
				}
			} else {
				srcY = parseRange(tokens[1], ",");
				dstY2 = null;
			}
			// Each flag token is tested against the keywords in this order, so only the first
			// keyword it contains takes effect.
			for (int k = 3; k < tokens.length; k++) {
				String tDetail = tokens[k].trim();
				if (tDetail.indexOf("once") != -1) {
					amount = 1;
				} else if (tDetail.indexOf("abort") != -1) {
					abort = true;
				} else if (tDetail.indexOf("inv") != -1) {
					mode = 1;
				} else if (tDetail.indexOf("oninit") != -1) {
					mode = 2;
				} else if (tDetail.indexOf("onclear") != -1) {
					mode = 3;
				} else if (tDetail.indexOf("off") != -1) {
					active = false;
				} else if (tDetail.indexOf("d:") != -1) {
					String dData = tDetail
							.substring(tDetail.indexOf("d:") + 2);
					validForDifficulty = (GameSettings.difficulty == 1
							&& dData.indexOf('e') != -1);
					if (GameSettings.difficulty == 2
							&& dData.indexOf('n') != -1) {
						validForDifficulty = true;
					}
					if (GameSettings.difficulty == 3
							&& dData.indexOf('h') != -1) {
						validForDifficulty = true;
					}
					if (GameSettings.difficulty == 4
							&& dData.indexOf('i') != -1) {
						validForDifficulty = true;
					}
				} else if (tDetail.indexOf("m:") != -1) {
					String mData = tDetail
							.substring(tDetail.indexOf("m:") + 2);
					int mLen = mData.length();
					int end = mData.indexOf(' ');
					if (end == -1 || end >= mLen) {
						end = mLen;
					}
					desc = mData.substring(0, end).replaceAll("_", " ");
				} else {
					// A token of digits ending in a single 'x', such as "5x", sets the amount to
					// 5. Any other unmatched token, including "3xx", is read as a "value;dstX"
					// pair.
					if (MathHelper.containsOnlyChars(tDetail, "0123456789x")
							&& tDetail.charAt(tDetail.length() - 1) == 'x') {
						int xc = 0;
						for (int x = tDetail.length() - 1; x >= 0; x--) {
							if (tDetail.charAt(x) >= 'x'
									&& tDetail.charAt(x) <= 'x') {
								xc++;
							}
						}
						if (xc == 1) {
							amount = (short) MathHelper.parseLeadingInt(tDetail);
							continue;
						}
					}
					Coord valPair = parseRange(tDetail, ";");
					value = valPair.coordX;
					dstX = valPair.coordY;
				}
			}
			// With neither "once" nor an "Nx" token, the amount becomes -1.
			if (amount == 0) {
				amount = -1;
			}
			// The rule is dropped if a position token containing 'x' lacked its second part, or if
			// a d: list excluded the current difficulty.
			if (srcRange == null || srcY == null
					|| !validForDifficulty) {
				return;
			}
			Rule rule = new Rule((short) srcRange.coordX, srcRange, dstRange,
					srcY, dstY2, (short) count, value, dstX, amount,
					(byte) mode, active, desc);
			rule.flagP = abort;
			// A positive first value with no second value, or a negative one, binds the rule to a
			// Timer. For example, "7,-2" looks for a Timer whose interval is 7 and whose id is 2,
			// searching from the newest, and creates one if none matches.
			if (srcRange.coordX > 0
					&& (!srcRange.hasY || srcRange.coordY < 0)) {
				// Rule attached to a trigger instead of a tile cell
				int id = srcRange.coordX;
				int interval = srcRange.coordY * -1;
				Timer timer = null;
				for (int l = triggers.size - 1; l >= 0; l--) {
					if (((Timer) triggers.get(l)).interval == id
							&& ((Timer) triggers.get(l)).id == interval) {
						timer = (Timer) triggers.get(l);
						break;
					}
				}
				if (timer == null) {
					timer = new Timer(interval, id);
					triggers.add(timer);
				}
				// The new rule is put at index 0, so a timer's children run in reverse script
				// order.
				if (timer.children == null) {
					timer.children = new Rule[1];
				} else {
					Rule[] expanded = new Rule[timer.children.length + 1];
					for (int m = 0; m < timer.children.length; m++) {
						expanded[m + 1] = timer.children[m];
					}
					timer.children = expanded;
				}
				timer.children[0] = rule;
				// The timer is active only while at least one of its child rules is enabled.
				boolean en = false;
				for (int n = timer.children.length - 1; n >= 0; n--) {
					if (timer.children[n].enabled) {
						en = true;
						break;
					}
				}
				timer.active = en;
			} else if (srcRange.coordX < 0) {
				if (srcRange.coordX == -16042) {
					// -16042 sets score from the second coordinate, and coins to value - 1 when
					// value is in 1 to 100.
					GameData.score = srcRange.coordY;
					if (rule.value > 0 && rule.value <= 100) {
						GameData.coins = rule.value - 1;
					}
				} else if (srcRange.coordX == -16043) {
					// -16043 packs dstX, dstY, value and the second coordinate, each on a 0 to 255
					// scale, into one colour float; 255 maps to 1.0.
					float a = srcRange.coordY / 255.0F;
					GameData.difficulty = Color.toFloatBits(
							rule.dstX / 255.0F, rule.dstY / 255.0F,
							rule.value / 255.0F, a);
				} else if (srcRange.coordX == -16044) {
					simulateMillis = rule.dstX * 1000;
				} else if (srcRange.coordX == -16045) {
					pendingMode = srcRange.coordY;
				} else {
					commands.add(rule);
				}
			} else {
				// Script coordinates are shifted by one before indexing, so script tile (0,0) goes
				// to cell (1,1); this branch is also taken when the first value is 0.
				srcRange.coordX++;
				srcRange.coordY++;
				if (dstRange != null) {
					dstRange.coordX++;
					dstRange.coordY++;
					// Both corners are inclusive, and every cell in the rectangle receives the
					// same Rule instance.
					for (int ty = srcRange.coordY; ty <= dstRange.coordY; ty++) {
						for (int tx = srcRange.coordX; tx <= dstRange.coordX; tx++) {
							addCommandToCell((short) tx, (short) ty, rule);
						}
					}
				} else {
					addCommandToCell((short) srcRange.coordX,
							(short) srcRange.coordY, rule);
				}
			}
		}
	}

	/**
	 * Process full script data by splitting lines and handling block comments.
	 */
	public final void parseScript(byte[] scriptData) {
		// Each byte becomes one char, so multi-byte text is not decoded.
		StringBuffer lineBuffer = new StringBuffer(1024);
		int len = scriptData.length;
		pendingMode = 0;
		int commentLevel = 0;
		for (int i = 0; i < len; i++) {
			if (i < len - 1) {
				if (scriptData[i] == '*' && scriptData[i + 1] == '/' && commentLevel > 0) {
					// The closing characters belong to the comment.
					commentLevel--;
					i++;
					continue;
				}
				// The '/' and '*' that open a comment are skipped because the depth is already
				// positive when the append check runs.
				if (scriptData[i] == '/' && scriptData[i + 1] == '*') {
					commentLevel++;
				}
			}
			if (commentLevel == 0) {
				if (scriptData[i] != '\n') {
					lineBuffer.append((char) scriptData[i]);
				} else {
					parseLine(lineBuffer.toString());
					lineBuffer.delete(0, lineBuffer.length());
				}
			}
		}
		// A last line with no trailing newline is still parsed, unless it falls inside an unclosed
		// comment.
		if (lineBuffer.length() > 0 && commentLevel == 0) {
			parseLine(lineBuffer.toString());
		}
	}

}
