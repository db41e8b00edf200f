/*
 * Loads a whole file into memory and copies it out in order; readBytes returns false once the data
 * runs short.
 */
package fi.selverel.AlienExplorer;

public final class ByteReader {

	public ByteReader(com.badlogic.gdx.files.FileHandle data) {
		this.data = data.readBytes();
		position = 0;
	}
	
	final boolean readBytes(int amount, byte[] target) {
		
		for (int i = 0; i < amount; i++) {
			
			if (position >= data.length) {
				return false;
			} else {
				
				target[i] = data[position++];
			}
		}
		return true;
	}
	
	private byte[] data;
	private int position;
}
