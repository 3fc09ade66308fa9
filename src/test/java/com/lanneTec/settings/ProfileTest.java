/*
 * Checks the bytes Profile hands the instrument and its per-schema parameter rules. toVAPProfile
 * writes the schema byte first, then a body that depends on the schema. isParamValidFor decides
 * which MP_* indices a schema allows. getParamsFlagSet packs one flag of listed parameters into an
 * int, bit i for the i-th list entry. A parameter the schema disallows reads as clear there.
 */
package com.lanneTec.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What the instrument gets from a profile, and which parameters a wiring schema allows. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	@Test
	public void toVAPProfileLayoutPerSchema() {
		Profile p = new Profile();
		p.synch_channel = 2;
		// schema, synch channel, 0.06f little-endian, power calculation
		byte[] mains = {0, 2, (byte) 0x8F, (byte) 0xC2, 0x75, 0x3D, 1};
		assertArrayEquals(mains, p.toVAPProfile());
		p.wiring_schema = Profile.VAP_WS_DC;
		mains[0] = Profile.VAP_WS_DC;
		assertArrayEquals(mains, p.toVAPProfile());
		// schema, 7 mA limit little-endian, 200 mA limits
		p.wiring_schema = Profile.VAP_WS_RING;
		p.ring_007_r_limit = 600;
		p.ring_200_r_neg_limit = (byte) 200;
		// 0x58, 0x02 is 600 little-endian (0x0258). The 100 is the default positive 200 mA limit,
		// left unset here.
		assertArrayEquals(new byte[] {5, 0x58, 0x02, 100, (byte) 200}, p.toVAPProfile());
		p.wiring_schema = 6;
		// Schema 6 gets no body, only its schema byte.
		assertArrayEquals(new byte[] {6}, p.toVAPProfile());
	}

	@Test
	public void paramsValidPerSchema() {
		// Row ws lists indices that schema ws must allow. The last row, schema 5, is the ring
		// schema and allows none of the indices tried.
		int[][] valid = {{0, 30}, {13, 23, 30}, {0, 13, 23}, {4, 8, 14, 22, 24, 25, 28, 30}, {31, 34}, {}};
		int[][] invalid = {{31, 34}, {14, 22, 31}, {14, 22}, {5, 7, 9, 13, 23, 26, 27, 31}, {0, 30}, {0, 8, 31}};
		for (int ws = 0; ws < valid.length; ws++) {
			for (int idx : valid[ws])
				assertTrue(ws + "/" + idx, Profile.isParamValidFor(idx, ws));
			for (int idx : invalid[ws])
				assertFalse(ws + "/" + idx, Profile.isParamValidFor(idx, ws));
		}
	}

	@Test
	public void paramsFlagSetFollowsOrderAndSchema() {
		Profile p = new Profile();
		int[] set = {9, 8, 0};
		// Bits follow list order, not parameter index. FLG_SHOW is on by default for 8 and 0 but
		// not 9, so bits 1 and 2 are set: 0b110.
		assertEquals(0b110, p.getParamsFlagSet(Profile.Parameter.FLG_SHOW, set));
		p.getParam(9).setFlag(Profile.Parameter.FLG_SHOW, true);
		assertEquals(0b111, p.getParamsFlagSet(Profile.Parameter.FLG_SHOW, set));
		assertEquals(0, p.getParamsFlagSet(Profile.Parameter.FLG_CTL_MIN, set));
		p.wiring_schema = Profile.VAP_WS_1P_2W;
		// Under VAP_WS_1P_2W parameter 9 is not allowed, so its bit reads clear although its flag
		// is now set.
		assertEquals(0b110, p.getParamsFlagSet(Profile.Parameter.FLG_SHOW, set));
		try {
			// Index 35 must throw IllegalArgumentException. If it does not, the AssertionError,
			// which the catch does not take, fails the test.
			p.getParamsFlagSet(0, new int[] {35});
			throw new AssertionError();
		} catch (IllegalArgumentException expected) {
		}
	}
}
