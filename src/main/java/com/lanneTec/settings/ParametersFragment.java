/*
 * Builds the settings page that lists every profile parameter as a ProfileParamView, filled from
 * the activity's profile and from string arrays read by parameter index. onCreateView creates the
 * views and keeps them in mParamViews. update does nothing before then. After that it shows only
 * the parameters valid for the profile's current wiring schema and refreshes each view's state.
 */
package com.lanneTec.settings;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.lanneTec.R;
import com.lanneTec.settings.CustomeViews.ProfileParamView;

public class ParametersFragment extends Fragment {

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mActivity = (SettingsActivity) activity;
		} catch (ClassCastException e) {
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.settings_frame_params, null);
		LinearLayout paramSet = (LinearLayout)root.findViewById(R.id.view_settings3Fparam_set);
		String[] descriptions = getResources().getStringArray(R.array.view_settingsFparam_descriptions);
		String[] designations = getResources().getStringArray(R.array.view_settingsFparam_designations);
		Profile profile = mActivity.getProfile();
		LinearLayout.LayoutParams pvLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// View idx stands for profile parameter idx, so both string arrays and Profile.FormatRules
		// need at least getParamCount() entries.
		mParamViews = new ProfileParamView[profile.getParamCount()];
		for(int idx = 0; idx < profile.getParamCount(); ++idx) {
			ProfileParamView pv = new ProfileParamView(root.getContext());
			pv.setParam(profile.getParam(idx));
			pv.accuracy(Profile.FormatRules[idx]);
			pv.setDescription(descriptions[idx]);
			pv.setDesignation(designations[idx]);
			// Hides the control part for the phases up to the power-flow coefficients and for the
			// DC parameters.
			pv.setShowControl(!((idx>=Profile.MP_PHui && idx<=Profile.MP_KQPa) || (idx>=Profile.MP_DCU && idx<=Profile.MP_DCPW)));
			pv.updateState();
			paramSet.addView(pv, pvLayoutParams);
			mParamViews[idx] = pv;
		}
		ScrollView paramScrollView = (ScrollView)root.findViewById(R.id.view_settings3Fparam_scroll);
		// Starts the list at its top after the views are added.
		paramScrollView.smoothScrollTo(0, 0);
		return root;
	}
	
	/**
	 * Visibility comes from Profile.isParamValidFor with the current wiring_schema. For example,
	 * schema 4 (DC) leaves only indices 31 to 34 visible.
	 */
	protected void update() {
		if(mParamViews != null) {
			Profile profile = mActivity.getProfile();
			for(int idx=0, row=0; idx<mParamViews.length; ++idx) {
				boolean isAllow = Profile.isParamValidFor(idx, profile.wiring_schema);
		    	mParamViews[idx].setVisibility(isAllow ? View.VISIBLE : View.GONE);
		    	// row counts every parameter, including hidden ones, so it always equals idx and
		    	// even indices get the dark background.
		    	if (row++ % 2 == 0)
		    		mParamViews[idx].setBackgroundColor(Color.parseColor("#303030"));
		    	mParamViews[idx].updateState();
			}
		}
	}
	
	private SettingsActivity mActivity;
	private ProfileParamView[] mParamViews = null;
}
