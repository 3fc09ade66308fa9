/*
 * Drives a measurement header panel: nine indicator slots are indexed by the bit positions of the
 * MASK_ constants, so a mask picks views for both showing and lookup. selectProfile loads a
 * profile for a task name from the SettingsModel opened in the constructor, shows or hides
 * indicators by the profile's wiring schema, and sets the wiring icon. The voltage and current
 * range setters keep raw codes and print the matching Range from tables selected by the profile
 * and the clamp type. Clicks are turned into string events for the handler given to
 * setEventHandler, and Bluetooth states recolor the device name and flip the profile switcher. The
 * click listener calls that handler without a null check, so setEventHandler must come before any
 * click.
 */
package com.lanneTec.indication;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.lanneTec.BluetoothService;
import com.lanneTec.R;
import com.lanneTec.SettingsModel;
import com.lanneTec.settings.Profile;

import java.util.ArrayList;
import java.util.List;

public class StateController implements ControllerEventHandler {

	private ControllerEventHandler mEventHandler;
	private View mPanel;
	private int mURange;
	private final int [] mIRanges;
	private boolean mAdcIdle;

	final TextView mBtNameText;
	final TextView mStateInfoText;
	/**
	 * Slot i answers to mask bit 1<<i; slots 0 and 5 stay null.
	 */
	final View[] mIndicators = new View[9];
	
	static public final int CLAMP_OPT_2000 = 1;
	static public final int CLAMP_OPT_800 = 2;
	static public final int CLAMP_OPT_DC = 3;
	static public final int CLAMP_STAFF = 0;
	private int mClamp = CLAMP_STAFF;
	
	static public final int MASK_SOUND = 1;
	static public final int MASK_URANGE = 2;
	static public final int MASK_I1_RNG = 4;
	static public final int MASK_I2_RNG = 8;
	static public final int MASK_I3_RNG = 16;
	static public final int MASK_CLAMPT = 32;
	static public final int MASK_WIRESC = 64;
	static public final int MASK_CHARGE = 128;
	static public final int MASK_ADCRST = 256;
	
	/**
	 * The row is chosen in updateURange (1 for the DC schema, else 0), and the column is the low
	 * three bits of the voltage range code; each row has four columns.
	 */
	Range[][] uRanges =  new Range[][] { 
		new Range[] { 
			new Range(60 ,750), new Range(6, 60), new Range(0.6f, 6), new Range(0.06f, 0.6f) 
		}, new Range[] { 
			new Range(80 ,750), new Range(8, 80), new Range(0.8f, 8), new Range(0.08f, 0.8f) 
		} 
	};
	
	/**
	 * The row is mClamp (0 staff, 1 opt 2000, 2 opt 800, 3 DC), and rows hold 2, 3, 1 and 3
	 * ranges, so a valid index depends on the clamp.
	 */
	Range[][] iRanges = new Range[][] {
		new Range[] { 
			new Range(1, 30),
			new Range(0.005f, 1)
		}, new Range[] {
			new Range(200, 2000),
			new Range(20, 200), 
			new Range(1, 20) },
		new Range[] {
			new Range(30, 800) },
		new Range[] { 
			new Range(40, 200), new Range(4, 40), 
			new Range(0.4f, 4)
		}
	};

	/**
	 * Indexed by the profile's wiring_schema; schemas outside 0..5 fall back to wiring_n in
	 * updateWiringSchema.
	 */
	final int[] mWiringSet = new int[] { 
		R.drawable.wiring_0, R.drawable.wiring_1, R.drawable.wiring_2,
		R.drawable.wiring_3, R.drawable.wiring_4, R.drawable.wiring_5
	};
	
	private Profile mProfile = null;
	SettingsModel mDataSources;

