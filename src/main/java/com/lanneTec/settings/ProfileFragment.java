/*
 * Edits the activity's current profile through a form of text fields and spinners. reload copies
 * the profile into the form when the view is created. apply copies the remaining fields back and
 * needs the view to exist. Two listeners write to the profile at once: the averaging button, and
 * the wiring-schema spinner. The spinner handler also shows or hides parameter rows, filters the
 * power-calculation choices for the schema and tells the activity "wsChanged".
 */
package com.lanneTec.settings;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.lanneTec.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ProfileFragment extends Fragment {

	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    try {
	    	// Any host other than SettingsActivity fails here with a ClassCastException.
	    	mActivity = (SettingsActivity)activity;
	    } catch (ClassCastException e) {
	        throw new ClassCastException(activity.toString()
	                + " must implement onSomeEventListener");
	    }
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.settings_frame_profile, null);
		reload(root);
		return root;
	}
	
	/**
	 * Spinner positions equal the stored byte values, so each spinner's items must follow the same
	 * order as those values.
	 */
	private void reload(View root) {
		Profile profile = mActivity.getProfile();
		EditText e;
		Spinner s;
		e = (EditText)root.findViewById(R.id.view_settingsFprofile_name_value);
		e.setText(profile.name);		
		s =  (Spinner)root.findViewById(R.id.view_settingsFwiring_schema_value);
		s.setSelection(profile.wiring_schema);
		s.setOnItemSelectedListener(onItemSelectedListener);
		s = (Spinner)root.findViewById(R.id.view_settingsFdigit_number_value);
		s.setSelection(profile.digit_number);
		s = (Spinner)root.findViewById(R.id.view_settingsFresistance_range_value);
		s.setSelection(profile.resistance_range);
		s = (Spinner)root.findViewById(R.id.view_settingsFphase_range_value);
		s.setSelection(profile.phase_range);
		s = (Spinner)root.findViewById(R.id.view_settingsFphase_relatively_value);
		s.setSelection(profile.reference_channel);
		s = (Spinner)root.findViewById(R.id.view_settingsFsynch_channel_value);
		s.setSelection(profile.synch_channel);
		s = (Spinner)root.findViewById(R.id.view_settingsFpower_calc_value);
		s.setSelection(profile.pover_calc);
		e = (EditText)root.findViewById(R.id.view_settingsFaveraging_value);
		// averaging_time is a step count. 3 steps show as about 0.96.
		e.setText(String.valueOf(profile.averaging_time * 0.32F));
		Button b = (Button)root.findViewById(R.id.view_settingsFaveraging_apply);
		b.setOnClickListener(onClickListener);
		e = (EditText)root.findViewById(R.id.view_settingsFring_7_r_limit_value);
		e.setText(String.valueOf(profile.ring_007_r_limit));
		e = (EditText)root.findViewById(R.id.view_settingsFring_200_r_pos_limit_value);
		// Masking undoes the signed-byte storage: a stored 200 (held as -56) shows as 20.0, and
		// the default 100 shows as 10.0.
		e.setText(String.valueOf((profile.ring_200_r_pos_limit & 0xFF) / 10.0f));
		e = (EditText)root.findViewById(R.id.view_settingsFring_200_r_neg_limit_value);
		e.setText(String.valueOf((profile.ring_200_r_neg_limit & 0xFF) / 10.0f));
		e = (EditText)root.findViewById(R.id.view_settingsFring_200_start_tout_value);
		e.setText(String.valueOf(profile.ring_200_start_tout));
	}

	/**
	 * wiring_schema and averaging_time are not read here, because the listeners below write them
	 * when they change.
	 */
	public void apply() {
		Profile profile = mActivity.getProfile();
		EditText e;
		Spinner s;
	    e = (EditText)getView().findViewById(R.id.view_settingsFprofile_name_value);
	    profile.name = e.getText().toString();
	    s = (Spinner)getView().findViewById(R.id.view_settingsFdigit_number_value);
		profile.digit_number = (byte)s.getSelectedItemPosition();
		s = (Spinner)getView().findViewById(R.id.view_settingsFresistance_range_value);
		profile.resistance_range = (byte)s.getSelectedItemPosition();
		s = (Spinner)getView().findViewById(R.id.view_settingsFphase_range_value);
		profile.phase_range = (byte)s.getSelectedItemPosition();
		s = (Spinner)getView().findViewById(R.id.view_settingsFphase_relatively_value);
		profile.reference_channel = (byte)s.getSelectedItemPosition();
		s = (Spinner)getView().findViewById(R.id.view_settingsFsynch_channel_value);
		profile.synch_channel = (byte)s.getSelectedItemPosition();
		s = (Spinner)getView().findViewById(R.id.view_settingsFpower_calc_value);
		profile.pover_calc = (byte)s.getSelectedItemPosition();
		e = (EditText)getView().findViewById(R.id.view_settingsFring_7_r_limit_value);
		try {
			// Text that does not parse leaves the old value. Values above 600 are cut to 600,
			// while negative values pass through.
			profile.ring_007_r_limit = Short.parseShort(e.getText().toString());
		} catch (NumberFormatException nfe) {}
		if (profile.ring_007_r_limit > 600) profile.ring_007_r_limit = 600;
		float rnd_rng_value;
		e = (EditText)getView().findViewById(R.id.view_settingsFring_200_r_pos_limit_value);
		// Anything above 20 is stored as 200. Otherwise the value is multiplied by 10 and
		// truncated, so 12.34 becomes 123. A parse failure here is not caught and reaches the
		// caller.
		rnd_rng_value = Float.parseFloat(e.getText().toString());
		profile.ring_200_r_pos_limit = rnd_rng_value > 20 ? (byte)200 : (byte)(rnd_rng_value * 10.0F);
		e = (EditText)getView().findViewById(R.id.view_settingsFring_200_r_neg_limit_value);
		rnd_rng_value = Float.parseFloat(e.getText().toString());
		profile.ring_200_r_neg_limit = rnd_rng_value > 20 ? (byte)200 : (byte)(rnd_rng_value * 10.0F);
		e = (EditText)getView().findViewById(R.id.view_settingsFring_200_start_tout_value);
		profile.ring_200_start_tout = Short.parseShort(e.getText().toString());
	}
	
	/**
	 * Set in onAttach and read by every method that touches the profile.
	 */
	private SettingsActivity mActivity;

	/**
	 * Bit idx of mask controls parameterRows[idx]. For example, ring's 0x303 shows rows 0, 1, 8
	 * and 9 and hides the rest.
	 */
	private void setRowVisibleMask(View root, int mask) {
		for (int idx = 0; idx < parameterRows.length; ++idx) {
			View v = root.findViewById(parameterRows[idx]);
			v.setVisibility((1 << idx & mask) != 0 ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * Rebuilds the spinner with only the masked entries. The old position is kept unless its entry
	 * is dropped, and it stays valid only because each mask keeps a run starting at bit 0. A mask
	 * of 0 leaves the spinner empty.
	 */
	private void resetItemCollection(Spinner s, String[] collection, int mask) {
		List<String> items = new ArrayList<String>(Integer.bitCount(mask));
		int sel = s.getSelectedItemPosition();
		boolean needResetSelect = false;
		for (int idx = 0; idx < collection.length; ++idx) {
			if ((1 << idx & mask) != 0)
				items.add(collection[idx]);
			else if (sel == idx)
				needResetSelect = true;
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_item, android.R.id.text1);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		s.setAdapter(adapter);
		adapter.addAll(items);
		adapter.notifyDataSetChanged();
		// setAdapter moves the selection to 0, so a kept one is selected again.
		s.setSelection(needResetSelect ? 0 : sel);
	}

private View.OnClickListener onClickListener = new View.OnClickListener() {

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.view_settingsFaveraging_apply:
			EditText e = (EditText)getView().findViewById(R.id.view_settingsFaveraging_value);
			try {
				// Truncates to whole 0.32 steps. An input of 1.0 gives 3.125, so 3 is stored and
				// the field is rewritten near 0.96. Text that does not parse leaves both the
				// profile and the field unchanged.
				int averTime = (int)(Float.parseFloat(e.getText().toString()) / 0.32F);
				mActivity.getProfile().averaging_time = averTime;
				float approxTime = averTime * 0.32F + 0.005f;
				// Locale.US keeps the '.' that Float.parseFloat reads on the next press.
				e.setText(String.format(Locale.US, "%.2f", approxTime));
			} catch (NumberFormatException nfe) {}
			break;
		}
	}
	
};

private AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		Spinner s;
		switch (parent.getId()) {
		case R.id.view_settingsFwiring_schema_value: {
				Profile profile = mActivity.getProfile();
				s = (Spinner) parent;
				// The position indexes the six-entry arrays wsRowMask and pvMaskPerWS, so the
				// schema spinner can hold at most six items.
				int wSchema = s.getSelectedItemPosition();
				setRowVisibleMask(getView(), wsRowMask[wSchema]);
				profile.wiring_schema = (byte)wSchema;
				String[] pcValuesArray = getResources().getStringArray(R.array.view_settingsFpower_calc_values);
				s = (Spinner) getView().findViewById(R.id.view_settingsFpower_calc_value);
				// Допустимые способы расчёта мощности для каждой схемы подключения
				final short[] pvMaskPerWS = {0x07, 0x07, 0x07, 0x03, 0x00, 0x00};
				// Single phase (0x03) keeps the first two power-calculation entries. DC and ring
				// (0x00) leave the list empty.
				resetItemCollection(s, pcValuesArray, pvMaskPerWS[wSchema]);
				// Runs last, so the activity sees the new wiring_schema.
				mActivity.action(
						"wsChanged", null);
			}
			break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {}
	
};

/**
 * Bit i maps to parameterRows[i]. With ten rows, bits above 9 have no effect, and 0xFF hides rows
 * 8 and 9.
 */
final short[] wsRowMask = {
		// Маска видимых строк параметров для каждой схемы подключения:
		// 3Ч4П 3Ч3Л 3ЧЧ 1Ч2П DC Ring
		0xFF,
		0xFF,
		0xFF,
		0xFF,
		0x87, 
		0x303
};

/**
 * Array position is the bit number used by setRowVisibleMask.
 */
private final int parameterRows [] = {
		// Максимальный набор строк параметров
		R.id.view_settingsFparameterRow0,
		R.id.view_settingsFparameterRow1,
		R.id.view_settingsFparameterRow2,
		R.id.view_settingsFparameterRow3,
		R.id.view_settingsFparameterRow4,
		R.id.view_settingsFparameterRow5,
		R.id.view_settingsFparameterRow6,
		R.id.view_settingsFparameterRow7,
		R.id.view_settingsFparameterRow8,
		R.id.view_settingsFparameterRow9,
};

}
