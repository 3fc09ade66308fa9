/*
 * Exercises SettingsModel on Robolectric's application database. A fresh store holds only the
 * default profile. One profile is then taken through insert, update with rename, and delete,
 * checking each call's boolean result and the name list after every step.
 */
package com.lanneTec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanneTec.settings.Profile;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The profile store the task list and the main screen share: every operation goes by name. */
@RunWith(RobolectricTestRunner.class)
public class SettingsModelTest {

	@Test
	public void insertUpdateRenameDeleteByName() {
		SettingsModel db = new SettingsModel(RuntimeEnvironment.getApplication());
		db.open();
		assertEquals(Arrays.asList("Стандартная"), db.getAllTasks());
		assertEquals("Стандартная", db.loadProfile("Стандартная").name);

		Profile p = new Profile();
		p.name = "A";
		p.digit_number = 1;
		assertTrue(db.insertPrefTask(p));
		p.digit_number = 0;
		// Inserting an existing name succeeds again and replaces the values: digit_number now
		// reads 0, and "A" is still listed once.
		assertTrue(db.insertPrefTask(p));
		assertEquals(Arrays.asList("A", "Стандартная"), db.getAllTasks());
		assertEquals(0, db.loadProfile("A").digit_number);

		p.name = "B";
		p.wiring_schema = Profile.VAP_WS_DC;
		// updateProfile finds the row by its old name and renames it; a second update under the
		// old name finds nothing and returns false.
		assertTrue(db.updateProfile("A", p));
		assertFalse(db.updateProfile("A", p));
		assertNull(db.loadProfile("A"));
		assertEquals(Profile.VAP_WS_DC, db.loadProfile("B").wiring_schema);
		assertEquals(Arrays.asList("B", "Стандартная"), db.getAllTasks());

		assertTrue(db.deleteProfile("B"));
		// Deleting a name that is no longer there returns false.
		assertFalse(db.deleteProfile("B"));
		assertNull(db.loadProfile("B"));
		assertEquals(Arrays.asList("Стандартная"), db.getAllTasks());
		db.close();
	}
}
