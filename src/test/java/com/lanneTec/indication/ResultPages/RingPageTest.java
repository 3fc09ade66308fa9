/*
 * Exercises the ring page with a ring-schema profile that startRing saves and starts. Button
 * clicks are checked through the last frame sent to the instrument. Incoming 0x3E, 0x40 and 0x3F
 * frames are checked through the page's button texts, cells and toasts. result builds a 0x40 frame
 * whose source byte picks the row: source n fills row n - 1. lastSent reads the newest of the
 * frames returned by inst.sent().
 */
package com.lanneTec.indication.ResultPages;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.TextView;

import com.lanneTec.Instrument;
import com.lanneTec.R;
import com.lanneTec.indication.IndicationActivity;
import com.lanneTec.indication.ResultPages.CustomeViews.BasicValueView;
import com.lanneTec.settings.Profile;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RingPageTest {
	final Instrument inst = new Instrument();
	IndicationActivity a;

	void startRing() {
		Profile p = new Profile();
		p.name = "Кольцо";
		p.wiring_schema = Profile.VAP_WS_RING;
		// A timeout of 1 keeps the 200 mA countdown to one second, so the wait below is short.
		p.ring_200_start_tout = 1;
		MeasurementPageTest.select(p);
		a = inst.startConnected();
	}

	/** A ring result: source byte, then two little-endian floats, the second being R. */
	static byte[] result(int source, float r) {
		return ByteBuffer.allocate(9).order(ByteOrder.LITTLE_ENDIAN).put((byte) source).putFloat(0).putFloat(r).array();
	}

	byte[] lastSent() {
		List<byte[]> sent = inst.sent();
		return sent.get(sent.size() - 1);
	}

	@Test
	public void ringProfileShowsOnlyTheRingPageWhoseButtonsSendTheirModes() {
		startRing();
		// With the ring schema the pager holds exactly one page.
		assertEquals(1, ((ViewPager) a.findViewById(R.id.pager)).getAdapter().getCount());
		a.findViewById(R.id.indication_ring_panelFonchange_mode_7).performClick();
		assertArrayEquals(new byte[] {0x20, 1}, lastSent());
		a.findViewById(R.id.indication_ring_panelFoncalibrate).performClick();
		assertArrayEquals(new byte[] {0x20, 3}, lastSent());
		Button b200 = (Button) a.findViewById(R.id.indication_ring_panelFonchange_mode_200);
		b200.performClick();
		assertArrayEquals(new byte[] {0x20, 0}, lastSent());
		// Right after the click the countdown shows the full timeout of one second.
		Instrument.waitFor(() -> b200.getText().toString().equals("До начала измерений 1 секунд"));
		List<byte[]> sent = new ArrayList<byte[]>();
		// addAll returns false when no new frame came, which skips the index check on an empty
		// list. The wait ends once the last collected frame carries mode byte 2.
		Instrument.waitFor(() -> sent.addAll(inst.sent()) && sent.get(sent.size() - 1)[1] == 2);
		Instrument.idle();
		// Once the countdown ends, the button shows 0 seconds left.
		assertEquals("До начала измерений 0 секунд", b200.getText().toString());
	}

	@Test
	public void stateResultAndErrorFramesUpdateThePage() {
		startRing();
		BasicValueView values = (BasicValueView) a.findViewById(R.id.indication_ring_panelFvalues);
		// Before any frame, cell (1,1) already shows the 10.0 limit that later readings are
		// compared with.
		assertEquals("10.0", values.getCell(1, 1).value);
		// results are ignored until the instrument reports a mode
		inst.send(0x40, result(1, 5));
		assertEquals(null, values.getCell(0, 0).value);
		inst.send(0x3E, (byte) 0x10);
		assertEquals("Остановить измерения при 7 мА", ((Button) a.findViewById(R.id.indication_ring_panelFonchange_mode_7)).getText().toString());
		assertEquals("7 мА", ((TextView) a.findViewById(R.id.indication_ring_panelFnotification)).getText().toString());
		inst.send(0x40, result(1, 5));
		// Under 7 mA the reading is printed as "5", with no decimals. Since 5 is below the limit,
		// its cell turns red.
		assertEquals("5", values.getCell(0, 0).value);
		assertEquals(Color.RED, values.getCell(0, 0).valBgColor);
		// 200 mA against the 10.0 ohm limits
		inst.send(0x3E, (byte) 0x20);
		assertEquals("Остановить измерения при 200 мА", ((Button) a.findViewById(R.id.indication_ring_panelFonchange_mode_200)).getText().toString());
		inst.send(0x40, result(2, 15));
		inst.send(0x40, result(3, 5));
		// Under 200 mA a reading gets one decimal, "15.0". 15 is above the limit and stays black,
		// while source 3's reading of 5 turns row 2 red.
		assertEquals("15.0", values.getCell(1, 0).value);
		assertEquals(Color.BLACK, values.getCell(1, 0).valBgColor);
		assertEquals(Color.RED, values.getCell(2, 0).valBgColor);
		inst.send(0x3F, (byte) 1, (byte) 0);
		// An error frame with bytes 1, 0 shows a toast asking to disconnect power from the object.
		assertEquals("Отключите питание от объекта", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aReadingAtTheLimitClearsTheRedCell() {
		startRing();
		BasicValueView values = (BasicValueView) a.findViewById(R.id.indication_ring_panelFvalues);
		inst.send(0x3E, (byte) 0x10);
		inst.send(0x40, result(1, 5));
		inst.send(0x40, result(1, 10));
		// A later reading of exactly 10 clears the red left by 5, for both currents. A reading
		// equal to the limit therefore counts as in range.
		assertEquals(Color.BLACK, values.getCell(0, 0).valBgColor);
		inst.send(0x3E, (byte) 0x20);
		inst.send(0x40, result(2, 5));
		inst.send(0x40, result(2, 10));
		assertEquals(Color.BLACK, values.getCell(1, 0).valBgColor);
	}
}
