package fi.selverel.AlienExplorer;

import com.badlogic.gdx.utils.Base64Coder;

import java.nio.ByteBuffer;

public final class ByteGrid {
	
	public int rows;
	public int columns;
	
	byte[] data;

	/**
	 * Constructor
	 * 
	 * @param rows Number of rows
	 * @param columns Number of columns on a row
	 */
	public ByteGrid(int rows, int columns) {
		this.rows = rows;
		this.columns = columns;
		// Bytes are laid out row by row. A multi-byte value starts at row*columns+column, so it
		// spills into the following columns.
		this.data = new byte[rows * columns];
	}

	/**
	 * Constructor
	 * Creates grid from string
	 * 
	 * @param data Encoded grid data
	 * @param columns Number of columns on a row
	 */
	public ByteGrid(String data, int columns) {
		this.columns = columns;
		// rows is found by integer division, so trailing bytes that do not fill a whole row cannot
		// be addressed by row.
		this.data = Base64Coder.decode(data);
		this.rows = (this.data.length / columns);
	}
	
	/**
	 * Constructor
	 * Creates single column grid from byte array
	 * 
	 * @param data Data byte array
	 */
	public ByteGrid(byte[] data) {
		// rows stays 0 here, so callers pass the byte offset through the row argument.
		this.data = data;
		this.columns = 1;
	}
	
	/**
	 * Returns an integer value. See getValue(...)
	 */
	public final int getInt(int row, int column, int bits) {
		return (int)getValue(row, column, bits);
	}
	
	/**
	 * Sets the data value
	 * 
	 * @param row 0 .. .rows
	 * @param column 0 .. .columns
	 * @param bits Number of bytes to write
	 * @param value
	 */
	public final void setValue(int row, int column, int bits, long value) {
		final int pos = row * columns + column;
		if (bits == 8) {
			byte[] array = ByteBuffer.allocate(8).putLong(value).array();
			for (int i = 0; i < array.length; i++) {
				data[pos + i] = array[i];
			}
		} else if (bits == 4) {
			byte[] array = ByteBuffer.allocate(4).putInt((int)value).array();
			for (int i = 0; i < array.length; i++) {
				data[pos + i] = array[i];
			}
		} else if (bits == 2) {
			byte[] array = ByteBuffer.allocate(2).putShort((short)value).array();
			for (int i = 0; i < array.length; i++) {
				data[pos + i] = array[i];
			}
		} else if (bits == 1) {
			data[pos] = (byte)value;
		}
	}
	
	/**
	 * Returns the data value
	 * 
	 * @param row 0 .. .rows
	 * @param column 0 .. .columns
	 * @param bits Number of bytes to read
	 * 
	 * @return Read value
	 */
	public final long getValue(int row, int column, int bits) {
		final int pos = row * columns + column;
		final ByteBuffer buf = ByteBuffer.wrap(data, pos, bits);
		if (bits == 8) {
			return buf.getLong();
		} else if (bits == 4) {
			return buf.getInt();
		} else if (bits == 2) {
			return buf.getShort();
		} else {
			return data[pos];
		}
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public final String toString() {
		return new String(Base64Coder.encode(data));
	}

}