	public StateController(View panel) {
		mPanel = panel;
		mIRanges = new int[3];
		mIndicators[ 0] = null; // MASK_SOUND
		mIndicators[ 1] = mPanel.findViewById(R.id.title_headerFu_range); // 2
		mIndicators[ 2] = mPanel.findViewById(R.id.title_headerFi1_range);// 4
		mIndicators[ 3] = mPanel.findViewById(R.id.title_headerFi2_range);// 8
		mIndicators[ 4] = mPanel.findViewById(R.id.title_headerFi3_range);//16
		mIndicators[ 5] = null; // MASK_CLAMPT
		mIndicators[ 6] = mPanel.findViewById(R.id.title_headerFwire_icon); //MASK_WIRESC,
		mIndicators[ 7] = mPanel.findViewById(R.id.title_headerFbatteryView);// 128
		mIndicators[ 8] = mPanel.findViewById(R.id.title_headerFadc_r_st); // MASK_ADCRST
		
		mStateInfoText = (TextView) mPanel
				.findViewById(R.id.title_headerFstate_info_text);
		
		((ImageView) mIndicators[6]).setImageResource(R.drawable.wiring_n);
		mIndicators[8].setOnClickListener(onClickListener);
		
		ImageView btImage = (ImageView) mPanel.findViewById(R.id.bluetooth_task_setFbluetooth_image);
		btImage.setOnClickListener(onClickListener);
		mBtNameText = (TextView) mPanel.findViewById(R.id.bluetooth_task_setFbluetooth_name);
		mBtNameText.setText("Voltrix xxxx-xxxx");
		mBtNameText.setTextColor(Color.RED);
		mBtNameText.setOnClickListener(onClickListener);

		TextView task = (TextView) mPanel.findViewById(R.id.bluetooth_task_setFtask_name);
		task.setText("");
		task.setOnClickListener(onClickListener);

		// Opened once here and closed when IndicationActivity is destroyed; selectProfile reads
		// tasks and profiles from it on every call.
		mDataSources = new SettingsModel(mPanel.getContext());
		mDataSources.open();
	}

	/**
	 * Collects the slots whose bits are set, in bit order. For example, mask 28 (I1, I2, I3) gives
	 * slots 2, 3 and 4; bits above 8 are ignored, and a set bit on a null slot adds null.
	 */
	public View[] getViews(int mask) {
		List<View> views = new ArrayList<View>();
		for(int i=0; i<mIndicators.length; i++) {
			if( ((mask>>i) & 0x1) != 0 ) {
				views.add(mIndicators[i]);
			}
		}
		View[] res = new View[views.size()];
		views.toArray(res);
		return res;
	}

	public void setEventHandler(ControllerEventHandler eHandler) {
		mEventHandler = eHandler;
	}

	/**
	 * Events are dropped when no handler is set.
	 */
	@Override
	public void handleControllerEvent(String event_code, Bundle data) {
		if (mEventHandler != null) {
			mEventHandler.handleControllerEvent(event_code, data);
		}
	}

	/**
	 * A null or unknown task clears the profile and shows an empty task name, which leaves only
	 * the always-shown indicators.
	 */
	public Profile selectProfile(String task) {
		mProfile = null;
		if (task != null && mDataSources.getAllTasks().contains(task)) {
			mProfile = mDataSources.loadProfile(task);
		} else {
			task = "";
		}
		int mask = 0;
		if (mProfile != null) {
			// Three-phase schemas show voltage and all three current ranges; single-phase and DC
			// show voltage and the first current range; any other schema adds nothing.
			if ((mProfile.wiring_schema == Profile.VAP_WS_3P_4W_STAR) || (mProfile.wiring_schema == Profile.VAP_WS_3P_3W_TRIANGLE)
					|| (mProfile.wiring_schema == Profile.VAP_WS_3P_3W_ARON)) {
				mask |= MASK_URANGE | MASK_I1_RNG | MASK_I2_RNG | MASK_I3_RNG;
			} else if ((mProfile.wiring_schema == Profile.VAP_WS_1P_2W)
					|| (mProfile.wiring_schema == Profile.VAP_WS_DC)) {
				mask |= MASK_URANGE | MASK_I1_RNG;
			}
		}
		// ADC button, battery and wiring icon are always shown
		mask |= MASK_ADCRST | MASK_CHARGE | MASK_WIRESC;

		// Null slots are skipped. For a single-phase profile the mask is 2|4|64|128|256 = 454, so
		// slot 3 (bit 3 clear) becomes GONE.
		for (int i = 0; i < mIndicators.length; i++) {
			View view = mIndicators[i];
			if (view != null) {
				boolean visible = ((mask >> i) & 0x1) != 0;
				view.setVisibility(visible ? View.VISIBLE : View.GONE);
			}
		}

		TextView task_name = (TextView) mPanel
				.findViewById(R.id.bluetooth_task_setFtask_name);
		task_name.setText(task);
		// Must run after mProfile is set, since the icon is read from it.
		updateWiringSchema();
		return mProfile;
	}

	public Profile getProfile() {
		return mProfile;
	}

