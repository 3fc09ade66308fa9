/*
 * Every value is read as a big-endian int and its four bytes are reversed; floats are then built
 * from those bits. Array readers repeat the single read n times, consuming 4*n bytes, and an early
 * end of stream surfaces as an IOException from readInt.
 */
package util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Reads and writes the instrument's little-endian values through the big-endian Data streams.
 */
public class ReadIsUtil {

	public static float ReadFloat(DataInputStream is) throws IOException {
		// Example: bytes 00 00 80 3F read as 0x0000803F, which reversed is 0x3F800000, or 1.0f.
		return Float.intBitsToFloat(Integer.reverseBytes(is.readInt()));
	}

	public static float[] ReadFloatArray(DataInputStream is, int n) throws IOException {
		float[] res = new float[n];
		for (int i = 0; i < n; i++)
			res[i] = ReadFloat(is);
		return res;
	}

	public static int[] ReadIntArray(DataInputStream is, int n) throws IOException {
		// With n = 0 nothing is read and an empty array is returned.
		int[] res = new int[n];
		for (int i = 0; i < n; i++)
			res[i] = Integer.reverseBytes(is.readInt());
		return res;
	}

	public static void WriteFloat(DataOutputStream os, float value) throws IOException {
		// The inverse of ReadFloat: 1.0f, with bits 0x3F800000, goes out as 00 00 80 3F.
		os.writeInt(Integer.reverseBytes(Float.floatToIntBits(value)));
	}
}
