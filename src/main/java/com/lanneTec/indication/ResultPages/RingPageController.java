/*
 * Drives a result page with three mode buttons and a table of resistance readings at 7 mA and 200
 * mA. Button presses do not change the page directly: they send "change_ring_mode" requests
 * through the event handler, and captions and the notice text change only when onStateChanged
 * reports the new mode back. The 200 mA button starts a countdown on a java.util.Timer whose ticks
 * run off the UI thread and end by requesting MODE_R200. update fills the limit column from the
 * profile, updateByResult fills the reading column from 9-byte results, and both post an
 * invalidate to the UI thread.
 */
package com.lanneTec.indication.ResultPages;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanneTec.R;
import com.lanneTec.indication.ControllerEventHandler;
import com.lanneTec.indication.ResultPages.CustomeViews.BasicValueView;
import com.lanneTec.indication.StateController;
import com.lanneTec.settings.Profile;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import javax.crypto.IllegalBlockSizeException;

import util.ReadIsUtil;
import util.ValueFormat;

public class RingPageController implements PageController {
	/**
	 * Captions are picked by index: 0 and 1 are the 7 mA start and stop captions, 2 is the idle
	 * 200 mA caption, 3 is the countdown format with one %d for the seconds left, and 4 is the 200
	 * mA stop caption.
	 */
	private final static String[] btnText = {
		"Запустить измерения при 7 мА",
		"Остановить измерения при 7 мА",
		"Обновить данные 200 мА",
		"До начала измерений %d секунд",
		"Остановить измерения при 200 мА",
	};
	
	/**
	 * Notice texts are indexed by mode value, so their order must match MODE_NONE through
	 * MODE_CLB.
	 */
	private final static String sttDesc[] = {
		"Внимание! Перед подключением ВАФ отключите питание объекта!",
		"7 мА",
		"200 мА",
		"Калибровка"
	};
	
	private final static int MODE_NONE = 0;
	private final static int MODE_R7 = 1;
	private final static int MODE_R200 = 2;
	private final static int MODE_CLB = 3;
	
	
	private View mRootView;
	private StateController mStateController;
	private ControllerEventHandler mEventHandler;	
	private Timer myTimer;
	/**
	 * Seconds left in the 200 mA countdown; each timer tick lowers it by one.
	 */
	private int mTimerCounter;
	
	BasicValueView mBasicValueView;
	TextView mNotifycation;
	Button[] mChModeBtns = new Button[3];
	
	/**
	 * Starts at -1, a value no reported mode has, so the constructor's onStateChanged(0, 0) sees a
	 * change and sets the MODE_NONE captions.
	 */
	int mMode = -1;
	int mState = -1;
	