	public void setCharge(int value) {
		// getViews(MASK_CHARGE) returns only slot 7; the cast requires that layout view to be a
		// BatteryView.
		BatteryView battery = (BatteryView) getViews(MASK_CHARGE)[0];
		battery.setValue(value);
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_headerFadc_r_st: {
				((ImageView) mIndicators[8]).setImageResource(!mAdcIdle ? R.drawable.start_adc : R.drawable.pause_adc);
				mAdcIdle = !mAdcIdle;
				mEventHandler.handleControllerEvent("adc_result_st", null);
				break;
			}
			case R.id.bluetooth_task_setFtask_name: {
				mEventHandler.handleControllerEvent("change_task", null);
				break;
			}
			case R.id.bluetooth_task_setFbluetooth_image:
			case R.id.bluetooth_task_setFbluetooth_name: {
				mEventHandler.handleControllerEvent("change_device_state", null);
				break;
			}
			}
		}
	};

	public void updateBattery(int charge) {
	}

	public void setURangeCode( int rangeCode ) {
		mURange = rangeCode;
		updateURange();
	}

	public int getURangeCode() {
		return mURange;
	}
	
	public int getURangeIdx() {
		// Only the low three bits pick the column, e.g. code 0x0B gives 3; the full code is kept
		// for getURangeCode. Columns 4..7 are beyond the four-entry rows.
		return mURange & 0x07;
	}
	
	private void updateURange() {
		// Schema 4 uses the second voltage table, every other schema, or no profile, the first.
		int clamp = (mProfile != null && mProfile.wiring_schema==Profile.VAP_WS_DC) ? 1 : 0;
		Range range = uRanges[clamp][getURangeIdx()];
		// Range ends are floats, so code 1 on the first table prints "60.0" over "6.0".
		TextView voltRangeView = (TextView)getViews(MASK_URANGE)[0]; 
		voltRangeView.setText(range.h+"\r\n"+range.l);
	}

	public void setIClamp( int clampType ) {
		// Only the low two bits are kept, so any input maps to a row 0..3. Displayed current
		// ranges stay as they are until the next setIRangeCode.
		mClamp = clampType & 0x03;
	}
	
	public int getIClamp() {
		return mClamp;
	}
	
	public void setIRangeCode(int chIdx, int rangeCode) {
		// chIdx must be 0..2, one per current channel.
		mIRanges[chIdx] = rangeCode;
		updateIRange(chIdx);
	}

	public int getIRangeCode(int chIdx) {
		return mIRanges[chIdx];
	}
	
	public int getIRangeIdx(int chIdx) {
		return mIRanges[chIdx] & 0x07;
	}

	private void updateIRange(int chIdx) {
		Range range = iRanges[mClamp][getIRangeIdx(chIdx)];
		// getViews returns slots 2, 3 and 4 in order, so chIdx picks the channel's view. For
		// example, clamp 1 with code 2 prints "20.0" over "1.0".
		TextView currentRangeView = (TextView)getViews(MASK_I1_RNG|MASK_I2_RNG|MASK_I3_RNG)[chIdx]; 
		currentRangeView.setText(range.h+"\r\n"+range.l);
	}

	private void updateWiringSchema() {
		ImageView wiring = (ImageView)getViews(MASK_WIRESC)[0];
		int id = R.drawable.wiring_n;
		// Assumes a non-negative schema; larger values show wiring_n.
		if (mProfile!=null && mProfile.wiring_schema<mWiringSet.length) {
			id = mWiringSet[mProfile.wiring_schema];
		}
		wiring.setImageResource(id); 
	}
	
	public void setDeviceName(String device_name) {
		TextView bluetooth_name = (TextView) mPanel
				.findViewById(R.id.bluetooth_task_setFbluetooth_name);
		bluetooth_name.setText(device_name);
	}

	public void bluetoothStateChanged(int state) {
		ViewSwitcher switcher = (ViewSwitcher) mPanel
				.findViewById(R.id.profileSwitcher);
		// No connection returns to the first switcher child and a connection moves to the second;
		// connecting keeps the current child, and other values change nothing.
		if (state == BluetoothService.STATE_NONE) {
			if (switcher.getDisplayedChild() == 1) {
				switcher.showPrevious();
			}
			mBtNameText.setTextColor(Color.RED);
			mStateInfoText.setText("Соединение не установлено");
		} else if (state == BluetoothService.STATE_CONNECTING) {
			mBtNameText.setTextColor(Color.GRAY);
			mStateInfoText.setText("Установление соединения...");
		} else if (state == BluetoothService.STATE_CONNECTED) {
			if (switcher.getDisplayedChild() == 0) {
				switcher.showNext();
			}
			mBtNameText.setTextColor(Color.GREEN);

			mStateInfoText.setText("Соединение установлено");
		}
	}
	/**
	 * False until the first ADC button click, then toggled on each click.
	 */
	public boolean getAdcIdle() {
		return mAdcIdle;
	}

	/**
	 * Holds a fixed low (l) and high (h) limit, printed high first.
	 */
	public class Range implements Cloneable {
		public final float l;
		public final float h;

		public Range(float low, float high) {
			this.l = low;
			this.h = high;
		}
	}
}
