/*
 * A compound view that edits one Profile.Parameter through four flag checkboxes and two threshold
 * fields inflated from profile_param. Call setParam before updateState, because updateState copies
 * the parameter's flags and values into the controls and does nothing while no parameter is set.
 * Checkbox changes go through one shared listener that writes the matching flag back. The
 * threshold fields are checked, rounded and stored when they lose focus. All numbers are formatted
 * with the rule given to accuracy.
 */
package com.lanneTec.settings.CustomeViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanneTec.R;
import com.lanneTec.settings.Profile;

import util.ValueFormat;

public class ProfileParamView extends LinearLayout {
	
	private Profile.Parameter mParam;	
	
	 CheckBox mShowFlag;
	 CheckBox mMinCtlFlag;
	 EditText mMinCtlValue;
	 CheckBox mMaxCtlFlag;
	 EditText mMaxCtlValue;
	 CheckBox mtDiagFlag;
	 /**
	  * Packs three byte-sized digit counts read by ValueFormat.adjustValue: bits 16–23 hold the
	  * maximum digits, bits 8–15 the integer digits and bits 0–7 the fraction digits, so 0x50505
	  * means 5, 5, 5.
	  */
	 int mRule = 0x50505;
	
	
	public ProfileParamView(Context context, AttributeSet attrs) {
		super(context, attrs);
	 	// init must run before the attributes are applied, because the setters look up child views
	 	// that exist only after inflation.
	 	init();
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ProfileParamView, 0, 0);			
		try {		
			// Attributes are read by their index in the ProfileParamView styleable, so the
			// declared order must stay description, designation, show-control.
			setDescription(a.getString(0));			
			setDesignation(a.getString(1));
			setShowControl(a.getBoolean(2, false));
		} finally {
			a.recycle();
		}
	}
	
	public ProfileParamView(Context context) {
		super(context);
		init();
	}
	
	
	
	public void setParam(Profile.Parameter param) {
		mParam = param;		
	}
	
	public void accuracy(int rule) {
		mRule =  rule;	
	}
	
	
	/**
	 * setChecked fires flagChangeadListener only when the state changes, and the listener then
	 * writes the same flag back, so this copy leaves mParam unchanged.
	 */
	public void updateState() {
		if(mParam != null) {
			mShowFlag.setChecked(mParam.checkFlag(Profile.Parameter.FLG_SHOW));
			mMinCtlFlag.setChecked(mParam.checkFlag(Profile.Parameter.FLG_CTL_MIN));
			setControlValue(mParam.getCtlValue(false), mMinCtlValue);
			mMaxCtlFlag.setChecked(mParam.checkFlag(Profile.Parameter.FLG_CTL_MAX));
			setControlValue(mParam.getCtlValue(true), mMaxCtlValue);
			mtDiagFlag.setChecked(mParam.checkFlag(Profile.Parameter.FLG_TDIAG));
		}
	}
	
	
	// задает значения полей
	private void setControlValue(float fvalue, EditText editText){
		String svalue;
		// Values of 1000 or more are shown in thousands: with rule 0x50505, 2500 becomes 2.5,
		// adjustValue gives format 0x0104 ("0.0000"), and the field shows "2.5000к".
		if(fvalue >= Math.pow(10, 3)){
			float f = fvalue/1000;			
			svalue = ValueFormat.getFormat(ValueFormat.adjustValue(f, mRule)).format(f)+"к";
		}else {
			svalue = ValueFormat.getFormat(ValueFormat.adjustValue(fvalue, mRule)).format(fvalue);	
		}
		editText.setText(svalue);
	}
	
	
	CompoundButton.OnCheckedChangeListener flagChangeadListener = new CompoundButton.OnCheckedChangeListener(){
    	
		@Override
		public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
			if(mParam!= null) {	
				// Buttons other than the four registered in init fall through every branch and
				// change nothing.
				if(buttonView.getId() == R.id.profile_paramFshow_flag)
					mParam.setFlag(Profile.Parameter.FLG_SHOW, isChecked);
				else	if(buttonView.getId() == R.id.profile_paramFctl_min_flag)
					mParam.setFlag(Profile.Parameter.FLG_CTL_MIN, isChecked);
				else	if(buttonView.getId() == R.id.profile_paramFctl_max_flag)
					mParam.setFlag(Profile.Parameter.FLG_CTL_MAX, isChecked);
				else	if(buttonView.getId() == R.id.profile_paramFtdiag_flag)
					mParam.setFlag(Profile.Parameter.FLG_TDIAG, isChecked);
			}
			
		}
    };
	
	
	private void init(){
		
			mParam =null;
			
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.profile_param, this, true);
			
			// flagChangeadListener is a field initializer, which runs after super() and before the
			// constructor body, so it is already set when init runs.
			int[] flagViewIsd = { R.id.profile_paramFshow_flag, R.id.profile_paramFctl_min_flag,
					R.id.profile_paramFctl_max_flag, R.id.profile_paramFtdiag_flag, };
			
			for(int i=0; i<flagViewIsd.length; i++ ) {
				((CheckBox)findViewById(flagViewIsd[i])).setOnCheckedChangeListener(flagChangeadListener);
			}
			
			mShowFlag = (CheckBox)findViewById(R.id.profile_paramFshow_flag);
			mMinCtlFlag = (CheckBox)findViewById(R.id.profile_paramFctl_min_flag);
			
			mMinCtlValue = (EditText)findViewById(R.id.profile_paramFctl_min_value);					

			mMaxCtlFlag = (CheckBox)findViewById(R.id.profile_paramFctl_max_flag);
			mMaxCtlValue = (EditText)findViewById(R.id.profile_paramFctl_max_value);
			
			mtDiagFlag = (CheckBox)findViewById(R.id.profile_paramFtdiag_flag);			
			
			
			
			View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {		
		        public void onFocusChange(View v, boolean hasFocus) {
		        	
		        	EditText editText = (EditText)v;
		    		// On focus loss the text is parsed. A value of 10^6 or more is replaced by the
		    		// stored one, and the value is rounded by formatting and reparsing it, so the
		    		// stored value matches what is shown.
		    		if(!hasFocus){
		    			// проверяем правильность введеоного значения
		    			try {
		    			String svalue = editText.getText().toString();
		    			float fvalue = Float.parseFloat(svalue);
		    			// если значение слишко большое
		    			if(fvalue >= Math.pow(10, 6)){
	    					// Comparing the field with mMaxCtlValue chooses the maximum threshold;
	    					// otherwise the minimum is used.
	    					fvalue = mParam.getCtlValue(editText == mMaxCtlValue);
		    			}
		    			
		    			// округляем его
		    			fvalue = Float.parseFloat(ValueFormat.getFormat(ValueFormat.adjustValue(fvalue, mRule)).format(fvalue));
		    			
		    			// устанавливаем значение параметра
		    		    mParam.setCtlValue(fvalue , editText == mMaxCtlValue);		    		
		    			// обновляем поле
		    			setControlValue(fvalue, editText);
		    			} catch(Exception e) {		    				
		    				// Text that does not parse, such as an empty field, lands here and the
		    				// stored value is shown again.
		    				float fvalue = mParam.getCtlValue(editText == mMaxCtlValue);
		    				String value = ValueFormat.getFormat(ValueFormat.adjustValue(fvalue, mRule)).format(fvalue);
		    				editText.setText(value);
		    			}
		    		}
		    		else {		    			
		    			float fvalue = mParam.getCtlValue(editText == mMaxCtlValue);
		    			// On focus gain a value of 1000 or more replaces its "к" form with the
		    			// full number, for example "2500.0", which Float.parseFloat accepts on the
		    			// next focus loss.
		    			if(fvalue >= Math.pow(10, 3)){		 		   		
			    			editText.setText(String.valueOf(fvalue));
		    			}
		    		}
		        }
		    };
		    
		    mMinCtlValue.setOnFocusChangeListener(focusChangeListener);
		    mMaxCtlValue.setOnFocusChangeListener(focusChangeListener);
	}
	
	public void setDescription(String text) {
		((TextView)findViewById(R.id.profile_paramFdescription)).setText(text);
	}
	
	/**
	 * The designation text is parsed as HTML, so markup in it is rendered rather than shown.
	 */
	public void setDesignation(String text) {
		((TextView)findViewById(R.id.profile_paramFdesignation)).setText(Html.fromHtml(text));
	}
	
	public void setShowControl(boolean value) {
		// GONE also drops the control block from the layout, not only from view.
		findViewById(R.id.profile_paramFcontrol).setVisibility(value?View.VISIBLE:View.GONE);
	}
	
}
