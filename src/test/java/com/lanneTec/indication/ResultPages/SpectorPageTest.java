/*
 * Checks the spectrum page: the IA button must request data type 5, and a harmonic frame must fill
 * both the coefficient table and the chart. A valid frame is exactly 209 bytes: a type byte, a
 * float frequency and 51 float harmonics, 1 + 4 + 51 × 4. A frame of any other length leaves the
 * page as it was. The chart's private fields are read with OscillogrammPageTest.field.
 */
package com.lanneTec.indication.ResultPages;

import static com.lanneTec.indication.ResultPages.OscillogrammPageTest.field;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.lanneTec.Instrument;
import com.lanneTec.R;
import com.lanneTec.indication.IndicationActivity;
import com.lanneTec.indication.ResultPages.CustomeViews.BasicValueView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpectorPageTest {

	@Test
	public void channelButtonRequestsItAndHarmonicFrameFillsTableAndChart() throws Exception {
		Instrument inst = new Instrument();
		IndicationActivity a = inst.startConnected();
		((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(3);
		// Takes the frames sent while the page opened, so the click's request becomes the first
		// entry of the next call.
		inst.sent();
		a.findViewById(R.id.indication_spectorFspectorIA).performClick();
		List<byte[]> sent = inst.sent();
		assertArrayEquals(new byte[] {0x20, 5}, sent.get(0));
		// channel IA (data type 5), 50 Hz, harmonic n at n percent
		ByteBuffer b = ByteBuffer.allocate(209).order(ByteOrder.LITTLE_ENDIAN);
		b.put((byte) 5).putFloat(50f);
		for (int n = 0; n < 51; n++)
			b.putFloat(n);
		inst.send(0x42, b.array());
		BasicValueView table = (BasicValueView) a.findViewById(R.id.indication_spectorFcoefficients);
		assertEquals("3.00", table.getCell(0, 3).value);
		assertEquals("%", table.getCell(0, 3).dimension);
		// The table holds 17 harmonics per column. Harmonic 50 sits at column 2, row 50 - 2 × 17 =
		// 16, and harmonic 3 at column 0, row 3.
		assertEquals("50.00", table.getCell(2, 16).value);
		// The pressed channel button gets background 0xFF606060.
		assertEquals(0xFF606060, ((ColorDrawable) a.findViewById(R.id.indication_spectorFspectorIA).getBackground()).getColor());
		Object chart = a.findViewById(R.id.indication_spectorFspector);
		// The chart keeps harmonics as fractions, so 50 percent is stored as 0.5.
		assertEquals(0.5f, ((float[]) field(chart, "mHarmonics"))[50], 1e-6);
		// a frame of another length is dropped
		inst.send(0x42, new byte[208]);
		assertEquals("50.00", table.getCell(2, 16).value);
		((TextView) a.findViewById(R.id.indication_spectorFscale_text)).setText("50");
		// Typing 50 into the scale field sets the chart's mScale to 2.
		assertEquals(2f, (float) field(chart, "mScale"), 0);
	}
}
