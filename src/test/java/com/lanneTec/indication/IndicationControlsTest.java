/*
 * Checks the indication screen's controls against a connected simulated instrument: page swipes,
 * battery frames, pausing ADC results, the password-gated engineer buttons and the about dialog.
 * Each test reads what the app wrote through in.sent, which holds only the frames written since
 * the previous call, and feeds instrument frames in with in.send. The engineer test swaps in a
 * shadow that runs the platform showDialog, so the password dialog already has its edit field when
 * engineerLogin searches for it.
 */
package com.lanneTec.indication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.lanneTec.Instrument;
import com.lanneTec.R;
import com.lanneTec.indication.ResultPages.CustomeViews.BasicValueView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** Page swipes, battery, ADC pause, engineer mode, about. */
@RunWith(RobolectricTestRunner.class)
public class IndicationControlsTest {
	final Instrument in = new Instrument();

	@Test
	public void swipingPagesSendsDataType() {
		ViewPager pager = (ViewPager) in.startConnected().findViewById(R.id.pager);
		byte[] types = new byte[4];
		// Page 0 comes last, so every setCurrentItem moves to a page other than the one before it.
		// Each move must send exactly one 0x20 frame, whose second byte is stored by page.
		int[] pages = {1, 2, 3, 0};
		for (int i = 0; i < 4; i++) {
			pager.setCurrentItem(pages[i]);
			List<byte[]> sent = in.sent();
			assertEquals(1, sent.size());
			assertEquals(0x20, sent.get(0)[0]);
			types[pages[i]] = sent.get(0)[1];
		}
		// Pages 0 to 3 send data types 1, 1, 8 and 2.
		assertArrayEquals(new byte[] {1, 1, 8, 2}, types);
	}

	@Test
	public void batteryFrameSetsLevel() {
		in.startConnected();
		in.send(0x35, (byte) 42);
		assertEquals(42, ((BatteryView) in.activity.findViewById(R.id.title_headerFbatteryView)).mValue);
	}

	/** An ADC result frame: selector byte, then 115 little-endian values, the first the frequency. */
	static byte[] adcResult(float frequency) {
		// 461 bytes (1 + 115 * 4) with the frequency float at offset 1; every other value stays
		// zero.
		return ByteBuffer.allocate(1 + 115 * 4).order(ByteOrder.LITTLE_ENDIAN).put(1, (byte) 0)
				.putFloat(1, frequency).array();
	}

	static TableLayout table(IndicationActivity a) {
		return (TableLayout) a.findViewById(R.id.activity_mainFvalue_table);
	}

	static String frequency(IndicationActivity a) {
		// First cell of the first value view in the table's first row; it is null until a result
		// has been shown.
		return ((BasicValueView) ((TableRow) table(a).getChildAt(0)).getChildAt(0)).getCell(0, 0).value;
	}

	@Test
	public void adcPauseDropsResultFrames() {
		IndicationActivity a = in.startConnected();
		ImageView adc = (ImageView) a.findViewById(R.id.title_headerFadc_r_st);
		// The first tap pauses: the icon turns to start_adc and a result frame leaves the
		// frequency empty. The second tap resumes, and the same frame then shows the frequency
		// with two decimals.
		adc.performClick();
		assertEquals(a.getDrawable(R.drawable.start_adc).getConstantState(), adc.getDrawable().getConstantState());
		in.send(0x42, adcResult(50f));
		assertNull(frequency(a));
		adc.performClick();
		assertEquals(a.getDrawable(R.drawable.pause_adc).getConstantState(), adc.getDrawable().getConstantState());
		in.send(0x42, adcResult(50f));
		assertEquals("50.00", frequency(a));
	}

