/*
 * Checks how VAPConfig reads tagged fields between offset and offset + len. Tag 0x01 carries a
 * little-endian 16-bit value shown as the board version, H1.03 for 0x0067 = 103. Tag 0x02 carries
 * a zero-ended serial string. Tag 0x81 carries a firmware value, F1.30 for 0x0082 = 130. Parsing
 * stops at the first field that does not fit, and a len past the array is cut to the array's end.
 */
package com.lanneTec.indication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The 0x30 configuration reply behind the about dialog. */
@RunWith(RobolectricTestRunner.class)
public class VAPConfigTest {

	@Test
	public void parsesTaggedFieldsWithinOffsetAndLength() {
		// an unknown tag is skipped; the bytes past len would set the board to H0.00
		byte[] dat = {9, 5, 0x01, 0x67, 0x00, 0x02, 'S', '7', 0, (byte) 0x81, (byte) 0x82, 0x00, 0x01, 0, 0};
		// Offset 1 skips the leading 9, so parsing starts at the unknown tag 5. It ends before the
		// trailing 0x01, 0, 0.
		VAPConfig cfg = new VAPConfig(dat, 1, 11);
		assertEquals("H1.03", cfg.pcbVers);
		assertEquals("S7", cfg.serNumb);
		assertEquals("F1.30", cfg.fmwVers);
		assertTrue(cfg.showMD5);
	}

	@Test
	public void truncatedFieldsEndParsing() {
		// Tag 0x01 needs two value bytes but only one lies within len, so pcbVers stays null and
		// showMD5 false.
		VAPConfig board = new VAPConfig(new byte[] {0x01, 0x67}, 0, 2);
		assertNull(board.pcbVers);
		assertFalse(board.showMD5);
		assertNull(new VAPConfig(new byte[] {(byte) 0x81, 0x2C, 0x01}, 0, 2).fmwVers);
		// a len past the array is cut to it
		assertEquals("AB", new VAPConfig(new byte[] {0x02, 'A', 'B', 0}, 0, 9).serNumb);
	}
}
