/*
 * Profile editor. The profile arrives serialized in the intent and is deserialized once into
 * mProfile, which both fragments reach through getProfile(). The activity keeps the fragments the
 * pager creates so that action() can refresh the parameters page and finish() can make the profile
 * page write its fields back. finish() serializes the same object into the result, so every exit,
 * back included, returns RESULT_OK with the edited profile unless a number fails to parse.
 */
package com.lanneTec.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.Toast;

import com.lanneTec.R;
import com.lanneTec.SerializerClass;
import com.lanneTec.TaskListActivity;

/**
 * Edits the profile handed over in TaskListActivity.PROFILE: page 0 the profile itself, page 1 its
 * parameters. Leaving returns the edited profile.
 */
public class SettingsActivity extends FragmentActivity {
	private Profile mProfile;
	private ProfileFragment mProfileFragment;
	private ParametersFragment mParametersFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before the pager is set up, so the fragments find the profile when they are
		// created.
		mProfile = (Profile) SerializerClass.deserializeObject(getIntent().getByteArrayExtra(TaskListActivity.PROFILE));
		setContentView(R.layout.activity_settings);
		setTitle(R.string.settings_activityFtitle);

		final String[] titles = getResources().getStringArray(R.array.view_settingsFview_settings_title_section);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// FragmentPagerAdapter calls getItem only when it has no fragment for the
				// position. Fragments restored by the manager never pass through here, so both
				// fields may stay null, which is why action() and finish() check for null.
				if (position == 0)
					return mProfileFragment = new ProfileFragment();
				return mParametersFragment = new ParametersFragment();
			}

			@Override
			public int getCount() {
				// The page count follows the titles array; every position other than 0 gets a
				// ParametersFragment.
				return titles.length;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return titles[position];
			}
		});
	}

	public Profile getProfile() {
		return mProfile;
	}

	/**
	 * Events of the fragments: "wsChanged" after the wiring schema changed.
	 */
	public void action(String event, Bundle extras) {
		if ("wsChanged".equals(event) && mParametersFragment != null)
			mParametersFragment.update();
	}

	/**
	 * Applies the profile page and returns the profile; a bad number keeps the screen open.
	 */
	@Override
	public void finish() {
		try {
			// Without a live view there are no fields to read, so apply() is skipped.
			if (mProfileFragment != null && mProfileFragment.getView() != null)
				mProfileFragment.apply();
		} catch (NumberFormatException e) {
			Toast.makeText(this, "Неверное число", Toast.LENGTH_SHORT).show();
			// Returning before super.finish() keeps the activity open, so the user can correct the
			// field.
			return;
		}
		Intent result = new Intent();
		result.putExtra(TaskListActivity.PROFILE, SerializerClass.serializeObject(mProfile));
		setResult(Activity.RESULT_OK, result);
		super.finish();
	}
}
