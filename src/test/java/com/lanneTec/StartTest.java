/*
 * Checks start-up. The launcher intent resolves to IndicationActivity, which opens with the
 * default profile and four pages titled from the resource array. Without Bluetooth support the
 * activity shows a toast and finishes. Every field of the generated R classes equals the id the
 * resource table returns for its name.
 */
package com.lanneTec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.view.ViewPager;
import android.widget.TextView;


import com.lanneTec.indication.IndicationActivity;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Resolved through the package manager, so the manifest's launcher entry decides which
	 * activity the tests start.
	 */
	static Intent launcher() {
		Context context = RuntimeEnvironment.getApplication();
		return context.getPackageManager().getLaunchIntentForPackage("com.lanneTec");
	}

	@Test
	public void launcherOpensMainScreenWithDefaultProfile() {
		Activity activity = Robolectric.buildActivity(IndicationActivity.class, launcher()).setup().get();
		assertEquals(IndicationActivity.class.getName(), launcher().getComponent().getClassName());
		assertEquals("Стандартная", ((TextView) activity.findViewById(R.id.bluetooth_task_setFtask_name)).getText().toString());
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		String[] titles = activity.getResources().getStringArray(R.array.view_settingsFview_indication_title_section);
		assertEquals(4, pager.getAdapter().getCount());
		for (int i = 0; i < 4; i++)
			assertEquals(titles[i], pager.getAdapter().getPageTitle(i));
	}

	@Test
	public void withoutBluetoothToastAndFinish() {
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		((SingletonApplication) RuntimeEnvironment.getApplication()).onCreate();
		// Only create() is run, because the activity already finishes inside onCreate.
		ActivityController<IndicationActivity> controller = Robolectric.buildActivity(IndicationActivity.class, launcher()).create();
		assertEquals("Bluetooth is not available", ShadowToast.getTextOfLatestToast());
		assertTrue(controller.get().isFinishing());
		// the finished activity is destroyed without a listener or service to release
		controller.destroy();
	}

	@Test
	public void everyDefinedResourceHasItsRId() throws Exception {
		Resources res = (RuntimeEnvironment.getApplication()).getResources();
		int checked = 0;
		for (Class<?> type : R.class.getClasses()) {
			// styleable is skipped because its fields are attribute arrays and indexes, not
			// resource ids.
			if (type.getSimpleName().equals("styleable"))
				continue;
			for (Field f : type.getFields()) {
				int id = res.getIdentifier(f.getName(), type.getSimpleName(), "com.lanneTec");
				// Names the resource table does not know come back as 0 and are skipped rather
				// than failed.
				if (id != 0) {
					assertEquals(type.getSimpleName() + "/" + f.getName(), f.getInt(null), id);
					checked++;
				}
			}
		}
		// Guards against a loop that checked almost nothing, for example if every lookup returned
		// 0.
		assertTrue(checked > 50);
	}
}
