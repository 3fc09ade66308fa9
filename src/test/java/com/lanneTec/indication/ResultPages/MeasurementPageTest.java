/*
 * Drives the measurement page through the simulated instrument and reads back the cells of its
 * value table. select stores a profile in the settings database and records its name in the
 * indication preferences, so the next startConnected opens with that profile. row and cell walk
 * the table's views by index. The tests cover the standard profile's layout and formatting, the
 * mean over several frames, and per-channel current ranges.
 */
package com.lanneTec.indication.ResultPages;

import static com.lanneTec.indication.ResultPages.AdcProcessResultTest.adc;
import static com.lanneTec.indication.ResultPages.AdcProcessResultTest.values;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Color;
import android.view.ViewGroup;

import com.lanneTec.Instrument;
import com.lanneTec.R;
import com.lanneTec.SettingsModel;
import com.lanneTec.indication.IndicationActivity;
import com.lanneTec.indication.ResultPages.CustomeViews.BasicValueView;
import com.lanneTec.settings.Profile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MeasurementPageTest {
	/**
	 * JUnit creates a new instance for each test method, so every test gets a fresh Instrument.
	 */
	final Instrument inst = new Instrument();

	/** Stores the profile and makes it the one the main screen selects on start. */
	public static void select(Profile p) {
		SettingsModel model = new SettingsModel(RuntimeEnvironment.getApplication());
		model.open();
		model.insertPrefTask(p);
		model.close();
		// commit writes synchronously, so the name is already stored when the activity picks its
		// profile on start.
		RuntimeEnvironment.getApplication().getSharedPreferences(IndicationActivity.PREFS_NAME, 0).edit()
				.putString("lastTaskName", p.name).commit();
	}

	/** The view in row n of the page's table. */
	static Object row(IndicationActivity a, int table, int n) {
		// Each child of the table is a container whose first child is the value view, hence the
		// two getChildAt calls.
		return ((ViewGroup) ((ViewGroup) a.findViewById(table)).getChildAt(n)).getChildAt(0);
	}

	BasicValueView.Cell cell(int n, int col, int row) {
		return ((BasicValueView) row(inst.activity, R.id.activity_mainFvalue_table, n)).getCell(col, row);
	}

	@Test
	public void resultFrameFillsTheTableOfTheStandardProfile() {
		inst.startConnected();
		float[] v = values(50f, 230.04f, 231f, 232f, 1.234f, 2f, 3f, 229f, 0, 0, 1.5f);
		v[13] = 120; v[14] = 120;
		v[16] = 10; v[17] = 20; v[18] = 30;
		v[114] = 2; // voltage B overloaded
		inst.send(0x42, adc(v));
		assertEquals("50.00", cell(0, 0, 0).value);
		assertEquals("Гц", cell(0, 0, 0).dimension);
		// 230.04 is shown with one decimal as "230.0", while the current 1.234 keeps two decimals,
		// "1.23".
		assertEquals("230.0", cell(1, 0, 0).value);
		assertEquals("В", cell(1, 0, 0).dimension);
		// The overload flag makes voltage B's cell show "перегр." instead of a number. The B phase
		// angle in row 3 shows the same text.
		assertEquals("перегр.", cell(1, 0, 1).value);
		assertEquals("1.23", cell(1, 1, 0).value);
		assertEquals("2.00", cell(1, 1, 1).value);
		assertEquals("229.0", cell(2, 0, 0).value);
		assertEquals("1.50", cell(2, 1, 0).value);
		// phase: U-I, then from voltage A to the current, then to the voltage
		assertEquals("10.0", cell(3, 0, 0).value);
		assertEquals("перегр.", cell(3, 0, 1).value);
		assertEquals("-90.0", cell(3, 1, 2).value);
		assertEquals("-120.0", cell(3, 2, 2).value);
	}

	@Test
	public void averagingTimeShowsTheMeanAfterThatManyFrames() {
		Profile p = new Profile();
		p.name = "Среднее";
		p.averaging_time = 2;
		select(p);
		inst.startConnected();
		inst.send(0x42, adc(values(50f, 100f)));
		// With averaging_time 2 the first frame yields no value yet, so the cell is still null.
		assertNull(cell(1, 0, 0).value);
		inst.send(0x42, adc(values(50f, 200f)));
		// The mean is quadratic: sqrt((100² + 200²) / 2) = sqrt(25000) ≈ 158.1, not the arithmetic
		// 150.
		assertEquals("158.1", cell(1, 0, 0).value);
	}

	@Test
	public void currentIsFormattedByTheRangeOfItsOwnChannel() {
		inst.startConnected();
		inst.send(0x33, (byte) 0x01); // channel 1: 0.005..1 A
		inst.send(0x42, adc(values(50f, 0, 0, 0, 0.5f, 0.5f, 0, 0, 0, 0, 0.03f)));
		assertEquals("0.500", cell(1, 1, 0).value);
		assertEquals("0.50", cell(1, 1, 1).value);
		// 0.03 A is printed with four decimals and no leading zero, and its unit is drawn in gray.
		// The 0.5 A readings of row 1 are printed as "0.500" and "0.50".
		assertEquals(".0300", cell(2, 1, 0).value);
		assertEquals(Color.GRAY, cell(2, 1, 0).dimColor);
	}
}
