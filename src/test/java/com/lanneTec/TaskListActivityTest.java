/*
 * Drives the task list end to end under Robolectric. The main screen starts, and a click on the
 * task name opens TaskListActivity. follow and leave stand in for the system: one builds the
 * requested activity from the recorded intent, the other hands its result back. Profiles are
 * seeded and read directly through SettingsModel, so each test checks both the screen and the
 * stored list. A selection made while connected must reach the instrument as a set-profile frame,
 * read back through Instrument.
 */
package com.lanneTec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanneTec.indication.IndicationActivity;
import com.lanneTec.indication.ResultPages.MeasurementPageTest;
import com.lanneTec.settings.Profile;
import com.lanneTec.settings.SettingsActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The task list opened from the main screen, its profiles and their management. */
@RunWith(RobolectricTestRunner.class)
public class TaskListActivityTest {
	/**
	 * JUnit makes a new instance per test method, so each test gets a fresh Instrument, which also
	 * stops the previous test's link.
	 */
	final Instrument instrument = new Instrument();

	/** Starts the activity that from asked for, as the system would. */
	public static <T extends Activity> T follow(Activity from, Class<T> cls) {
		// Takes the next recorded start-for-result request and fails if it targets another class.
		ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(cls.getName(), request.intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, request.intent).setup().get();
	}

	/** Leaves activity a and hands its result back to from. */
	public static void leave(Activity a, Activity from) {
		a.finish();
		assertTrue(a.isFinishing());
		// Delivers onActivityResult to from with the code and intent that a set during finish().
		shadowOf(from).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
	}

	TaskListActivity openTaskList() {
		instrument.activity.findViewById(R.id.bluetooth_task_setFtask_name).performClick();
		return follow(instrument.activity, TaskListActivity.class);
	}

