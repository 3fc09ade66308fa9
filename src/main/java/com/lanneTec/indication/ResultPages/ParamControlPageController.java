/*
 * Builds and refreshes a table of limit-control readouts for measured electrical parameters.
 * update reads the active profile, adds one ControlValueView per parameter that is shown and has a
 * lower or upper limit under control, and gives it one row per channel for the current wiring
 * schema; the views are kept in mParamValueViews in a fixed parameter order. updateByResult parses
 * a raw result buffer and walks the same parameters in the same order, filling each row's value,
 * its margin above the minimum and its margin below the maximum, and marking violations in dark
 * red. The two methods share that order through a running index, so update must have built the
 * views before results arrive, and any change to one block's condition or order must be mirrored
 * in the other method.
 */
package com.lanneTec.indication.ResultPages;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.lanneTec.R;
import com.lanneTec.indication.ResultPages.CustomeViews.ControlValueView;
import com.lanneTec.indication.StateController;
import com.lanneTec.settings.Profile;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import util.ValueFormat;

public class ParamControlPageController implements PageController {

	/**
	 * Unit label for voltage rows, written with a Cyrillic letter; iDim below does the same for
	 * current rows.
	 */
	final static String uDim = "В";
	final static String iDim = "А";
	final static String pDim = "˚";
	
	/**
	 * Marking colours for channels A, B and C, in that order.
	 */
	final static int[] markingColors = new int[] { Color.YELLOW, Color.GREEN, Color.RED};
	/**
	 * Rows per parameter, indexed by profile.wiring_schema: schemas 0 to 2 get three channels,
	 * schema 3 gets one, and schemas 4 and 5 get none, so their views show only a title.
	 * wiring_schema must stay within 0 to 5 because it indexes this array.
	 */
	final static int[] mChannelCount = new int[] {3, 3, 3, 1, 0, 0};

	/**
	 * Per-phase channel suffixes; current and coefficient rows use these whatever the wiring
	 * schema.
	 */
	final static String[] mWTitels = new String[] {"A","B","C"};
	/**
	 * Line-to-line suffixes used instead for voltage rows when Profile.is3WiringSchema reports the
	 * schema.
	 */
	final static String[] mW3Titels = new String[] {"AB","BC","CA"};

	/**
	 * Fixed display formats for voltage values, chosen by StateController.getURangeIdx(); a
	 * non-zero entry overrides the size-based choice made in adjust.
	 */
	final static int[] uRangeFormats = new int[] {0x302, 0x203, 0x104, 5};
	/**
	 * Current display formats, indexed first by StateController.getIClamp() and then by a
	 * channel's range index. The inner arrays differ in length, so the allowed range index depends
	 * on the clamp: clamp 2 accepts only range 0.
	 */
	final static int[][] iRangeFormats = new int[][] {
		{0x203, 0x104, 5},{0x401, 0x302, 0x203},{0x302},{0x302, 0x203, 0x104}
	};

	
	/**
	 * One view per controlled parameter, in the order update adds them. It stays null until update
	 * runs with a non-null profile; if a later update finds no profile, the table is emptied but
	 * this array keeps the previous views.
	 */
	private ControlValueView mParamValueViews[] = null; 

	protected View mView;
	private StateController mStateController;
	
	/**
	 * The view must contain the table R.id.indication_control_paramsFtable that update fills.
	 */
	public ParamControlPageController(View view) {
		mView = view;
	}
	
	public View getView() {
		return mView;
	}

	/**
	 * Must be set before update or updateByResult, since both read the profile and range indices
	 * from it.
	 */
	public void setStateController(StateController controller) {
		mStateController = controller;
	}

