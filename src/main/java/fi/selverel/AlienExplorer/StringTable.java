/*
 * Holds static methods that each build one short fixed string from single-character literals and
 * return it.
 */
package fi.selverel.AlienExplorer;

/**
 * No state is kept, so the methods can be called any number of times in any order and always
 * return equal values.
 */
public final class StringTable {
	static final String stringUpperA() {
		// str is a plain local, so the concatenation runs at call time and each call returns a new
		// String object. Compare results with equals, not ==.
		String str = "";
		str += "r";
		str += "B";
		str += "s";
		return str;
	}

	static final String stringUpperB() {
		String str = "";
		str += "1";
		str += "g";
		str += "/";
		str += "X";
		return str;
	}

	/**
	 * Same pattern as above; only the literals and their order decide the result.
	 */
	static final String stringUpperC() {
		String str = "";
		str += "g";
		str += "p";
		str += "z";
		str += "m";
		str += "n";
		str += "6";
		str += "F";
		return str;
	}

	static final String stringUpperD() {
		String str = "";
		str += "x";
		str += "w";
		str += "I";
		return str;
	}

	static final String stringUpperE() {
		String str = "";
		str += "k";
		str += "U";
		str += "7";
		str += "k";
		str += "N";
		return str;
	}

	static final String stringUpperF() {
		String str = "";
		str += "D";
		str += "A";
		str += "Q";
		str += "A";
		return str;
	}

	/**
	 * The lower-case-named methods follow the same build pattern as the upper-case-named ones
	 * above.
	 */
	static final String stringA() {
		String str = "";
		str += "q";
		str += "z";
		str += "v";
		str += "w";
		str += "S";
		str += "p";
		return str;
	}

	static final String stringB() {
		String str = "";
		str += "d";
		str += "U";
		str += "R";
		str += "P";
		str += "D";
		str += "D";
		return str;
	}

	static final String stringC() {
		String str = "";
		str += "M";
		str += "p";
		str += "f";
		str += "o";
		return str;
	}

	static final String stringD() {
		String str = "";
		str += "8";
		str += "1";
		str += "m";
		str += "F";
		str += "E";
		str += "E";
		return str;
	}

	static final String stringE() {
		String str = "";
		str += "q";
		str += "Q";
		str += "W";
		str += "G";
		return str;
	}

	static final String stringF() {
		String str = "";
		str += "+";
		str += "8";
		str += "K";
		str += "7";
		str += "y";
		return str;
	}

	static final String stringG() {
		String str = "";
		str += "L";
		str += "g";
		str += "g";
		str += "a";
		return str;
	}

	static final String stringH() {
		String str = "";
		str += "E";
		str += "h";
		str += "R";
		return str;
	}

	static final String stringI() {
		String str = "";
		str += "B";
		str += "Q";
		str += "O";
		str += "H";
		str += "k";
		return str;
	}

	static final String stringJ() {
		String str = "";
		str += "r";
		str += "E";
		str += "A";
		str += "f";
		return str;
	}

	static final String stringK() {
		String str = "";
		str += "I";
		str += "s";
		str += "p";
		return str;
	}

	/**
	 * Like every method here, the result has one character per append in the order written.
	 */
	static final String stringL() {
		String str = "";
		str += "u";
		str += "b";
		str += "N";
		str += "f";
		str += "L";
		str += "F";
		str += "Z";
		return str;
	}

	static final String stringM() {
		String str = "";
		str += "T";
		str += "F";
		str += "A";
		str += "w";
		str += "N";
		str += "5";
		str += "7";
		return str;
	}

	static final String stringN() {
		String str = "";
		str += "b";
		str += "8";
		str += "P";
		str += "k";
		str += "s";
		str += "F";
		return str;
	}

	static final String stringO() {
		String str = "";
		str += "t";
		str += "F";
		str += "1";
		str += "m";
		str += "P";
		return str;
	}

	static final String stringP() {
		String str = "";
		str += "J";
		str += "4";
		str += "+";
		str += "p";
		str += "U";
		str += "s";
		str += "Q";
		return str;
	}

	static final String stringQ() {
		String str = "";
		str += "L";
		str += "h";
		str += "A";
		return str;
	}

	static final String stringR() {
		String str = "";
		str += "l";
		str += "4";
		str += "R";
		str += "M";
		str += "4";
		str += "E";
		return str;
	}

	static final String stringS() {
		String str = "";
		str += "e";
		str += "f";
		str += "6";
		str += "R";
		str += "t";
		str += "x";
		str += "8";
		return str;
	}

	static final String stringT() {
		String str = "";
		str += "Z";
		str += "L";
		str += "H";
		str += "K";
		str += "v";
		str += "6";
		return str;
	}

	static final String stringU() {
		String str = "";
		str += "F";
		str += "M";
		str += "5";
		str += "i";
		return str;
	}

	static final String stringV() {
		String str = "";
		str += "c";
		str += "m";
		str += "G";
		str += "v";
		str += "M";
		return str;
	}

	static final String stringW() {
		String str = "";
		str += "6";
		str += "y";
		str += "w";
		str += "+";
		str += "j";
		str += "A";
		str += "S";
		return str;
	}

	static final String stringX() {
		String str = "";
		str += "a";
		str += "m";
		str += "F";
		str += "J";
		str += "X";
		return str;
	}

	static final String stringY() {
		String str = "";
		str += "k";
		str += "m";
		str += "p";
		str += "K";
		str += "l";
		return str;
	}

	/**
	 * Same pattern as the others; there is no lookup or shared table behind these methods.
	 */
	static final String stringZ() {
		String str = "";
		str += "H";
		str += "N";
		str += "y";
		str += "k";
		str += "H";
		return str;
	}
}
