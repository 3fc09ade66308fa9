/*
 * Checks that HidingArrayAdapter hides drop-down items by a bit mask, bit i for item i. Setting
 * the mask must notify registered DataSetObservers. Hidden items come back as gone, empty views,
 * while the count stays the same. Positions therefore keep matching array indices.
 */
package com.lanneTec.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Drop-down items whose mask bit is clear are hidden, the others shown. */
@RunWith(RobolectricTestRunner.class)
public class HidingArrayAdapterTest {

	@Test
	public void hidesItemsWhoseMaskBitIsClear() {
		Context context = RuntimeEnvironment.getApplication();
		String[] items = {"a", "b", "c", "d"};
		HidingArrayAdapter adapter = new HidingArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, items);
		// A one-element array lets the anonymous observer record the call, since a captured local
		// must be effectively final.
		boolean[] changed = {false};
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changed[0] = true;
			}
		});
		// In 0b1101 only bit 1 is clear, so only item "b" is hidden.
		adapter.setHidingMask(0b1101);
		assertTrue(changed[0]);
		FrameLayout parent = new FrameLayout(context);
		for (int i = 0; i < items.length; i++) {
			TextView v = (TextView) adapter.getDropDownView(i, null, parent);
			if (i == 1) {
				assertEquals(View.GONE, v.getVisibility());
				assertEquals(0, v.getHeight());
				assertEquals("", v.getText().toString());
			} else {
				assertEquals(View.VISIBLE, v.getVisibility());
				assertEquals(items[i], v.getText().toString());
			}
		}
		// Hidden items still count, so getCount stays at all 4 items.
		assertEquals(4, adapter.getCount());
	}
}
