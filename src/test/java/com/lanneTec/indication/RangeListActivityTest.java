/*
 * Checks the range indicators in the header. A 0x32 or 0x33 frame sets the shown range, tapping an
 * indicator opens RangeListActivity with the matching list, and the pick is sent back as a 0x1A or
 * 0x1B frame. pick drives one round trip by hand, because Robolectric records the started activity
 * without running it and its result has to be delivered back with receiveResult. The list offered
 * depends on the profile's wiring scheme and, for currents, on the last 0x34 frame.
 */
package com.lanneTec.indication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanneTec.Instrument;
import com.lanneTec.R;
import com.lanneTec.SettingsModel;
import com.lanneTec.VAPSQLiteHelper;
import com.lanneTec.settings.Profile;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Range indicators, RangeListActivity and the range frames. */
@RunWith(RobolectricTestRunner.class)
public class RangeListActivityTest {
	final Instrument in = new Instrument();

	static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/** Taps the indicator, checks the offered list, picks a position and returns what was sent. */
	List<byte[]> pick(int indicator, String title, int arrayId, String checked, int position) {
		IndicationActivity a = in.activity;
		a.findViewById(indicator).performClick();
		IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(RangeListActivity.class.getName(), started.intent.getComponent().getClassName());
		RangeListActivity list = Robolectric.buildActivity(RangeListActivity.class, started.intent).setup().get();
		ListView lv = list.getListView();
		assertEquals(title, text(list.findViewById(R.id.indication_range_listFtitle)));
		String[] items = new String[lv.getCount()];
		for (int i = 0; i < items.length; i++)
			items[i] = (String) lv.getItemAtPosition(i);
		assertArrayEquals(a.getResources().getStringArray(arrayId), items);
		// The list must open with the currently shown range checked.
		assertEquals(checked, lv.getItemAtPosition(lv.getCheckedItemPosition()));
		shadowOf(lv).performItemClick(position);
		// Feeds the list's result code and intent back to the indication activity, which then
		// sends the range frame that this method returns.
		shadowOf(a).receiveResult(started.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		return in.sent();
	}

	@Test
	public void voltageRange() {
		in.startConnected();
		in.send(0x32, (byte) 1);
		// Voltage code 1 shows as 60.0 over 6.0 and checks 60 В. Picking position 0 sends code 8;
		// once code 8 arrives, the list checks Авто, and its position 4 sends code 3.
		assertEquals("60.0\r\n6.0", text(in.activity.findViewById(R.id.title_headerFu_range)));
		List<byte[]> sent = pick(R.id.title_headerFu_range, "Диапазон напряжения",
				R.array.view_settingsFvoltage_measurement_range_values, "60 В", 0);
		assertArrayEquals(new byte[] {0x1A, 8}, sent.get(0));
		in.send(0x32, (byte) 8);
		assertArrayEquals(new byte[] {0x1A, 3}, pick(R.id.title_headerFu_range, "Диапазон напряжения",
				R.array.view_settingsFvoltage_measurement_range_values, "Авто", 4).get(0));
	}

	@Test
	public void dcWiringUsesDcVoltageRanges() {
		// Stores a copy of the fixed profile, named DC and with wiring scheme 4, and makes it the
		// last task, so start loads it and the DC voltage list is offered.
		SettingsModel db = new SettingsModel(in.app);
		db.open();
		Profile p = db.loadProfile(VAPSQLiteHelper.FixedProfileName);
		p.name = "DC";
		p.wiring_schema = 4;
		db.insertPrefTask(p);
		db.close();
		in.app.getSharedPreferences(IndicationActivity.PREFS_NAME, 0).edit().putString("lastTaskName", "DC").commit();
		in.startConnected();
		in.send(0x32, (byte) 1);
		// The same code 1 now reads 80.0 over 8.0.
		assertEquals("80.0\r\n8.0", text(in.activity.findViewById(R.id.title_headerFu_range)));
		assertArrayEquals(new byte[] {0x1A, 1}, pick(R.id.title_headerFu_range, "Диапазон напряжения",
				R.array.view_settingsFvoltage_measurement_range_dc_values, "80 В", 2).get(0));
	}

	@Test
	public void currentRangesPerChannelAndClamp() {
		in.startConnected();
		in.send(0x33, (byte) 0x21);
		// In each 0x1B frame sent back, the high nibble holds the channel and the low nibble the
		// code: 0x28 is channel 2 with code 8, 0x01 is channel 0 with code 1, and 0x12 is channel
		// 1 with code 2.
		assertEquals("1.0\r\n0.005", text(in.activity.findViewById(R.id.title_headerFi3_range)));
		// staff clamp: position 0 is automatic (code 8), position n is code n-1
		assertArrayEquals(new byte[] {0x1B, 0x28}, pick(R.id.title_headerFi3_range, "Диапазон тока (канал2)",
				R.array.view_settingsFcurrent_measuring_staff_range_values, "1 А", 0).get(0));
		// other clamps send the position as the code
		in.send(0x34, (byte) 1);
		// A 0x34 frame before each pick changes the clamp list offered: value 1 gives the opt2000
		// list and value 3 the optDC list.
		in.send(0x33, (byte) 0x02);
		assertEquals("20.0\r\n1.0", text(in.activity.findViewById(R.id.title_headerFi1_range)));
		assertArrayEquals(new byte[] {0x1B, 0x01}, pick(R.id.title_headerFi1_range, "Диапазон тока (канал0)",
				R.array.view_settingsFcurrent_measuring_opt2000_range_values, "20 А", 1).get(0));
		in.send(0x34, (byte) 3);
		assertArrayEquals(new byte[] {0x1B, 0x12}, pick(R.id.title_headerFi2_range, "Диапазон тока (канал1)",
				R.array.view_settingsFcurrent_measuring_optDC_range_values, "200 А", 2).get(0));
	}

	@Test
	public void voltageRangeFrameWithoutAProfile() {
		// The last task names a profile that is not in the database. No task name is shown, yet a
		// range frame still displays on the AC voltage scale.
		in.app.getSharedPreferences(IndicationActivity.PREFS_NAME, 0).edit().putString("lastTaskName", "Удалённая").commit();
		in.startConnected();
		assertEquals("", text(in.activity.findViewById(R.id.bluetooth_task_setFtask_name)));
		in.send(0x32, (byte) 1);
		assertEquals("60.0\r\n6.0", text(in.activity.findViewById(R.id.title_headerFu_range)));
	}
}
