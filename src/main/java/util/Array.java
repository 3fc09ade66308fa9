/*
 * Small static helpers: hex text of a byte array, and a linear search that compares with equals.
 */
package util;

public class Array {

	/**
	 * Two upper-case hex digits per byte, e.g. {0x0A, (byte)0xFF} gives "0AFF".
	 */
	public static String getHex(byte[] data) {
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data)
			sb.append(String.format("%02X", b & 0xFF));
		return sb.toString();
	}

	/**
	 * Position of the first element equal to value, or -1 when absent.
	 */
	public static int indexOf(Object value, Object[] array) {
		for (int i = 0; i < array.length; i++)
			if (value == null ? array[i] == null : value.equals(array[i]))
				return i;
		return -1;
	}
}