	/**
	 * Appends a full-width table row holding one new ControlValueView and returns that view so the
	 * caller can set its title and rows; layout weight 1 lets the view take the row's whole width.
	 */
	private ControlValueView addNewRow(TableLayout table) {
		Context context = mView.getContext();

		TableRow tr = new TableRow(context);
		tr.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));

		ControlValueView vv = new ControlValueView(context);
		TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1);
		vv.setLayoutParams(params);

		tr.addView(vv);
		table.addView(tr);

		return vv;
	}

	/**
	 * Rebuilds the table from scratch. Every call removes the old rows and creates new views, so
	 * values written by updateByResult are gone until the next result arrives.
	 */
	@Override
	public void update() {
		Profile profile = mStateController.getProfile();
		
		TableLayout paramTable = (TableLayout) mView.findViewById(R.id.indication_control_paramsFtable);
		paramTable.removeAllViews();

		if(profile!=null) {
			int wiringSchema = profile.wiring_schema;
			// Parameter titles indexed by the Profile.MP_* constants; the frequency block uses a
			// literal title instead.
			String titels[] = mView.getResources().getStringArray(R.array.view_settingsFparam_descriptions);

			List<ControlValueView> valueViews = new ArrayList<ControlValueView>();
			ControlValueView vv;

			// расчитываем частоту, если хоть один из пределов контролируется
			if(profile.checkParamFlag(Profile.MP_F, Profile.Parameter.FLG_SHOW)) {
				// A block is added only when the parameter is shown and at least one limit is
				// controlled; updateByResult repeats this test to step its index.
				if(profile.checkParamFlag(Profile.MP_F, Profile.Parameter.FLG_CTL_MIN) || profile.checkParamFlag(Profile.MP_F, Profile.Parameter.FLG_CTL_MAX)) {
					vv = addNewRow(paramTable);
					vv.setTitle("Частота");

					// Frequency has a single row and passes -1 where per-channel rows pass a
					// colour from markingColors.
					ControlValueView.Row row = vv.new Row("F",  -1);
					row.setDimension("Гц", -1);
					vv.addRow(row);
					valueViews.add(vv);
				}
			}

			// Reused across blocks; each voltage block picks its suffix set again before its loop.
			String wTitels[], wTitel;
			// расчитываем Uср, если хоть один из пределов контролируется
			if(profile.checkParamFlag(Profile.MP_U1, Profile.Parameter.FLG_SHOW)) {
				if(profile.checkParamFlag(Profile.MP_U1, Profile.Parameter.FLG_CTL_MIN) || profile.checkParamFlag(Profile.MP_U1, Profile.Parameter.FLG_CTL_MAX)) {
					vv = addNewRow(paramTable);
					vv.setTitle(titels[Profile.MP_U1]);
					wTitels = Profile.is3WiringSchema(wiringSchema) ? mW3Titels : mWTitels;					

					// The row count comes from mChannelCount: with schema 3 only the first suffix
					// row is built, and with schemas 4 and 5 the loop does not run. Row i is
					// coloured with markingColors[i].
					for(int i=0; i<mChannelCount[wiringSchema]; i++) {
						wTitel = "U{"+wTitels[i];
						ControlValueView.Row row = vv.new Row(wTitel, markingColors[i]);
						row.setDimension(uDim, markingColors[i]);
						vv.addRow(row);
					} 
					valueViews.add(vv);
				}
			}

			// расчитываем Iср, если хоть один из пределов контролируется
			if(profile.checkParamFlag(Profile.MP_I1, Profile.Parameter.FLG_SHOW)) {
				if(profile.checkParamFlag(Profile.MP_I1, Profile.Parameter.FLG_CTL_MIN) || profile.checkParamFlag(Profile.MP_I1, Profile.Parameter.FLG_CTL_MAX)) {
					vv = addNewRow(paramTable);
					vv.setTitle(titels[Profile.MP_I1]);

					for(int i=0; i<mChannelCount[wiringSchema]; i++) {
						wTitel = "I{"+mWTitels[i];
						ControlValueView.Row row = vv.new Row(wTitel, markingColors[i]);
						row.setDimension(iDim, markingColors[i]);
						vv.addRow(row);
					} 
					valueViews.add(vv);
				}
			}

			// расчитываем Uа, если хоть один из пределов контролируется
			if(profile.checkParamFlag(Profile.MP_Ua, Profile.Parameter.FLG_SHOW)) {
				if(profile.checkParamFlag(Profile.MP_Ua, Profile.Parameter.FLG_CTL_MIN) || profile.checkParamFlag(Profile.MP_Ua, Profile.Parameter.FLG_CTL_MAX)) {
					vv = addNewRow(paramTable);
					vv.setTitle(titels[Profile.MP_Ua]);
					wTitels = Profile.is3WiringSchema(wiringSchema) ? mW3Titels : mWTitels;

					for(int i=0; i<mChannelCount[wiringSchema]; i++) {
						wTitel = "U{"+wTitels[i];
						ControlValueView.Row row = vv.new Row(wTitel, markingColors[i]);
						row.setDimension(uDim, markingColors[i]);
						vv.addRow(row);
					} 
					valueViews.add(vv);
				}
			}

			// расчитываем Iа, если хоть один из пределов контролируется
			if(profile.checkParamFlag(Profile.MP_Ia, Profile.Parameter.FLG_SHOW)) {
				if(profile.checkParamFlag(Profile.MP_Ia, Profile.Parameter.FLG_CTL_MIN) || profile.checkParamFlag(Profile.MP_Ia, Profile.Parameter.FLG_CTL_MAX)) {
					vv = addNewRow(paramTable);
					vv.setTitle(titels[Profile.MP_Ia]);

					for(int i=0; i<mChannelCount[wiringSchema]; i++) {
						wTitel = "I{"+mWTitels[i];
						ControlValueView.Row row = vv.new Row(wTitel, markingColors[i]);
						row.setDimension(iDim, markingColors[i]);
						vv.addRow(row);
					} 
					valueViews.add(vv);
				}
			}

			// расчитываем КНИ по напряжению, если хоть один из пределов контролируется
			if(profile.checkParamFlag(Profile.MP_KSNu, Profile.Parameter.FLG_SHOW)) {
				if(profile.checkParamFlag(Profile.MP_KSNu, Profile.Parameter.FLG_CTL_MIN) || profile.checkParamFlag(Profile.MP_KSNu, Profile.Parameter.FLG_CTL_MAX)) {
					vv = addNewRow(paramTable);
					vv.setTitle(titels[Profile.MP_KSNu]);

					for(int i=0; i<mChannelCount[wiringSchema]; i++) {
						wTitel = "K{U"+mWTitels[i];
						// Coefficient rows pass -1 instead of a marking colour and use a percent
						// unit.
						ControlValueView.Row row = vv.new Row(wTitel, -1);
						row.setDimension("%", -1);
						vv.addRow(row);
					} 
					valueViews.add(vv);
				}
			}

			// расчитываем КНИ по току, если хоть один из пределов контролируется
			if(profile.checkParamFlag(Profile.MP_KSNi, Profile.Parameter.FLG_SHOW)) {
				if(profile.checkParamFlag(Profile.MP_KSNi, Profile.Parameter.FLG_CTL_MIN) || profile.checkParamFlag(Profile.MP_KSNi, Profile.Parameter.FLG_CTL_MAX)) {
					vv = addNewRow(paramTable);
					vv.setTitle(titels[Profile.MP_KSNi]);

					for(int i=0; i<mChannelCount[wiringSchema]; i++) {
						wTitel = "K{I"+mWTitels[i];
						ControlValueView.Row row = vv.new Row(wTitel, -1);
						row.setDimension("%", -1);
						vv.addRow(row);
					} 
					valueViews.add(vv);
				}
			}

			// расчитываем Kф, если хоть один из пределов контролируется
			if(profile.checkParamFlag(Profile.MP_KFR, Profile.Parameter.FLG_SHOW)) {
				if(profile.checkParamFlag(Profile.MP_KFR, Profile.Parameter.FLG_CTL_MIN) || profile.checkParamFlag(Profile.MP_KFR, Profile.Parameter.FLG_CTL_MAX)) {
					vv = addNewRow(paramTable);
					vv.setTitle(titels[Profile.MP_KFR]);

					for(int i=0; i<mChannelCount[wiringSchema]; i++) {
						wTitel = "K{factorI"+mWTitels[i];
						ControlValueView.Row row = vv.new Row(wTitel, -1);
						// The form factor has no unit, so null is passed as the dimension; the
						// crest-factor blocks below do the same.
						row.setDimension(null, -1);
						vv.addRow(row);
					} 
					valueViews.add(vv);
				}
			}

			// расчитываем Kа, если хоть один из пределов контролируется
			if(profile.checkParamFlag(Profile.MP_CFRi, Profile.Parameter.FLG_SHOW)) {
				if(profile.checkParamFlag(Profile.MP_CFRi, Profile.Parameter.FLG_CTL_MIN) || profile.checkParamFlag(Profile.MP_CFRi, Profile.Parameter.FLG_CTL_MAX)) {
					vv = addNewRow(paramTable);
					vv.setTitle(titels[Profile.MP_CFRi]);

					for(int i=0; i<mChannelCount[wiringSchema]; i++) {
						wTitel = "CFI"+mWTitels[i];
						ControlValueView.Row row = vv.new Row(wTitel, -1);
						row.setDimension(null, -1);
						vv.addRow(row);
					} 
					valueViews.add(vv);
				}
			}

			// расчитываем Kа по напряжению, если хоть один из пределов контролируется
			if(profile.checkParamFlag(Profile.MP_CFRu, Profile.Parameter.FLG_SHOW)) {
				if(profile.checkParamFlag(Profile.MP_CFRu, Profile.Parameter.FLG_CTL_MIN) || profile.checkParamFlag(Profile.MP_CFRu, Profile.Parameter.FLG_CTL_MAX)) {
					vv = addNewRow(paramTable);
					vv.setTitle(titels[Profile.MP_CFRu]);

					for(int i=0; i<mChannelCount[wiringSchema]; i++) {
						wTitel = "CFU"+mWTitels[i];
						ControlValueView.Row row = vv.new Row(wTitel, -1);
						row.setDimension(null, -1);
						vv.addRow(row);
					} 
					valueViews.add(vv);
				}
			}

			// The array order matches the block order above, which updateByResult relies on when
			// it steps through the views.
			mParamValueViews = valueViews.toArray(new ControlValueView[valueViews.size()]); 
		}
	}

	/**
	 * Writes one row's three cells and returns a violation mask: bit 1 when the value is below the
	 * controlled minimum, bit 2 when it is above the controlled maximum, and 0 when both pass or
	 * no limit is controlled. Cell 0 holds the value, cell 1 the margin over the minimum and cell
	 * 2 the margin under the maximum. An uncontrolled limit shows "-" on black.
	 */
	private int adjust(ControlValueView.Row row, Profile.Parameter param, float value, int format, int formatRule) {
		boolean errTmpMin = false, errTmpMax = false; 
		int err = 0;

		if(param.checkFlag(Profile.Parameter.FLG_CTL_MIN)) {
			float minValue = param.getCtlValue(false);
			// The comparison is strict, so a value exactly equal to a limit passes.
			errTmpMin = (value < minValue);
			err |= (errTmpMin ? 1 : 0);
			// Negative exactly when the minimum is broken: a minimum of 49.5 and a value of 49.0
			// show -0.5 on dark red and set bit 1.
			float difvalue = value - minValue;
			// The margin's format is picked from the margin's own size through adjustValue,
			// independent of the fixed format argument.
			DecimalFormat df = ValueFormat.getFormat(ValueFormat.adjustValue(difvalue, formatRule));
			row.getCell(1).value = df.format(difvalue);
			row.getCell(1).valBgColor = errTmpMin ? 0xff660000 : Color.BLACK;
		}
		else {
			row.getCell(1).value = "-";
			row.getCell(1).valBgColor = Color.BLACK;
		}
		
		if(param.checkFlag(Profile.Parameter.FLG_CTL_MAX)) {
			float maxValue = param.getCtlValue(true);
			errTmpMax = (value > maxValue);
			err |= (errTmpMax ? 2 : 0);
				// Positive while the value stays under the maximum: a maximum of 10.0 and a value
				// of 10.4 give -0.4 on dark red and set bit 2.
				float difvalue = maxValue - value;
			DecimalFormat df = ValueFormat.getFormat(ValueFormat.adjustValue(difvalue, formatRule));
			row.getCell(2).value = df.format(difvalue);
			row.getCell(2).valBgColor = errTmpMax ? 0xff660000 : Color.BLACK;
		}
		else {
			row.getCell(2).value = "-";
			row.getCell(2).valBgColor = Color.BLACK;
		}
		
		DecimalFormat df;
		
		// A non-zero format comes from the range tables and is used as is; 0 means a format is
		// chosen from the value's size under formatRule.
		if(format != 0) {
			df = ValueFormat.getFormat(format);
		} else {
			df = ValueFormat.getFormat(ValueFormat.adjustValue(value, formatRule));
		}
		row.getCell(0).value = df.format(value);
		// The value cell turns dark red if either limit is broken, mirroring the returned mask.
		row.getCell(0).valBgColor = (errTmpMin || errTmpMax) ? 0xff660000 : Color.BLACK;

		return err;
	}	
	
	/**
	 * Fills the views built by update with one parsed result and then schedules a redraw. vvN
	 * walks mParamValueViews in the same order and under the same show/control tests as update,
	 * and row i reads channel i of the matching result array, so the views must come from the
	 * profile the controller returns now.
	 */
	@Override
	public void updateByResult(byte[] rawData) {
		Profile profile = mStateController.getProfile();
		
		// A null parse result leaves every cell untouched and schedules no redraw.
		AdcProcessResult result = AdcProcessResult.parse(rawData, 1);
		if(result != null) {
			int vvN = 0;
			// err collects the masks returned by adjust across all rows. dnMask depends on
			// digit_number: 0 gives 0x2000000, 1 gives 0 and 2 gives 3 × 0x2000000. It is ORed
			// into every formatRule below.
			int err = 0, dnMask = (profile.digit_number ^ 1) * 0x2000000; 

			// засовываем результаты расчета частоты (если хоть один из пределов контролируется)
			if(profile.checkParamFlag(Profile.MP_F, Profile.Parameter.FLG_SHOW)) {
				int formatRule;
				Profile.Parameter param = profile.getParam(Profile.MP_F);
				boolean ctlMin = param.checkFlag(Profile.Parameter.FLG_CTL_MIN), ctlMax = param.checkFlag(Profile.Parameter.FLG_CTL_MAX);
				if(ctlMin || ctlMax) {
					// Frequency passes format 0, so its display format is always chosen by
					// formatRule.
					formatRule = Profile.FormatRules[Profile.MP_F] | dnMask;
					err |= adjust(mParamValueViews[vvN].getRow(0), param, result.frequency, 0, formatRule);
					vvN++;
				}
			}
			
			// засовываем результаты расчета Uср
			if(profile.checkParamFlag(Profile.MP_U1, Profile.Parameter.FLG_SHOW)) {
				int formatRule, format;
				Profile.Parameter param = profile.getParam(Profile.MP_U1);
				boolean ctlMin = param.checkFlag(Profile.Parameter.FLG_CTL_MIN), ctlMax = param.checkFlag(Profile.Parameter.FLG_CTL_MAX);
				if(ctlMin || ctlMax) {
					// There is one adjust call per row. The row count was fixed by mChannelCount
					// when update built the view, and it bounds the channel index read from uRMS1.
					for(int i=0; i<mParamValueViews[vvN].getRowCount(); i++) {
						ControlValueView.Row row = mParamValueViews[vvN].getRow(i); 
						// The voltage range index is the same for every channel, though it is read
						// per row; each current row instead asks for its own channel's range.
						format = uRangeFormats[mStateController.getURangeIdx()];
						formatRule = Profile.FormatRules[Profile.MP_U1] | dnMask;
						err |= adjust(row, param, result.uRMS1[i], format, formatRule);
					}
					vvN++;
				}
			}
		
			// засовываем результаты расчета Iср
			if(profile.checkParamFlag(Profile.MP_I1, Profile.Parameter.FLG_SHOW)) {
				int formatRule, format;
				Profile.Parameter param = profile.getParam(Profile.MP_I1);
				boolean ctlMin = param.checkFlag(Profile.Parameter.FLG_CTL_MIN), ctlMax = param.checkFlag(Profile.Parameter.FLG_CTL_MAX);
				if(ctlMin || ctlMax) {
					for(int i=0; i<mParamValueViews[vvN].getRowCount(); i++) {
						ControlValueView.Row row = mParamValueViews[vvN].getRow(i); 
						// The clamp selects the table and the channel's range selects the entry:
						// clamp 1 with range 2 gives 0x203.
						format = iRangeFormats[mStateController.getIClamp()][mStateController.getIRangeIdx(i)];
						formatRule = Profile.FormatRules[Profile.MP_I1] | dnMask;
						err |= adjust(row, param, result.iRMS1[i], format, formatRule);
					}
					vvN++;
				}
			}
		
			// засовываем результаты расчета Uа 
			if(profile.checkParamFlag(Profile.MP_Ua, Profile.Parameter.FLG_SHOW)) {
				int formatRule, format;
				Profile.Parameter param = profile.getParam(Profile.MP_Ua);
				boolean ctlMin = param.checkFlag(Profile.Parameter.FLG_CTL_MIN), ctlMax = param.checkFlag(Profile.Parameter.FLG_CTL_MAX);
				if(ctlMin || ctlMax) {
					for(int i=0; i<mParamValueViews[vvN].getRowCount(); i++) {
						ControlValueView.Row row = mParamValueViews[vvN].getRow(i); 
						format = uRangeFormats[mStateController.getURangeIdx()];
						// Ua uses the voltage range table and the U1 formatting rule rather than a
						// rule of its own.
						formatRule = Profile.FormatRules[Profile.MP_U1] | dnMask;
						err |= adjust(row, param, result.uRMSa[i], format, formatRule);
					}
					vvN++;
				}
			}
		
			// засовываем результаты расчета Iа
			if(profile.checkParamFlag(Profile.MP_Ia, Profile.Parameter.FLG_SHOW)) {
				int formatRule, format;
				Profile.Parameter param = profile.getParam(Profile.MP_Ia);
				boolean ctlMin = param.checkFlag(Profile.Parameter.FLG_CTL_MIN), ctlMax = param.checkFlag(Profile.Parameter.FLG_CTL_MAX);
				if(ctlMin || ctlMax) {
					for(int i=0; i<mParamValueViews[vvN].getRowCount(); i++) {
						ControlValueView.Row row = mParamValueViews[vvN].getRow(i); 
						format = iRangeFormats[mStateController.getIClamp()][mStateController.getIRangeIdx(i)];
						// Ia likewise uses the I1 formatting rule together with the current range
						// tables.
						formatRule = Profile.FormatRules[Profile.MP_I1] | dnMask;
						err |= adjust(row, param, result.iRMSa[i], format, formatRule);
					}
					vvN++;
				}
			}
		
			// засовываем результаты расчета КНИ по напряжению
			if(profile.checkParamFlag(Profile.MP_KSNu, Profile.Parameter.FLG_SHOW)) {
				int formatRule;
				Profile.Parameter param = profile.getParam(Profile.MP_KSNu);
				boolean ctlMin = param.checkFlag(Profile.Parameter.FLG_CTL_MIN), ctlMax = param.checkFlag(Profile.Parameter.FLG_CTL_MAX);
				if(ctlMin || ctlMax) {
					for(int i=0; i<mParamValueViews[vvN].getRowCount(); i++) {
						ControlValueView.Row row = mParamValueViews[vvN].getRow(i);
						formatRule = Profile.FormatRules[Profile.MP_KSNu] | dnMask;
						// Coefficient blocks pass format 0, so their digits come only from their
						// own FormatRules entry and dnMask.
						err |= adjust(row, param, result.ukSineDist[i], 0, formatRule);
					}
					vvN++;
				}
			}
		
			// засовываем результаты расчета КНИ по току
			if(profile.checkParamFlag(Profile.MP_KSNi, Profile.Parameter.FLG_SHOW)) {
				int formatRule;
				Profile.Parameter param = profile.getParam(Profile.MP_KSNi);
				boolean ctlMin = param.checkFlag(Profile.Parameter.FLG_CTL_MIN), ctlMax = param.checkFlag(Profile.Parameter.FLG_CTL_MAX);
				if(ctlMin || ctlMax) {
					for(int i=0; i<mParamValueViews[vvN].getRowCount(); i++) {
						ControlValueView.Row row = mParamValueViews[vvN].getRow(i); 
						formatRule = Profile.FormatRules[Profile.MP_KSNi] | dnMask;
						err |= adjust(row, param, result.ikSineDist[i], 0, formatRule);
					}
					vvN++;
				}
			}
		
			// засовываем результаты расчета коэфициента формы по току
			if(profile.checkParamFlag(Profile.MP_KFR, Profile.Parameter.FLG_SHOW)) {
				int formatRule;
				Profile.Parameter param = profile.getParam(Profile.MP_KFR);
				boolean ctlMin = param.checkFlag(Profile.Parameter.FLG_CTL_MIN), ctlMax = param.checkFlag(Profile.Parameter.FLG_CTL_MAX);
				if(ctlMin || ctlMax) {
					for(int i=0; i<mParamValueViews[vvN].getRowCount(); i++) {
						ControlValueView.Row row = mParamValueViews[vvN].getRow(i); 
						formatRule = Profile.FormatRules[Profile.MP_KFR] | dnMask;
						err |= adjust(row, param, result.iKFactor[i], 0, formatRule);
					}
					vvN++;
				}
			}
		
			// засовываем результаты расчета коэфициента амплитуды по току
			if(profile.checkParamFlag(Profile.MP_CFRi, Profile.Parameter.FLG_SHOW)) {
				int formatRule;
				Profile.Parameter param = profile.getParam(Profile.MP_CFRi);
				boolean ctlMin = param.checkFlag(Profile.Parameter.FLG_CTL_MIN), ctlMax = param.checkFlag(Profile.Parameter.FLG_CTL_MAX);
				if(ctlMin || ctlMax) {
					for(int i=0; i<mParamValueViews[vvN].getRowCount(); i++) {
						ControlValueView.Row row = mParamValueViews[vvN].getRow(i); 
						formatRule = Profile.FormatRules[Profile.MP_CFRi] | dnMask;
						err |= adjust(row, param, result.iCrestFactor[i], 0, formatRule);
					}
					vvN++;
				}
			}
		
			// засовываем результаты расчета коэфициента амплитуды по напряжению
			if(profile.checkParamFlag(Profile.MP_CFRu, Profile.Parameter.FLG_SHOW)) {
				int formatRule;
				Profile.Parameter param = profile.getParam(Profile.MP_CFRu);
				boolean ctlMin = param.checkFlag(Profile.Parameter.FLG_CTL_MIN), ctlMax = param.checkFlag(Profile.Parameter.FLG_CTL_MAX);
				if(ctlMin || ctlMax) {
					for(int i=0; i<mParamValueViews[vvN].getRowCount(); i++) {
						ControlValueView.Row row = mParamValueViews[vvN].getRow(i); 
						formatRule = Profile.FormatRules[Profile.MP_CFRu] | dnMask;
						err |= adjust(row, param, result.uCrestFactor[i], 0, formatRule);
					}
					vvN++;
				}
			}
		
			// View.post runs the redraw on the UI thread after all cells have been written;
			// invalidate makes each ControlValueView redraw with the new cell values and colours.
			mView.post(new Runnable() {
				public void run() {
					for(int i=0; i<mParamValueViews.length; i++)
						mParamValueViews[i].invalidate();
				}
			});
			
		}
	}
}
