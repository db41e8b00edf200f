/*
 * Keeps one growable int array for each of 16500 indexes, filled through add(index, value).
 */
package fi.selverel.AlienExplorer;

public final class IntListTable {
	
	int capacity;
	
	public int[][] rows;

	public IntListTable() {
		this.capacity = 16500;
		this.rows = new int[this.capacity][];
	}

	public final void add(int index, int value) {
		// Indexes outside 0 to capacity-1 are dropped; each append copies the row into an array
		// one element longer.
		if (index >= 0 && index < this.capacity) {
			if (rows[index] == null) {
				rows[index] = new int[1];
			} else {
				int[] expanded = new int[rows[index].length + 1];
				for (int i = 0; i < rows[index].length; i++) {
					expanded[i] = rows[index][i];
				}
				rows[index] = expanded;
			}
			rows[index][rows[index].length - 1] = value;
		}
	}
}
