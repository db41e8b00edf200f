/*
 * Holds up to capacity Combinable references in a fixed array, with count marking the used prefix.
 */
package fi.selverel.AlienExplorer;

public final class ItemList {

	public int capacity;
	public Combinable items[];
	public int count;
	
	
	public ItemList(int capacity) {
		this.capacity = capacity;
		items = new Combinable[capacity];
		count = 0;
	}
	
	// Swaps the item with the last one, then shrinks the list.
	public final void removeAt(int i) {
		// Order is not kept: removing index 0 of [a,b,c] leaves [c,b] in use.
		if (count>0) {
			if (i!=count-1) {
				Combinable temp = items[i];
				
				items[i] = items[count-1];
				items[count-1] = temp;
			}
			count--;
		}
		
	}

	/**
	 * Copies references only; other needs capacity of at least count.
	 */
	public final void copyTo(ItemList other) {
		for (int k=0;k<count;k++) {
			other.items[k] =  items[k];
		}
		other.count = count;
	}
	
	public final void add(Combinable item) {
		// Adds beyond capacity are dropped silently.
		if (count<capacity) {
			items[count++] = item;
		}
	}
	
	public final void applyTo(ItemList other) {
		for (int k=0;k<count;k++) {
			// Pairs items by index with other's item in the same slot.
			items[k].combineWith(other.items[k]);
		}
		other.count = count;
	}
	
}
