/*
 * Collects text in a libGDX StringBuilder and puts one tab per indent level in front of each
 * appended piece; toString returns everything written so far.
 */
package fi.selverel.AlienExplorer;

/**
 * Text output with indent writing for string building.
 */
public final class IndentWriter {
	private com.badlogic.gdx.utils.StringBuilder buffer;
	private int indentLevel = 0;

	public IndentWriter() {
		this.buffer = new com.badlogic.gdx.utils.StringBuilder();
	}

	/**
	 * Tabs go before every call, not only at line starts, so two appends on one line indent twice.
	 * A level of zero or below adds no tabs.
	 */
	public final IndentWriter append(String str, Object... args) {
		for (int i = 0; i < indentLevel; i++) {
			buffer.append("\t");
		}
		buffer.append(String.format(str, args));
		return this;
	}

	public final void newLine() {
		buffer.append("\n");
	}

	public final void indent(int amount) {
		indentLevel += amount;
	}

	@Override
	public final String toString() {
		return buffer.toString();
	}
}
