/*
 * Spinner adapter whose drop-down rows show only where the mask has the bit for their position
 * set; the mask starts at 0, so every row collapses until setHidingMask is called.
 */
package com.lanneTec.settings;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class HidingArrayAdapter extends ArrayAdapter<String> {

	public HidingArrayAdapter(Context context, int textViewResourceId, String[] objects) {
		super(context, textViewResourceId, objects);
	}
	
	public void setHidingMask(int mask) {
		mHidingItemMask = mask;
		notifyDataSetChanged();
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View v;
		// Hidden rows get a new zero-height GONE view, and shown rows pass null so a collapsed
		// view is never reused.
		if ((mHidingItemMask & (1 << position)) == 0) {
			TextView tv = new TextView(getContext());
			tv.setVisibility(View.GONE);
			tv.setHeight(0);
			v = tv;
		} else
			v = super.getDropDownView(position, null, parent);
		return v;
	}
	
	private int mHidingItemMask;
}
