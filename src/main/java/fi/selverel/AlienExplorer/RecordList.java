package fi.selverel.AlienExplorer;

/**
 * Non-thread safe
 */
public final class RecordList {

	public int count;
	public Record[] records = new Record[4];

	/**
	 * Constructor
	 */
	public RecordList() {
		records[0] = new Record();
		records[1] = new Record();
		records[2] = new Record();
		records[3] = new Record();
	}

	/**
	 * Put a pair into this list
	 * 
	 * @param key1
	 * @param key2
	 * @param value
	 * @param extra1 Extra value
	 * @param extra2 Extra value
	 */
	public final void put(int key1, int key2, int value, int extra1, int extra2) {
		for (int i = 0; i < count; i++) {
			if (key1 == records[i].key1 && key2 == records[i].key2) {
				if (value > records[i].value) {
					records[i].value = value;
					records[i].extra1 = extra1;
					records[i].extra2 = extra2;
				}
				return;
			}
		}
		records[count].key1 = key1;
		records[count].key2 = key2;
		records[count].value = value;
		records[count].extra1 = extra1;
		records[count].extra2 = extra2;
		count++;
	}
}