	public RingPageController(View rootView) {
		mRootView = rootView;		
		mBasicValueView = (BasicValueView)rootView.findViewById(R.id.indication_ring_panelFvalues);
		mBasicValueView.reset("", new String[]{"7 мА", "200 мА (+)", "200 мА (-)"}, new String[]{"R", "Порог"});
		
		mNotifycation = (TextView)rootView.findViewById(R.id.indication_ring_panelFnotification);
		
		mChModeBtns[0] = (Button)mRootView.findViewById(R.id.indication_ring_panelFonchange_mode_7);
		mChModeBtns[0].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mEventHandler != null) {
					Bundle bundel = new Bundle(1);
					// Toggles: asks for MODE_NONE when 7 mA is already active, otherwise for
					// MODE_R7, and cancels any running 200 mA countdown.
					bundel.putInt("mode", (mMode == RingPageController.MODE_R7)? RingPageController.MODE_NONE : RingPageController.MODE_R7);
					mEventHandler.handleControllerEvent("change_ring_mode", bundel);
					
					stopTimer();
				}
			}
		});
		
		mChModeBtns[1] = (Button)mRootView.findViewById(R.id.indication_ring_panelFonchange_mode_200);
		mChModeBtns[1].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mEventHandler != null) {
					Bundle bundel = new Bundle(1);
					// MODE_NONE is sent in both branches, so the current measurement stops before
					// a countdown starts or after one is cancelled.
					bundel.putInt("mode", MODE_NONE);
					mEventHandler.handleControllerEvent("change_ring_mode", bundel);
					
					// A press while 200 mA is active or while the countdown runs cancels it and
					// restores the idle caption.
					if (mMode == RingPageController.MODE_R200 || myTimer != null) {
						mTimerCounter = 0;
						stopTimer();
						mChModeBtns[1].setText(btnText[2]);
					}
					else {
						// Needs setStateController to have been called first. With a timeout of 0,
						// the first tick 10 ms later shows 0 and requests MODE_R200 at once.
						mTimerCounter = mStateController.getProfile().ring_200_start_tout;
						myTimer = new Timer();
						myTimer.schedule(new SecTimerTask(), 10);
					}
				}
			}
		});
		
		mChModeBtns[2] = (Button)mRootView.findViewById(R.id.indication_ring_panelFoncalibrate);
		mChModeBtns[2].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundel = new Bundle(1);
				bundel.putInt("mode", (mMode == RingPageController.MODE_CLB)? RingPageController.MODE_NONE : RingPageController.MODE_CLB);
				mEventHandler.handleControllerEvent("change_ring_mode", bundel);
				stopTimer();
			}
		});
		
		onStateChanged((byte)0, (byte)0);		
	}	
	
	/**
	 * Runs on the Timer thread, so the caption change is posted to the button's UI thread. With
	 * ring_200_start_tout = 3, ticks at about 10, 1010, 2010 and 3010 ms, and the last one sends
	 * MODE_R200. It holds the lock that stopTimer takes, so a button press on the UI thread cannot
	 * cancel the timer between the check and the next schedule; a tick that fired before such a
	 * press does nothing.
	 */
	private synchronized void TimerMethod()
	{
		if (myTimer == null)
			return;
		// Read now: the count is lowered below before the posted caption runs.
		final int counter = mTimerCounter;
	    mChModeBtns[1].post(new Runnable() {
			@Override
			public void run() {
				mChModeBtns[1].setText(String.format(btnText[3], counter));
			}
		});

	    if (mTimerCounter <= 0) {
	    	stopTimer();
			Bundle bundel = new Bundle(1);
			bundel.putInt("mode", RingPageController.MODE_R200);
			mEventHandler.handleControllerEvent("change_ring_mode", bundel);
	    }
	    else {
		    --mTimerCounter;
			myTimer.schedule(new SecTimerTask(), 1000);
	    }
	}
	
	/**
	 * Synchronized with TimerMethod; Timer.cancel drops any pending tick, and the null field is
	 * what the 200 mA button and TimerMethod check to see that no countdown is active.
	 */
	private synchronized void stopTimer() {
		if (myTimer != null) {
			myTimer.cancel();
			myTimer = null;
		}
	}
	
	public void setStateController(StateController stateController) {
		mStateController = stateController;
	}

	public void setEventHandler(ControllerEventHandler handler) {
		mEventHandler = handler;
	}

	/**
	 * Captions change only when the reported mode differs from the last one, and MODE_CLB sets
	 * none, so the previous captions stay. The calibrate button is disabled only while in
	 * MODE_CLB, and a mode outside 0 to 3 leaves the notice as it was.
	 */
	public void onStateChanged(byte mod, byte state) {
		//MODE_NONE = 0; MODE_R7 = 1; MODE_R200 = 2; MODE_CLB = 3;
		if (mod != mMode) {
			mMode = mod;
			if (mMode == MODE_NONE) {
				mChModeBtns[0].setText(btnText[0]);
				mChModeBtns[1].setText(btnText[2]);
			}
			else if (mMode == MODE_R7) {
				mChModeBtns[0].setText(btnText[1]);
				mChModeBtns[1].setText(btnText[2]);
			}
			else if (mMode == MODE_R200) {
				mChModeBtns[0].setText(btnText[0]);
				mChModeBtns[1].setText(btnText[4]);
			}	
		}
			
		mState = state; 
		mChModeBtns[2].setEnabled(mMode != MODE_CLB);
		if (mMode >= 0 && mMode < sttDesc.length) {
			mNotifycation.setText(sttDesc[mMode]);
		}
	}

	public void onErrorOccurred(byte error, byte[] arguments) {
	}

	@Override
	public View getView() {
		return mRootView;
	}

	class SecTimerTask extends TimerTask {
		@Override
		public void run() {
			TimerMethod();
		}
	}

	@Override
	public void update() {
		// Needs the state controller to be set. The 200 mA limits are unsigned bytes, so a stored
		// byte of -56 masks to 200 and shows as 20.0.
		Profile profile = mStateController.getProfile();
		float[] rLimits = { 
				profile.ring_007_r_limit, 
				(profile.ring_200_r_pos_limit & 0xFF)/10.0f, 
				(profile.ring_200_r_neg_limit & 0xFF)/10.0f
			};
		
		for (int i = 0; i < rLimits.length; i++) {
			BasicValueView.Cell cell = mBasicValueView.getCell(i, 1);
			// Locale.US keeps a dot as the decimal separator; the 7 mA limit is shown in whole
			// ohms, so 12.6 shows as 13.
			DecimalFormat df = new DecimalFormat((i == 0)? "0" : "0.0", DecimalFormatSymbols.getInstance(Locale.US));
			cell.value = df.format(rLimits[i]);
			cell.dimension = "Ом";
			cell.dimColor = Color.WHITE;
			cell.valColor = Color.WHITE;
		}

	    mRootView.post(new Runnable() {
			@Override
			public void run() {
				mBasicValueView.invalidate();
			}
		});
	}

	class Result {
		int source;
		float r;

		/**
		 * Only an array of exactly 9 bytes is accepted: one unsigned source byte followed by the
		 * values read with ReadIsUtil.ReadFloat, and r keeps the second of the two floats read.
		 */
		public Result(byte[] data) throws IllegalBlockSizeException {
			int neededLength = 9;
			if (data.length != neededLength) {
				throw new IllegalBlockSizeException();
			}				
			DataInputStream is = new DataInputStream(new ByteArrayInputStream(data, 0, neededLength));
			source = -1;
			try	{
				source = is.readByte() & 0xFF;
				r = ReadIsUtil.ReadFloat(is);				
				r = ReadIsUtil.ReadFloat(is);				
			}
			catch (IOException e) {
			}
		}
	}
	
	@Override
	public void updateByResult(byte[] data) {
		Result result = null;
		// Any parse failure, including a wrong length, drops the result without touching the
		// table.
		try {result = new Result(data);} 
		catch (Exception e) { return; }
		
		// In MODE_NONE readings are ignored, though the redraw is still posted.
		if (mMode != MODE_NONE) {
			float val = result.r;
			// Sources 1 to 3 map to the 7 mA, 200 mA (+) and 200 mA (-) lines in column 0; any
			// other source is skipped.
			int cellId = result.source - 1; 
			if (cellId >= 0 && cellId <= 2) {	
				Profile profile = mStateController.getProfile();				
				BasicValueView.Cell cell = mBasicValueView.getCell(cellId, 0);
				// An infinite reading clears the cell. NaN is not infinite and fails every
				// comparison below, so it shows as the over-range text.
				if (Float.isInfinite(val) == false) 
				{
					if (cellId == 0) {
						if (val <= 600.0f) {
							// For example, 123.6 shows as 124 and turns red when it is below
							// ring_007_r_limit.
							cell.value = String.valueOf(Math.round(val));
							if (val < profile.ring_007_r_limit) {
								cell.valBgColor = Color.RED;
							}
							else {
								cell.valBgColor = Color.BLACK;
							}
						}
						else {
							cell.value = "> 600";
							cell.valBgColor = Color.BLACK;
						}
					}
					else {
						if (val <= 20.0f) {
							cell.value = ValueFormat.formats4[3].format(val);							
							// The limits are in tenths of an ohm, as update() shows them.
							if ((cellId == 1 && val < (profile.ring_200_r_pos_limit & 0xFF) / 10.0f) || 
								(cellId == 2 && val < (profile.ring_200_r_neg_limit & 0xFF) / 10.0f) ) {
								cell.valBgColor = Color.RED;
							}
							else {
								cell.valBgColor = Color.BLACK;
							}
						}
						else {
							cell.value = "> 20";
							cell.valBgColor = Color.BLACK;
						}						
					}
					cell.dimension = "Ом";
				}
				else {
					cell.dimension = "";
					cell.value = "";
					cell.valBgColor = Color.BLACK;
				}
				cell.dimColor = Color.WHITE;
				cell.valColor = Color.WHITE;
			}
		}
		mRootView.post(new Runnable() {
			@Override
			public void run() {
				mBasicValueView.invalidate();
			}
		});
	}
}