	/**
	 * Depth-first search that returns the first EditText under the view, or null when there is
	 * none.
	 */
	static EditText findEdit(View v) {
		if (v instanceof EditText)
			return (EditText) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				EditText e = findEdit(((ViewGroup) v).getChildAt(i));
				if (e != null)
					return e;
			}
		return null;
	}

	/**
	 * Robolectric's showDialog calls onPrepareDialog before the dialog's onCreate, so the dialog has
	 * no content yet; this runs the platform's showDialog, which creates the dialog first.
	 */
	@Implements(Activity.class)
	public static class PlatformShowDialog extends ShadowActivity {
		@Implementation
		protected boolean showDialog(int id, Bundle args) {
			// The reflector's @Direct method calls Activity.showDialog itself rather than this
			// shadow, so the real platform code runs.
			return reflector(DirectActivity.class, realActivity).showDialog(id, args);
		}
	}

	@ForType(Activity.class)
	interface DirectActivity {
		@Direct
		boolean showDialog(int id, Bundle args);
	}

	/**
	 * Opens the engineer item, types the password into the first edit field in the dialog,
	 * confirms and lets the looper run.
	 */
	void engineerLogin(String password) {
		shadowOf(in.activity).clickMenuItem(R.id.indication_menuFengineer);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		findEdit(dialog.getWindow().getDecorView()).setText(password);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Instrument.idle();
	}

	@Test
	@Config(shadows = PlatformShowDialog.class)
	public void engineerMode() {
		IndicationActivity a = in.startConnected();
		View buttons = a.findViewById(R.id.activity_mainFoptional_buttons);
		int rows = table(a).getChildCount();
		// A wrong password changes nothing; the accepted one shows the button block and adds one
		// table row.
		engineerLogin("wrong");
		assertEquals(View.GONE, buttons.getVisibility());
		assertEquals(rows, table(a).getChildCount());
		engineerLogin("вафк");
		assertEquals(View.VISIBLE, buttons.getVisibility());
		assertEquals(rows + 1, table(a).getChildCount());
		int[] lines = {R.id.activity_mainFoptional_buttons_line1, R.id.activity_mainFoptional_buttons_line2};
		for (int k = 0; k < 2; k++) {
			ViewGroup line = (ViewGroup) a.findViewById(lines[k]);
			assertEquals(8, line.getChildCount());
			for (int i = 0; i < 8; i++) {
				line.getChildAt(i).performClick();
				// Button i of line k sends 0x2A with k * 8 + i + 1, so the 16 buttons send 1 to
				// 16; for example, the second line's first button sends 9.
				assertArrayEquals(new byte[] {0x2A, (byte) (k * 8 + i + 1)}, in.sent().get(0));
			}
		}
		// Choosing the item again while engineer mode is on turns it off, hiding the buttons and
		// removing the added row.
		shadowOf(a).clickMenuItem(R.id.indication_menuFengineer);
		assertEquals(View.GONE, buttons.getVisibility());
		assertEquals(rows, table(a).getChildCount());
	}

	static String aboutText() {
		return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.about_panelFinfo)).getText().toString();
	}

	@Test
	public void aboutWithoutLinkShowsUnknownVersions() {
		// With no link the dialog opens at once, showing the app version and the instrument fields
		// as unknown.
		shadowOf(in.start()).clickMenuItem(R.id.indication_menuFabout);
		String info = aboutText();
		assertTrue(info, info.contains("ПО планшетного компьютера: 1.03\nВерсия встроенного ПО: неизвестно\n"
				+ "Версия аппаратуры: неизвестно\nСерийный номер: неизвестно\n"));
	}

	@Test
	public void aboutConnectedAsksTheInstrument() {
		IndicationActivity a = in.startConnected();
		shadowOf(a).clickMenuItem(R.id.indication_menuFabout);
		// When connected, the item first sends a request frame and holds the dialog back until the
		// 0x30 reply arrives; the versions and serial number shown come from that reply.
		assertArrayEquals(new byte[] {8, 0, 1, 2, (byte) 0x81}, in.sent().get(0));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		in.send(0x30, (byte) 0x01, (byte) 0x67, (byte) 0x00, (byte) 0x02, (byte) 'S', (byte) '7', (byte) 0,
				(byte) 0x81, (byte) 0x2C, (byte) 0x01);
		String info = aboutText();
		assertTrue(info, info.contains("встроенного ПО: F3.00\nВерсия аппаратуры: H1.03\nСерийный номер: S7\n"
				+ "Контрольная сумма:"));
	}
}
