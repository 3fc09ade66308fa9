/*
 * Checks that the oscillogram page requests samples when shown and assembles a channel from
 * chunks. chunk builds a frame whose sample at position p is value + p, so a full channel built
 * from 1000 runs 1000 to 3047. field reads a private field by reflection to reach the view's
 * sample arrays. The test holds a reference to channel 1's array and watches it change in place as
 * chunks arrive.
 */
package com.lanneTec.indication.ResultPages;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;

import com.lanneTec.Instrument;
import com.lanneTec.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OscillogrammPageTest {

	/** A sample chunk: selector, channel, offset (low byte first), then little-endian int32 samples. */
	static byte[] chunk(int channel, int offset, int count, int value) {
		ByteBuffer b = ByteBuffer.allocate(4 + count * 4).order(ByteOrder.LITTLE_ENDIAN);
		b.put((byte) 8).put((byte) channel).putShort((short) offset);
		for (int k = 0; k < count; k++)
			b.putInt(value + offset + k);
		return b.array();
	}

	static Object field(Object o, String name) throws Exception {
		// getDeclaredField looks only at the runtime class itself. A field declared in a
		// superclass throws NoSuchFieldException.
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void chunksFillTheChannelAndTheWaveTakesItAtTheLastOne() throws Exception {
		Instrument inst = new Instrument();
		inst.startConnected();
		ViewPager pager = (ViewPager) inst.activity.findViewById(R.id.pager);
		pager.setCurrentItem(2);
		List<byte[]> sent = inst.sent();
		assertArrayEquals(new byte[] {0x20, 8}, sent.get(sent.size() - 1));
		// Row 1 of mSamples belongs to channel 1. The later assertions rely on the view filling
		// this same array rather than replacing it.
		int[] wave = ((int[][]) field(inst.activity.findViewById(R.id.indication_oscillorgammFwave), "mSamples"))[1];
		int[] expected = new int[2048];
		for (int k = 0; k < 2048; k++)
			expected[k] = 1000 + k;
		// Offsets 0 to 1536 in steps of 256 send seven of the eight chunks. The wave must stay
		// untouched until the chunk at 1792 arrives.
		for (int offset = 0; offset < 2048 - 256; offset += 256)
			inst.send(0x42, chunk(1, offset, 256, 1000));
		assertEquals(0, wave[0]);
		inst.send(0x42, chunk(1, 2048 - 256, 256, 1000));
		assertArrayEquals(expected, wave);
		// past the end: dropped, so the wave keeps its samples when the last chunk comes again
		inst.send(0x42, chunk(1, 1700, 350, -5000));
		inst.send(0x42, chunk(1, 2048 - 256, 256, 1000));
		// The same 1000 + k values must still be there. The dropped chunk ran from 1700 to 1700 +
		// 350 = 2050, past 2048, so none of its -5000-based samples were stored.
		assertArrayEquals(expected, wave);
	}
}