	static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.task_listFtask_list);
	}

	/** The row of name: its marker shown or not. */
	static boolean marked(Activity a, String name) {
		ListView l = list(a);
		for (int i = 0; i < l.getChildCount(); i++)
			if (name.equals(((TextView) l.getChildAt(i).findViewById(R.id.task_list_item_name)).getText().toString()))
				return ((ImageView) l.getChildAt(i).findViewById(R.id.task_list_item_icon)).getImageAlpha() > 0;
		throw new AssertionError(name + " not listed");
	}

	static void select(Activity a, String name) {
		ListView l = list(a);
		for (int i = 0; i < l.getCount(); i++)
			if (name.equals(l.getItemAtPosition(i)))
				l.performItemClick(l.getChildAt(i), i, i);
	}

	/** Stores a profile as if made earlier. */
	void store(String name, int ws) {
		SettingsModel db = new SettingsModel(instrument.app);
		db.open();
		Profile p = new Profile();
		p.name = name;
		p.wiring_schema = (byte) ws;
		// The result is ignored. A row with this name is replaced, as SettingsModelTest shows.
		db.insertPrefTask(p);
		db.close();
	}

	List<String> stored() {
		SettingsModel db = new SettingsModel(instrument.app);
		db.open();
		List<String> names = db.getAllTasks();
		db.close();
		return names;
	}

	String lastTaskName() {
		// The main screen keeps the name of the chosen profile in its preferences under
		// "lastTaskName".
		return instrument.activity.getSharedPreferences(IndicationActivity.PREFS_NAME, Context.MODE_PRIVATE).getString("lastTaskName", null);
	}

	@Test
	public void selectionReturnsAndIsApplied() {
		store("Кольцо", Profile.VAP_WS_RING);
		instrument.startConnected();

		TaskListActivity tasks = openTaskList();
		// Two rows, the seeded profile and the default. The default is current, and while it is
		// selected, modify and delete stay disabled.
		assertEquals(2, list(tasks).getCount());
		assertTrue(marked(tasks, "Стандартная"));
		assertFalse(marked(tasks, "Кольцо"));
		assertFalse(tasks.findViewById(R.id.task_listFbutton_modify_task).isEnabled());
		assertFalse(tasks.findViewById(R.id.task_listFbutton_delete_task).isEnabled());
		select(tasks, "Кольцо");
		// Idling lets the list redraw before the markers are checked again.
		Instrument.idle();
		assertTrue(marked(tasks, "Кольцо"));
		assertTrue(tasks.findViewById(R.id.task_listFbutton_modify_task).isEnabled());
		leave(tasks, instrument.activity);

		assertEquals("Кольцо", lastTaskName());
		assertEquals("Кольцо", ((TextView) instrument.activity.findViewById(R.id.bluetooth_task_setFtask_name)).getText().toString());
		// After switching to the ring profile the pager shows a single page.
		assertEquals(1, ((ViewPager) instrument.activity.findViewById(R.id.pager)).getAdapter().getCount());
		List<byte[]> sent = instrument.sent();
		// The first frame sent after the switch is set-profile, and its first data byte is the
		// profile's wiring schema.
		assertEquals(Communicate.TO_SET_PROFILE, sent.get(0)[0]);
		assertEquals(Profile.VAP_WS_RING, sent.get(0)[1]);
	}

	@Test
	public void anEmptyProfileNameStaysTappable() {
		Profile empty = new Profile();
		empty.name = "";
		MeasurementPageTest.select(empty);
		instrument.start();
		Instrument.idle();
		TextView task = (TextView) instrument.activity.findViewById(R.id.bluetooth_task_setFtask_name);
		assertEquals("", task.getText().toString());
		// A non-zero width shows the task-name view keeps its size with empty text, so it can
		// still be tapped to open the list.
		assertTrue(task.getWidth() > 0);
	}

	@Test
	public void createStoresEditsOfBothPages() {
		instrument.start();
		TaskListActivity tasks = openTaskList();
		// The same name is created twice; the second copy is stored as "Сеть1", so a clash gets a
		// numeric suffix.
		for (int n = 0; n < 2; n++) {
			tasks.findViewById(R.id.task_listFbutton_create_task).performClick();
			SettingsActivity settings = follow(tasks, SettingsActivity.class);
			((EditText) settings.findViewById(R.id.view_settingsFprofile_name_value)).setText("Сеть");
			((Spinner) settings.findViewById(R.id.view_settingsFwiring_schema_value)).setSelection(Profile.VAP_WS_1P_2W);
			// Idling lets the wiring-schema change reach the parameters page before its rows are
			// read.
			Instrument.idle();
			View u = ((LinearLayout) settings.findViewById(R.id.view_settings3Fparam_set)).getChildAt(Profile.MP_U1);
			((CheckBox) u.findViewById(R.id.profile_paramFshow_flag)).setChecked(false);
			((CheckBox) u.findViewById(R.id.profile_paramFctl_max_flag)).setChecked(true);
			EditText max = (EditText) u.findViewById(R.id.profile_paramFctl_max_value);
			EditText min = (EditText) u.findViewById(R.id.profile_paramFctl_min_value);
			max.requestFocus();
			max.setText("250");
			min.requestFocus();
			min.setText("200");
			// Focus moves on after each edit, so each field loses focus once it holds its text;
			// the stored values checked below show both were taken.
			max.requestFocus();
			leave(settings, tasks);
		}
		Instrument.idle();
		assertEquals("Сеть1", list(tasks).getItemAtPosition(2));

		assertEquals(Arrays.asList("Сеть", "Сеть1", "Стандартная"), stored());
		SettingsModel db = new SettingsModel(tasks);
		db.open();
		Profile p = db.loadProfile("Сеть1");
		db.close();
		assertEquals(Profile.VAP_WS_1P_2W, p.wiring_schema);
		Profile.Parameter u1 = p.getParam(Profile.MP_U1);
		assertFalse(u1.checkFlag(Profile.Parameter.FLG_SHOW));
		assertTrue(u1.checkFlag(Profile.Parameter.FLG_CTL_MAX));
		// false selects the minimum (200) and true the maximum (250), matching what was typed.
		assertEquals(200f, u1.getCtlValue(false), 0f);
		assertEquals(250f, u1.getCtlValue(true), 0f);
		leave(tasks, instrument.activity);
		// Reopening the list from the main screen shows all three stored profiles.
		assertEquals(3, list(openTaskList()).getCount());
	}

	@Test
	public void modifyRenamesAndTheRowFollows() {
		store("Старая", Profile.VAP_WS_DC);
		instrument.start();
		TaskListActivity tasks = openTaskList();
		select(tasks, "Старая");
		// First a plain rename, then a rename to the default's name, which clashes and is stored
		// as "Стандартная1"; the renamed row stays marked.
		for (String name : new String[] {"Новая", "Стандартная"}) {
			tasks.findViewById(R.id.task_listFbutton_modify_task).performClick();
			SettingsActivity settings = follow(tasks, SettingsActivity.class);
			// The spinner position equals the stored wiring-schema value, so the editor opened on
			// the seeded profile.
			assertEquals(Profile.VAP_WS_DC, ((Spinner) settings.findViewById(R.id.view_settingsFwiring_schema_value)).getSelectedItemPosition());
			((EditText) settings.findViewById(R.id.view_settingsFprofile_name_value)).setText(name);
			leave(settings, tasks);
		}
		Instrument.idle();
		assertTrue(marked(tasks, "Стандартная1"));
		assertEquals(Arrays.asList("Стандартная", "Стандартная1"), stored());
		select(tasks, "Стандартная");
		// Selecting the default again disables modify and delete, so the default can be neither
		// changed nor removed.
		assertFalse(tasks.findViewById(R.id.task_listFbutton_modify_task).isEnabled());
		assertFalse(tasks.findViewById(R.id.task_listFbutton_delete_task).isEnabled());
	}

	@Test
	public void deleteFallsBackToDefault() {
		store("Лишняя", Profile.VAP_WS_3P_4W_STAR);
		instrument.start();
		TaskListActivity tasks = openTaskList();
		select(tasks, "Лишняя");
		tasks.findViewById(R.id.task_listFbutton_delete_task).performClick();
		Instrument.idle();
		assertEquals(1, list(tasks).getCount());
		assertTrue(marked(tasks, "Стандартная"));
		// After the selected profile is deleted, the default becomes current, and its delete
		// button stays disabled.
		assertFalse(tasks.findViewById(R.id.task_listFbutton_delete_task).isEnabled());
		assertEquals(Arrays.asList("Стандартная"), stored());
		leave(tasks, instrument.activity);
		// The main screen then remembers the default as its last task.
		assertEquals("Стандартная", lastTaskName());
	}
}
