/*
 * Single-choice picker. The caller passes a title, a string-array resource id and the current
 * position. The activity shows that array with the row checked and returns the tapped position, or
 * RESULT_CANCELED when left with back.
 */
package com.lanneTec.indication;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanneTec.R;

/**
 * Offers the ranges of the string-array given in "ChangedRanges" with the current one checked.
 * A tap returns its position in "SelectedPosition".
 */
public class RangeListActivity extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.indication_range_list);
		setResult(Activity.RESULT_CANCELED);

		final Intent intent = getIntent();
		((TextView) findViewById(R.id.indication_range_listFtitle)).setText(intent.getStringExtra("Title"));
		// "ChangedRanges" must hold a real array resource id; the default 0 names no resource, and
		// getStringArray throws for it.
		final String[] ranges = getResources().getStringArray(intent.getIntExtra("ChangedRanges", 0));
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, ranges));
		final ListView list = getListView();
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Without "SelectedPosition" the first row is checked.
		list.setItemChecked(intent.getIntExtra("SelectedPosition", 0), true);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent result = new Intent();
		// The position indexes the same array the caller passed, so the caller maps it back with
		// that array.
		result.putExtra("SelectedPosition", position);
		setResult(Activity.RESULT_OK, result);
		finish();
	}
}
