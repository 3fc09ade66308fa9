/*
 * Unit-tests AdcProcessResult parsing, the phase angles AdcProcessResultXacdc derives from it, and
 * the sliding window of AdcProcessResulAvarage, all without Android. adc and values build a raw
 * payload from a float array laid out by position, so each test sets only the values it checks and
 * leaves the rest zero.
 */
package com.lanneTec.indication.ResultPages;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.junit.Test;

/** The parsing, phase and averaging rules the measurement page rests on. */
public class AdcProcessResultTest {

	/** An ADC result payload: selector byte, then 107 floats and 8 ints (params2), little-endian. */
	static byte[] adc(float[] v) {
		ByteBuffer b = ByteBuffer.allocate(1 + 115 * 4).order(ByteOrder.LITTLE_ENDIAN);
		b.put((byte) 1);
		for (int i = 0; i < 115; i++) {
			// The last eight values are written as ints, truncated from the floats.
			if (i < 107) b.putFloat(v[i]);
			else         b.putInt((int) v[i]);
		}
		return b.array();
	}

	/** Values by position: 0 frequency, 1-3 uRMS1, 4-6 iRMS1, 7-9 uRMSa, 10-12 iRMSa, 13-15 phUU, 16-18 phUI, 114 params2[7]. */
	static float[] values(float... head) {
		return Arrays.copyOf(head, 115);
	}

	@Test
	public void parseReadsLittleEndianInOrderAndShortBufferGivesNull() {
		float[] v = values(50f, 230f, 231f, 232f, 5f);
		// Index 112 is params2[5] and index 114 is params2[7]; 0.5 truncates to 0, and 0x12 stays
		// 18.
		v[112] = 0.5f;
		v[114] = 0x12;
		byte[] buff = adc(v);
		AdcProcessResult r = AdcProcessResult.parse(buff, 1);
		assertEquals(50f, r.frequency, 0);
		assertArrayEquals(new float[] {230f, 231f, 232f}, r.uRMS1, 0);
		assertEquals(5f, r.iRMS1[0], 0);
		assertEquals(0x12, r.params2[7]);
		assertEquals(0, r.params2[5]);
		// A buffer one byte short of 461 makes parse return null.
		assertNull(AdcProcessResult.parse(Arrays.copyOf(buff, buff.length - 1), 1));
	}

	@Test
	public void phasesAreTakenFromTheReferenceChannelAndWrapped() {
		float[] v = values();
		// phUU values of 120 and 120 place the voltages at 0, 120 and 240, wrapped to -120. With
		// reference 0 the currents are those angles plus phUI: 10, 140 and -90.
		v[13] = 120; v[14] = 120;
		v[16] = 10; v[17] = 20; v[18] = 30;
		AdcProcessResult r = AdcProcessResult.parse(adc(v), 1);
		float[][] ph = AdcProcessResultXacdc.parse(r, 0).MP_PHui_PHxau_PHxai;
		assertArrayEquals(new float[] {10, 20, 30}, ph[0], 0);
		assertArrayEquals(new float[] {10, 140, -90}, ph[1], 0);
		assertArrayEquals(new float[] {0, 120, -120}, ph[2], 0);
		// With reference 1, angles are measured from the first current at 10. The voltages become
		// -10, 110 and -130 in row 1, and the currents 0, 130 and -100 in row 2. toPhRange(1) then
		// maps row 1 into 0 to 360, turning -10 into 350 and -130 into 230.
		AdcProcessResultXacdc x = AdcProcessResultXacdc.parse(r, 1);
		assertArrayEquals(new float[] {-10, 110, -130}, x.MP_PHui_PHxau_PHxai[1], 0);
		assertArrayEquals(new float[] {0, 130, -100}, x.MP_PHui_PHxau_PHxai[2], 0);
		x.toPhRange(1);
		assertArrayEquals(new float[] {350, 110, 230}, x.MP_PHui_PHxau_PHxai[1], 0);
	}

	static AdcProcessResultXacdc xacdc(float u, float ph) {
		AdcProcessResultXacdc x = new AdcProcessResultXacdc();
		x.MP_U1_I1[0][0] = u;
		x.MP_PHui_PHxau_PHxai[0][0] = ph;
		// A second angle in the same row, 10 when the phase is positive and -20 when negative,
		// checks plain averaging away from 180.
		x.MP_PHui_PHxau_PHxai[0][1] = ph > 0 ? 10 : -20;
		return x;
	}

	@Test
	public void averageIsRmsOfMagnitudesAndWrapsPhasesNear180() {
		AdcProcessResulAvarage avg = new AdcProcessResulAvarage(2);
		// put returns null until the window of 2 is full.
		assertNull(avg.put(xacdc(3, 170)));
		AdcProcessResultXacdc a = avg.put(xacdc(4, -170));
		// The magnitude is the RMS of 3 and 4, sqrt((9 + 16) / 2). The phases 170 and -170 average
		// to 180 rather than 0, while 10 and -20 give -5.
		assertEquals(Math.sqrt(12.5), a.MP_U1_I1[0][0], 1e-5);
		assertEquals(180, a.MP_PHui_PHxau_PHxai[0][0], 1e-4);
		assertEquals(-5, a.MP_PHui_PHxau_PHxai[0][1], 1e-4);
		// the window slides: the first result is dropped
		a = avg.put(xacdc(4, -160));
		// The window now holds 4 at -170 and 4 at -160, giving an RMS of 4 and a phase of -165.
		assertEquals(4, a.MP_U1_I1[0][0], 1e-5);
		assertEquals(-165, a.MP_PHui_PHxau_PHxai[0][0], 1e-4);
	}

	static AdcProcessResultXacdc smc(float ph0, float ph1) {
		AdcProcessResultXacdc x = new AdcProcessResultXacdc();
		x.MP_SMCu_SMCi_SMCph[0][2] = ph0;
		x.MP_SMCu_SMCi_SMCph[1][2] = ph1;
		return x;
	}

	@Test
	public void symmetricComponentPhasesAreAveragedPerSequenceAndWrapNear180() {
		AdcProcessResulAvarage avg = new AdcProcessResulAvarage(2);
		avg.put(smc(10, 178));
		AdcProcessResultXacdc a = avg.put(smc(20, -178));
		// Sequence 0 averages 10 and 20 to 15; sequence 1 averages 178 and -178 across the wrap to
		// 180.
		assertEquals(15, a.MP_SMCu_SMCi_SMCph[0][2], 1e-4);
		assertEquals(180, a.MP_SMCu_SMCi_SMCph[1][2], 1e-4);
	}
}
