package com.lanneTec;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanneTec.settings.Profile;
import com.lanneTec.settings.SettingsActivity;

import java.util.ArrayList;

/**
 * Shows the stored profiles and lets the user create, modify or delete them. The selected name
 * goes back to the caller through finish().
 */
public class TaskListActivity extends Activity {
	public static final int TASK_CREATE=0;
	public static final int TASK_MODIFY=1;
	public static final String PROFILE="profile";
	public static final String SEL_PROFILE_NAME="sel_profile_name";
	
	Button[] mProfileMngBtns=new Button[3];
	TaskListAdapter mTaskArrayAdapter;
	SettingsModel mDatatSource;
	
	String mSelTaskName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// indeterminate progress indicator in the title bar
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);                      
		
		// inflate the layout
		setContentView(R.layout.task_list_panel);

		// desired result - by back button - by title cancel button
		setResult(Activity.RESULT_CANCELED);
		
		// @task recive current task and mark in list as selected
		Intent parentIntent = getIntent();
		// The caller must put SEL_PROFILE_NAME into the extras.
		Bundle values = parentIntent.getExtras();
		mSelTaskName = values.getString(SEL_PROFILE_NAME);
		
		// initialize profile controlling buttons
		mProfileMngBtns[0]=(Button) findViewById(R.id.task_listFbutton_create_task);
		mProfileMngBtns[1]=(Button) findViewById(R.id.task_listFbutton_modify_task);
		mProfileMngBtns[2]=(Button) findViewById(R.id.task_listFbutton_delete_task);
		for (int i=0; i<mProfileMngBtns.length; i++) {
			mProfileMngBtns[i].setOnClickListener(mButtonClickListener);
		}
		
		// open data source
		// @task read taskList from database
		mDatatSource = new SettingsModel(this);
		mDatatSource.open();
		ArrayList<String> taskNames = mDatatSource.getAllTasks();
		// On an empty list the incoming name is kept unchanged.
		if (!taskNames.contains(mSelTaskName) && taskNames.size()!=0)  //if mSelTaskName doesn't point to existing profile
			mSelTaskName=taskNames.get(0);             //fix the name to the first item

		// create ArrayAdapter
		mTaskArrayAdapter = new TaskListAdapter(this, R.layout.task_list_item, taskNames);
		
		//connecting ArrayAdapter with the task list
		ListView listV=(ListView) findViewById(R.id.task_listFtask_list);
		listV.setAdapter(mTaskArrayAdapter);
		listV.setOnItemClickListener(mListRowClickListener);
		
		// The fixed default profile can never be modified or deleted.
		mProfileMngBtns[1].setEnabled(!VAPSQLiteHelper.FixedProfileName.equals(mSelTaskName));
		mProfileMngBtns[2].setEnabled(!VAPSQLiteHelper.FixedProfileName.equals(mSelTaskName));
	}

	private AdapterView.OnItemClickListener mListRowClickListener = new AdapterView.OnItemClickListener() {
		// sets the selected profile,enables manage buttons
		@Override
		public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
			TextView profileTV = (TextView) view.findViewById(R.id.task_list_item_name);
			// The selection is read from the row's text. The redraw then moves the marker icon to
			// the new row.
			mSelTaskName=(String) profileTV.getText();
			mTaskArrayAdapter.notifyDataSetChanged();
			
			mProfileMngBtns[1].setEnabled(!VAPSQLiteHelper.FixedProfileName.equals(mSelTaskName));
			mProfileMngBtns[2].setEnabled(!VAPSQLiteHelper.FixedProfileName.equals(mSelTaskName));
		}
	};
	
	private View.OnClickListener mButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent callingIntent;
			
			switch (v.getId()) {
				case R.id.task_listFbutton_create_task:
					// @task creating default task, might not exist in database
					Profile profile=new Profile();
					
					// @task call settings activity to let tune parameters
					callingIntent = new Intent(getApplicationContext(), SettingsActivity.class);
					callingIntent.putExtra(PROFILE, SerializerClass.serializeObject(profile));
					startActivityForResult(callingIntent, TASK_CREATE);
					break;
					
				case R.id.task_listFbutton_modify_task:
					// @task read chosen taskname profile from dababase
					profile=mDatatSource.loadProfile(mSelTaskName);
					
					// @task call settings activity to let tune parameters
					callingIntent = new Intent(getApplicationContext(), SettingsActivity.class);
					callingIntent.putExtra(PROFILE, SerializerClass.serializeObject(profile));
					startActivityForResult(callingIntent, TASK_MODIFY);
					break;
					
				case R.id.task_listFbutton_delete_task:
					// After a delete the selection falls back to the fixed profile, so both
					// buttons are turned off.
					if (mDatatSource.deleteProfile(mSelTaskName)) {
						mTaskArrayAdapter.remove(mSelTaskName);
						mSelTaskName=VAPSQLiteHelper.FixedProfileName;  // sel to Standart
						mProfileMngBtns[1].setEnabled(false);
						mProfileMngBtns[2].setEnabled(false);
					}
					break;
			}
		}
	};

	@Override
	protected void onDestroy () {
		super.onDestroy();
		
		// close & flush database to disk
		mDatatSource.close();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
        	case TASK_CREATE:
	            if (resultCode == RESULT_OK) {
	            	//@task receiving new profile
	            	byte[] data=intent.getExtras().getByteArray(PROFILE);
	            	Profile profile = (Profile)SerializerClass.deserializeObject(data);
	            	
	            	//@task store profils's name in list
	            	ArrayList<String> profilenames=mTaskArrayAdapter.getItems();  //copy of the adapter's list
	            	// A clashing name gets '1' appended until it is unique. For example, with "A"
	            	// and "A1" already present, "A" becomes "A11".
	            	while (profilenames.contains(profile.name)) {
						profile.name+='1';
	            	}
	            	
	            	//@task write to database
	            	if (mDatatSource.insertPrefTask(profile))
	            		mTaskArrayAdapter.add(profile.name);
	            }
	            break;
        	case TASK_MODIFY:  //task was modified
        		if (resultCode == RESULT_OK) {
        			//@task receiving modified profile
	            	byte[] data=intent.getExtras().getByteArray(PROFILE);
	            	Profile profile = (Profile)SerializerClass.deserializeObject(data);
	            	
	            	//@task store profiles's name in list
	            	ArrayList<String> profilenames=mTaskArrayAdapter.getItems();  //copy of the adapter's list
	            	// The profile's own old name is taken out first, so keeping the name unchanged
	            	// does not count as a clash.
	            	profilenames.remove(mSelTaskName);
	            	while (profilenames.contains(profile.name)) {
						profile.name+='1';
	            	}
		            	
	            	//@task store changes in database
	            	if (mDatatSource.updateProfile(mSelTaskName, profile)) {
	            		// The row is renamed in place and the selection follows the new name.
	            		mTaskArrayAdapter.changeItemText(mSelTaskName, profile.name);
	            		mSelTaskName=profile.name;
	            	}
        		}
        }
	}
	
	/**
	 * Every exit returns RESULT_OK with the current selection.
	 */
	@Override
	public void finish() {
		Intent returnIntent = new Intent();
		returnIntent.putExtra(TaskListActivity.SEL_PROFILE_NAME,mSelTaskName);
		setResult(RESULT_OK,returnIntent);
		
		super.finish();
	}

	/**
	 * mItems is the same list that was handed to ArrayAdapter, so changes through either one show
	 * in both.
	 */
	private class TaskListAdapter extends ArrayAdapter<String> {
		private ArrayList<String> mItems;
		
		public TaskListAdapter(Context context, int textViewResourceId, ArrayList<String> items) {
			super(context, textViewResourceId, items);
			this.mItems = items;
		}
		
		@SuppressWarnings("unchecked")
		public ArrayList<String> getItems () {
			// A copy is returned, so callers can remove names without changing the displayed rows.
			return (ArrayList<String>) this.mItems.clone();
		}

		public void changeItemText(String curTxt, String newTxt) {
			mItems.set(this.getPosition(curTxt), newTxt);
			mTaskArrayAdapter.notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// A recycled row is reused; only a missing one is inflated.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.task_list_item, null);
			}
			String str = mItems.get(position);
			if (str != null) {
				ImageView moIV = (ImageView) v.findViewById(R.id.task_list_item_icon);
				TextView moName = (TextView) v.findViewById(R.id.task_list_item_name);
				if (moIV != null) {
					// Alpha 0 hides the marker on unselected rows but keeps its space, so the text
					// stays aligned.
					moIV.setAlpha(str.equals(mSelTaskName) ? 255 : 0);
				}
				if (moName != null) {
					moName.setText(str);
				}
			}
			return v;
		}
	}
}
