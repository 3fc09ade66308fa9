/*
 * Drives a spectrum page made of six channel buttons, a scale field, a spectrum view and a
 * three-column table of 51 harmonic percentages. Pressing a channel button only sends a
 * "choose_spector" request carrying the button's index. The highlight moves, and the spectrum and
 * table refill, when a 209-byte result for that channel arrives in updateByResult. The scale field
 * feeds SpectorView.setScale directly as the user types.
 */
package com.lanneTec.indication.ResultPages;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.lanneTec.R;
import com.lanneTec.indication.ControllerEventHandler;
import com.lanneTec.indication.ResultPages.CustomeViews.BasicValueView;
import com.lanneTec.indication.ResultPages.CustomeViews.SpectorView;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.text.DecimalFormat;

import javax.crypto.IllegalBlockSizeException;

import util.ReadIsUtil;
import util.ValueFormat;

public class SpectorPageController implements PageController {	
	/**
	 * Number of harmonic values in each result and of cells in the table, laid out as 3 columns of
	 * 17 rows (indices 0 to 50).
	 */
	private static final int GARM_N = 51;
	
	private View mRootView;
	private final SpectorView mSpectorView;
	private final BasicValueView mBasicValueView;
	/**
	 * -1 means no channel is highlighted yet; it is set only from results, not from clicks.
	 */
	private int mSelectedChannel = -1;
	private int[] buttonIds;
	
	private ControllerEventHandler mEventHandler;
	public void setEventHandler(ControllerEventHandler handler) {
		mEventHandler = handler;
	}
	
	View.OnClickListener mSelectChannelListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			Bundle bundel = new Bundle(1);
			// The tag is the button's index in buttonIds, set in the constructor.
			bundel.putInt("channel", (Integer)(v.getTag()));
			mEventHandler.handleControllerEvent("choose_spector", bundel);
		}
	};
		
	
	public SpectorPageController(View rootView) {
		mRootView = rootView;
		mSpectorView = (SpectorView) mRootView.findViewById(R.id.indication_spectorFspector);
		
		int colN = 3;
		// ceil(51 / 3) = 17, so cell (i, k) holds harmonic i*17 + k; for example, column 2 row 16
		// is harmonic 50.
		int rowN = (int)Math.ceil(GARM_N / (double)colN);
		mBasicValueView = (BasicValueView) mRootView.findViewById(R.id.indication_spectorFcoefficients);
		mBasicValueView.reset("Гармоники", new String[3], new String[rowN]);
		for (int i = 0; i < colN; i++) {
			for (int k = 0; k < rowN; k++) {
				if (i*rowN + k != GARM_N) {
					BasicValueView.Cell cell = mBasicValueView.getCell(i, k);
					cell.name = "{{" + String.valueOf(i*rowN + k);
					cell.nameColor = Color.WHITE;
				}
				else break;
			}
		}
		
		buttonIds = new int[]{
				R.id.indication_spectorFspectorUA,
				R.id.indication_spectorFspectorUB,
				R.id.indication_spectorFspectorUC,
				R.id.indication_spectorFspectorIA,
				R.id.indication_spectorFspectorIB,
				R.id.indication_spectorFspectorIC
			};
		for (int i = 0; i < buttonIds.length; i++) {
			TextView button = (TextView)mRootView.findViewById(buttonIds[i]);
			// Tags 0 to 5 follow the order of buttonIds and match the channel numbers that results
			// carry.
			button.setTag(Integer.valueOf(i));
			button.setOnClickListener(mSelectChannelListener);
		}
		
		TextView scaleText = (TextView)rootView.findViewById(R.id.indication_spectorFscale_text);
		scaleText.setText("100");
		scaleText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Empty or non-numeric text leaves the scale unchanged; typing 50 gives
				// setScale(2.0), and 200 gives 0.5.
				if (s.length() != 0 ) {
					try {
						float value = Float.parseFloat(s.toString());
						mSpectorView.setScale(100.0f/value);						
					}
					catch (NumberFormatException e) {						
					}				
				}
			}
		});
	}

	@Override
	public View getView() {
		return mRootView;
	}

	@Override
	public void update() {
		
	}
	
	class Result {
		byte channel;
		float frequency;
		float[] harmonics;
		
		public Result(byte[] data) throws IllegalBlockSizeException {
			int neededLength = 209;
			if (data.length != neededLength) {
				throw new IllegalBlockSizeException();
			}
			
			DataInputStream is = new DataInputStream(new ByteArrayInputStream(data, 0, neededLength));
			try	{
				// A channel byte of 2 becomes 0, the first button; values below 2 go negative and
				// are rejected by updateByResult.
				channel = (byte) (is.readByte()-2);
				frequency = ReadIsUtil.ReadFloat(is);
				harmonics = ReadIsUtil.ReadFloatArray(is, GARM_N);
				// Harmonics are kept as fractions here and multiplied back by 100 for the table.
				for (int i = 0; i < GARM_N; i++) harmonics[i] /= 100;
			}
			catch (IOException e) {
			}
		}
	}

	@Override
	public void updateByResult(byte[] resultData) {
		Result result;
		try {result = new Result(resultData);} 
		catch (Exception e) { return; }
		
		// Channels outside the six buttons are dropped before any view changes.
		if (result.channel < 0 || result.channel >= buttonIds.length) {
			return;
		}
		
		// Only the previous highlight is cleared, and only when the channel changes.
		if (mSelectedChannel != result.channel) {
			if (mSelectedChannel >= 0 && mSelectedChannel < buttonIds.length) {
				mRootView.findViewById(buttonIds[mSelectedChannel]).setBackgroundColor(Color.TRANSPARENT);				
			}
			mSelectedChannel = result.channel;
			mRootView.findViewById(buttonIds[mSelectedChannel]).setBackgroundColor(0xFF606060);
		}
		
		mSpectorView.setValue(result.frequency, result.harmonics);
		
		int colN = 3;
		int rowN = (int)Math.ceil(GARM_N / (double)colN);
		for (int i = 0; i < colN; i++) {
			for (int k = 0; k < rowN; k++) {
				if (i*rowN + k != GARM_N) {
					BasicValueView.Cell cell = mBasicValueView.getCell(i, k);
					DecimalFormat format = ValueFormat.formats4[2];
					cell.value = format.format(result.harmonics[i*rowN + k]*100.0f);
					cell.dimension = "%";
				}
				else break;
			}
		}
		
		// Posted so that the redraw runs on the UI thread.
		mRootView.post(new Runnable() {
			@Override
			public void run() {
				mBasicValueView.invalidate();
			}
		});
	}	
}
