/*
 * Keeps an integer in memory and in preferences in a disguised form. In memory, counter holds the
 * value plus a random offset. When saved, counter, offset and a checksum are packed into 24 bytes,
 * reordered with shuffleOrder and encoded as Base64. load restores the value or resets it when the
 * checksum does not match, and save picks a fresh offset before writing.
 */
package fi.selverel.AlienExplorer;

import java.util.Random;

final class TamperProofCounter {
	ByteGrid packedState;
	String storageKey;
	int defaultValue;
	int counter;
	byte[] scratch;
	int offset;
	Random random;
	byte[] buffer;
	private static String tag = "lRLBEpWb";
	private static final int[] shuffleOrder = new int[] { 12, 7, 19, 3, 21, 6, 8, 17, 11, 23, 4, 20, 9, 14, 16, 22, 1, 13, 0, 10, 15, 5, 2, 18 };
	
	TamperProofCounter(String key, int initialValue) {
		packedState = new ByteGrid(3, 8);
		scratch = new byte[8 * 3];
		storageKey = key;
		defaultValue = initialValue;
		buffer = new byte[8 * 3];
		random = new Random();
		// Offset between 160,000,000 and 319,999,999.
		offset = random.nextInt(160000000) + 160000000;
	}
	
	/**
	 * Folds the first 16 bytes of the packed data into a polynomial hash with multiplier 31,
	 * starting from a fixed seed.
	 */
	private static long checksum(byte[] data) {
		final int n = 8 * 2;
		long sum = 1235711131175321L;
		for (int i = 0; i < n; i++) {
			int value = data[i];
			sum = (31L * sum) + value;
		}
		return sum;
	}
	
	public static void touch() {
		// no-op
	}
	
	public final void setValue(int value) {
		counter = value + offset;
	}
	
	final void load() {
		String stored = Prefs.getString(storageKey);
		// A missing or one-character entry starts from defaultValue and is written out at once.
		if (stored == null || stored.length() <= 1) {
			setValue(defaultValue);
			save();
		}
		else {
			byte[] arr = com.badlogic.gdx.utils.Base64Coder.decode(stored);
			// Reverses the reordering done by save by putting each byte back at its shuffleOrder
			// index.
			for (int i = 0; i < 8 * 3; i++) {
				buffer[shuffleOrder[i]] = arr[i];
			}
			for (int i = 0; i < 8 * 3; i++) {
				packedState.data[i] = buffer[i];
			}
			long checkTest = packedState.getValue(2, 0, 8);
			// On a match, the stored counter and offset are used as saved. On a mismatch, the
			// value becomes 0 rather than defaultValue and is not written until the next save
			// call.
			if (checkTest == checksum(packedState.data)) {
				counter = (int)packedState.getValue(0, 0, 8);
				offset = (int)packedState.getValue(1, 0, 8);
			}
			else {
				// corrupt save - reset
				setValue(0);
			}
		}
	}
	
	/**
	 * Keeps the current value but stores it under a new random offset, so the saved text changes
	 * on each save even when the value does not.
	 */
	final void save() {
		int value = getValue();
		offset = random.nextInt(160000000) + 160000000;
		setValue(value);
		packedState.setValue(0, 0, 8, counter);
		packedState.setValue(1, 0, 8, offset);
		packedState.setValue(2, 0, 8, checksum(packedState.data));
		byte[] data = packedState.data;
		for (int i = 0; i < 8 * 3; i++) {
			buffer[i] = data[shuffleOrder[i]];
		}
		String s = new String(com.badlogic.gdx.utils.Base64Coder.encode(buffer));
		Prefs.putString(storageKey, s);
	}
	
	public final int getValue() {
		return counter - offset;
	}
	
	/**
	 * Sets the stored value (not the offset field) to a random odd number from 15,000,001 to
	 * 29,999,999, so isOddValue then returns true.
	 */
	public final void randomizeOffset() {
		int offset = random.nextInt(15000000) + 15000000;
		if (offset % 2 == 0) {
			offset++;
		}
		setValue(offset);
	}
	
	public final boolean isOddValue() {
		return getValue() % 2 != 0;
	}
}
