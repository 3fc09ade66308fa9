/*
 * Drives SettingsActivity with a serialized Profile in its intent and reads the edited profile
 * back from the result intent once it finishes. schema picks a wiring schema and reports which of
 * the ten rows in ROWS are visible. params reports the visible parameter rows, bit i for MP_*
 * index i, and powerCalcChoices counts the power-calculation options. The tests cover how the
 * schema reshapes both pages, how the averaging field converts its text, and which values survive
 * leaving. They also check that an unparsable ring limit blocks leaving and shows a toast.
 */
package com.lanneTec.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.lanneTec.R;
import com.lanneTec.SerializerClass;
import com.lanneTec.TaskListActivity;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The two pages of SettingsActivity and the rules of the profile page. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
	/**
	 * Bit r of the mask returned by schema stands for ROWS[r].
	 */
	static final int[] ROWS = {R.id.view_settingsFparameterRow0, R.id.view_settingsFparameterRow1,
			R.id.view_settingsFparameterRow2, R.id.view_settingsFparameterRow3, R.id.view_settingsFparameterRow4,
			R.id.view_settingsFparameterRow5, R.id.view_settingsFparameterRow6, R.id.view_settingsFparameterRow7,
			R.id.view_settingsFparameterRow8, R.id.view_settingsFparameterRow9};
	SettingsActivity settings;

	void open(Profile p) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class);
		i.putExtra(TaskListActivity.PROFILE, SerializerClass.serializeObject(p));
		// setup runs the activity through create, start and resume, so its views and spinners
		// exist before the test touches them.
		settings = Robolectric.buildActivity(SettingsActivity.class, i).setup().get();
	}

	@SuppressWarnings("unchecked")
	<T extends View> T view(int id) {
		return (T) settings.findViewById(id);
	}

	void type(int id, String text) {
		((EditText) view(id)).setText(text);
	}

	/** Leaves the screen; returns the profile it hands back. */
	Profile leave() {
		settings.finish();
		// isFinishing stays false when the activity refuses to close, as
		// badRingLimitKeepsScreenOpen shows.
		assertTrue(settings.isFinishing());
		return (Profile) SerializerClass.deserializeObject(shadowOf(settings).getResultIntent().getByteArrayExtra(TaskListActivity.PROFILE));
	}

	/** Picks a wiring schema; returns the rows shown, bit per row. */
	int schema(int ws) {
		((Spinner) view(R.id.view_settingsFwiring_schema_value)).setSelection(ws);
		// The spinner reports its new selection through a posted callback, so the main looper is
		// run before the rows are read.
		ShadowLooper.idleMainLooper();
		int mask = 0;
		for (int r = 0; r < ROWS.length; r++)
			mask |= (view(ROWS[r]).getVisibility() == View.VISIBLE ? 1 : 0) << r;
		return mask;
	}

	/** The parameters page's rows shown, bit per Profile.MP_* index. */
	long params() {
		LinearLayout set = view(R.id.view_settings3Fparam_set);
		long mask = 0;
		for (int i = 0; i < set.getChildCount(); i++)
			mask |= (set.getChildAt(i).getVisibility() == View.VISIBLE ? 1L : 0) << i;
		return mask;
	}

	int powerCalcChoices() {
		return ((Spinner) view(R.id.view_settingsFpower_calc_value)).getCount();
	}

	@Test
	public void wiringSchemaShapesBothPages() {
		Profile p = new Profile();
		p.pover_calc = 2;
		open(p);
		ViewPager pager = view(R.id.pager);
		assertEquals("Параметры", pager.getAdapter().getPageTitle(1));
		assertEquals(p.name, ((EditText) view(R.id.view_settingsFprofile_name_value)).getText().toString());
		// 0x7FFFFFFF means the default schema shows parameters 0 to 30.
		assertEquals(0x7FFFFFFFL, params());
		assertEquals(3, powerCalcChoices());

		// 0x87 shows rows 0, 1, 2 and 7. The DC parameters page shows only 31 to 34 (0x780000000)
		// and offers no power-calculation choice.
		assertEquals(0x87, schema(Profile.VAP_WS_DC));
		assertEquals(0x780000000L, params());
		assertEquals(0, powerCalcChoices());
		// The ring schema shows rows 0, 1, 8 and 9 and no parameter rows at all.
		assertEquals(0x303, schema(Profile.VAP_WS_RING));
		assertEquals(0, params());
		assertEquals(0xFF, schema(Profile.VAP_WS_1P_2W));
		// 1P_2W offers two power-calculation choices, so the stored 2 is not kept and leave
		// returns 0.
		assertEquals(2, powerCalcChoices());
		assertEquals(0x737FC11FL, params());
		type(R.id.view_settingsFaveraging_value, "1");
		view(R.id.view_settingsFaveraging_apply).performClick();
		// Applying 1 turns the text into 0.96 and averaging_time into 3. Applying 2 below gives
		// 1.92 and 6, both 0.32 per unit.
		assertEquals("0.96", ((EditText) view(R.id.view_settingsFaveraging_value)).getText().toString());
		Profile back = leave();
		assertEquals(Profile.VAP_WS_1P_2W, back.wiring_schema);
		assertEquals(3, back.averaging_time);
		assertEquals(0, back.pover_calc);
	}

	@Test
	public void averagingAppliesTwiceUnderACommaLocale() {
		Locale locale = Locale.getDefault();
		// ru_RU writes decimals with a comma. The old default is restored in finally so later
		// tests run under their usual locale.
		Locale.setDefault(new Locale("ru", "RU"));
		try {
			open(new Profile());
			type(R.id.view_settingsFaveraging_value, "2");
			view(R.id.view_settingsFaveraging_apply).performClick();
			// The second click re-reads the "1.92" left by the first and must leave both the text
			// and the stored value unchanged.
			view(R.id.view_settingsFaveraging_apply).performClick();
			assertEquals("1.92", ((EditText) view(R.id.view_settingsFaveraging_value)).getText().toString());
			assertEquals(6, leave().averaging_time);
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void untouchedPowerCalcIsKept() {
		Profile p = new Profile();
		p.pover_calc = 2;
		open(p);
		// With the schema untouched, the stored 2 comes back as is, unlike after switching to
		// 1P_2W.
		assertEquals(2, leave().pover_calc);
	}

	@Test
	public void ringLimitsParsedOnLeaving() {
		Profile p = new Profile();
		p.wiring_schema = Profile.VAP_WS_RING;
		open(p);
		type(R.id.view_settingsFring_7_r_limit_value, "700");
		type(R.id.view_settingsFring_200_r_pos_limit_value, "12.5");
		type(R.id.view_settingsFring_200_r_neg_limit_value, "25");
		type(R.id.view_settingsFring_200_start_tout_value, "30");
		Profile back = leave();
		// 700 is cut to 600, and 12.5 is kept in tenths as 125. 25 is cut to 20.0 and stored as
		// (byte) 200.
		assertEquals(600, back.ring_007_r_limit);
		assertEquals(125, back.ring_200_r_pos_limit);
		assertEquals((byte) 200, back.ring_200_r_neg_limit);
		assertEquals(30, back.ring_200_start_tout);

		open(back);
		// Reopening shows the stored 200 tenths as 20.0.
		assertEquals("20.0", ((EditText) view(R.id.view_settingsFring_200_r_neg_limit_value)).getText().toString());
		type(R.id.view_settingsFring_7_r_limit_value, "abc");
		// An unparsable 7 mA limit keeps the value it had before, 600.
		assertEquals(600, leave().ring_007_r_limit);
	}

	@Test
	public void badRingLimitKeepsScreenOpen() {
		open(new Profile());
		// Under the default schema the ring fields are still parsed, and "x" in one of them is
		// enough to refuse finishing.
		type(R.id.view_settingsFring_200_r_pos_limit_value, "x");
		settings.finish();
		assertFalse(settings.isFinishing());
		assertEquals("Неверное число", ShadowToast.getTextOfLatestToast());
	}
}
