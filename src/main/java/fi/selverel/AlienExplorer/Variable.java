package fi.selverel.AlienExplorer;

/**
 * Name and integer value entry in ScriptParser's variable list; the value is overwritten in place
 * when reassigned.
 */
final class Variable {
	final ScriptParser owner;
	String name;
	int value;

	public Variable(ScriptParser owner, String name, int value) {
		this.owner = owner;
		this.name = name;
		this.value = value;
	}
}
