package fi.selverel.AlienExplorer;

/**
 * String helpers for the level script parser.
 */
public final class MathHelper {

	/**
	 * Whether the text is a non-empty run of digits.
	 */
	public static boolean isInteger(String s) {
		// Empty text is rejected here because the loop below would accept it.
		if (s.length() == 0) {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			if (!Character.isDigit(s.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The number the text starts with, 0 if it starts with no digit; "3x" gives 3.
	 */
	public static int parseLeadingInt(String s) {
		int value = 0;
		for (int i = 0; i < s.length() && Character.isDigit(s.charAt(i)); i++) {
			// Each digit shifts the value one decimal place: "42" gives 4, then 4 * 10 + 2 = 42.
			value = value * 10 + (s.charAt(i) - '0');
		}
		return value;
	}

	/**
	 * Turns each run of spaces and tabs into one space.
	 */
	public static String removeDoubleSpaces(String s) {
		// Single spaces stay as they are; " \t  " becomes " ".
		return s.replaceAll("[ \t]+", " ");
	}

	/**
	 * Whether every character of s is one of allowed.
	 */
	public static boolean containsOnlyChars(String s, String allowed) {
		for (int i = 0; i < s.length(); i++) {
			// Empty s passes, since the loop never runs.
			if (allowed.indexOf(s.charAt(i)) == -1) {
				return false;
			}
		}
		return true;
	}
}
