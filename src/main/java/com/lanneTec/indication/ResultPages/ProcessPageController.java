/*
 * Builds and fills the measurement table of a result page. update() reads the active Profile,
 * clears the table and appends one BasicValueView row for each enabled group of values, plus an
 * optional phase diagram. It keeps the rows in mBasicValueViews in the order they were added and
 * creates a fresh averager. updateByResult() parses a raw buffer, averages it and repeats the same
 * flag checks in the same order, using a running index ridx to fill each row's cells and to mark
 * overloaded channels from params2[7]. update() must run before updateByResult(), and any group
 * added, removed or reordered in one method must be changed the same way in the other.
 */
package com.lanneTec.indication.ResultPages;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.lanneTec.R;
import com.lanneTec.indication.ResultPages.CustomeViews.BasicValueView;
import com.lanneTec.indication.ResultPages.CustomeViews.BasicValueView.Cell;
import com.lanneTec.indication.ResultPages.CustomeViews.PhaseDiagramView;
import com.lanneTec.indication.StateController;
import com.lanneTec.settings.Profile;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import util.ValueFormat;

public class ProcessPageController implements PageController{
	/**
	 * Units and the overload text written into cells: iDim is used for currents, uDim for voltages
	 * and pDim for angles, and overload replaces a cell's value in cellFillOverload.
	 */
	static final String iDim = "А", uDim = "В", pDim = "˚", overload = "перегр.";
	/**
	 * Colours per phase channel: index 0, 1 and 2 colour channels A, B and C wherever a loop uses
	 * the channel index.
	 */
	static final int[] markingColors = {Color.YELLOW, Color.GREEN, Color.RED};
	/**
	 * Colours for power rows, where index 0 is the sum row and indexes 1 to 3 are the phases, so
	 * this array is one longer than markingColors.
	 */
	static final int[] powerMarkingColors = {Color.BLUE, Color.YELLOW, Color.GREEN, Color.RED};
	/**
	 * Phase titles; mW3Titels replaces them for voltage labels when Profile.is3WiringSchema holds,
	 * and mPTitels puts the sum first so it lines up with powerMarkingColors.
	 */
	static final String[] mWTitels  = {"A", "B", "C"};
	static final String[] mW3Titels = {"AB", "BC", "CA"};
	static final String[] mPTitels  = {"∑", "A", "B", "C"};
	/**
	 * Channel rows per wiring_schema index, for example three for schema 0 and one for schema 3;
	 * the power rows add one to this for the sum.
	 */
	static final int[]    mChannelCount = {3, 3, 3, 1, 0, 0};
	/**
	 * Format indexes by voltage range; the last entry is reached only when a low reading at range
	 * 3 moves the index one step further.
	 */
	static final byte[]   uRangeFormats = {3, 2, 1, 0, 0};
	/**
	 * Format indexes by current range; the last entry is reached only when a low reading at range
	 * 1 moves the index one step further.
	 */
	static final byte[]   iRangeFormats = {2, 1, 0};
	/**
	 * Index 1 is used only after a resistance has been divided by 1000.
	 */
	static final String[] rDims = {"Ом", "кОм"};
	/**
	 * Indexed [scale][kind]: scale 1 follows division by 1000, and kind follows the P, Q, S order
	 * of the power parameters.
	 */
	static final String[][] powerDims = {{"Вт", "вар", "ВА"}, {"кВт", "квар", "кВА"}};
	/**
	 * Units for the symmetrical-component rows, indexed by parameter position: U, I, angle.
	 */
	static final String[] symetricalDims = {"В", "А", "˚"};
	
	/**
	 * When true, update appends a row of eight raw parameters and updateByResult fills it from
	 * params1.
	 */
	boolean mParamIsShow = false;
    private StateController mStateController;
    /**
     * Recreated on every update with the profile's averaging time, so any rebuild restarts
     * averaging.
     */
    private AdcProcessResulAvarage mAverage;
    private View mRootView;
	/**
	 * Assigned only when update sees the diagram flag; updateByResult touches it only under the
	 * same flag.
	 */
	private PhaseDiagramView mDiagramView;
	/**
	 * Holds the rows in the order update added them; updateByResult reaches each row through ridx,
	 * so both methods must test the same conditions in the same sequence.
	 */
	private BasicValueView[] mBasicValueViews;
	
	
	public ProcessPageController(View rv) {
		mRootView = rv;
	}
	
	public void setStateController(StateController c) {
		mStateController = c;
	}
	
	/**
	 * Rebuilds only on a real change, because update discards every row and restarts the averager.
	 */
	public void showParams(boolean show) {
		if(mParamIsShow != show) {
			mParamIsShow = show;
			update();
		}
	}
	
	/**
	 * Wraps a new BasicValueView in a full-width table row and appends it; weight 1 lets the view
	 * take the whole row width, and the caller then shapes it with reset.
	 */
	private BasicValueView addNewRow(TableLayout table) {
		Context context = mRootView.getContext();
		TableRow tr = new TableRow(context);
		tr.setLayoutParams(new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		BasicValueView basicValueView = new BasicValueView(context);
		TableRow.LayoutParams params = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1f);
		basicValueView.setLayoutParams(params);
		tr.addView(basicValueView);
		table.addView(tr);
		return basicValueView;
	}

	/**
	 * Rebuilds the table from the current profile; each enabled group becomes one row, and the
	 * rows are collected for updateByResult.
	 */
	@Override
	public void update() {
		final Context context = mRootView.getContext();
		final Profile pref = mStateController.getProfile();
		final TableLayout table = (TableLayout) mRootView.findViewById(R.id.activity_mainFvalue_table);
		// Clearing first keeps repeated calls from stacking rows; with a null profile the table
		// stays empty.
		table.removeAllViews();
		if(pref != null) {
				int tc = pref.averaging_time;
				// An averaging time below 1 is raised to 1, so 0 or a negative value averages over
				// a single result.
				if(tc < 1) tc = 1;
				mAverage = new AdcProcessResulAvarage(tc);
				
				int wiringSchema = pref.wiring_schema;
				float density = context.getResources().getDisplayMetrics().density;
				
				List<BasicValueView> basicValueViewArray = new ArrayList<BasicValueView>();
				if(pref.checkParamFlag(Profile.MP_F, Profile.Parameter.FLG_SHOW)) {
					BasicValueView bvv = addNewRow(table);
					// A one-entry column array gives a single cell for the frequency value.
					bvv.reset("Частота", new String[1], new String[]{"F"});
					basicValueViewArray.add(bvv);
				}
				int[] rmsSet = new int[]{Profile.MP_U1, Profile.MP_I1};
				// The result is read with bit i standing for rmsSet[i]. For example, if only
				// currents are shown the value is 0b10, bitCount is 1, and activeSignals becomes
				// just the current title.
				int flagSet = pref.getParamsFlagSet(Profile.Parameter.FLG_SHOW, rmsSet);
				if(flagSet != 0) {
					String[] channelTitle = new String[mChannelCount[wiringSchema]];
					String[] wTitleArray;
					if(Profile.is3WiringSchema(wiringSchema)) wTitleArray = mW3Titels;
					else                                      wTitleArray = mWTitels;
					
					String[] uiTitleArray = {"Напряжения (1)", "Токи (1)"};
					String[] activeSignals = new String[Integer.bitCount(flagSet)];
					int activeCount = 0;
					for(int i = 0; i < rmsSet.length; i++) {
						if((flagSet & (1 << i)) != 0) activeSignals[activeCount++] = uiTitleArray[i];
					}
					BasicValueView bvv = addNewRow(table);
					// As used here, the second array gives one column per active signal and the
					// third one row per channel, addressed by getCell(column, row); row names stay
					// null because each cell carries its own name.
					bvv.reset(null, activeSignals, new String[mChannelCount[wiringSchema]]);
					activeCount = 0;
					for(int i = 0; i < uiTitleArray.length; i++) {
						if((flagSet & (1 << i)) != 0) {
							for(int c = 0; c < channelTitle.length; c++) {
								Cell cell = bvv.getCell(activeCount, c);
								// Voltage cells take line titles (AB, BC, CA) on 3-wire schemas,
								// while current cells always take phase titles.
								if(i == 0) cell.name = "U{" + wTitleArray[c] + (i == 0 ? "(1)" : "");
								else       cell.name = "I{" + mWTitels[c] + "(1)";
								cell.nameColor = markingColors[c];
							}
							activeCount++;
						}
					}
					basicValueViewArray.add(bvv);
				}
				rmsSet = new int[]{Profile.MP_Ua, Profile.MP_Ia};
				flagSet = pref.getParamsFlagSet(Profile.Parameter.FLG_SHOW, rmsSet);
				// This block repeats the layout above for the 1-50 values, without the (1) suffix
				// in the cell names.
				if(flagSet != 0) {
					String[] channelTitle = new String[mChannelCount[wiringSchema]];
					String[] wTitleArray;
					if(Profile.is3WiringSchema(wiringSchema)) wTitleArray = mW3Titels;
					else                                      wTitleArray = mWTitels;
					
					String[] uiTitleArray = {"Напряжения (1-50)", "Токи (1-50)"};
					String[] activeSignals = new String[Integer.bitCount(flagSet)];
					int activeCount = 0;
					for(int i = 0; i < rmsSet.length; i++) {
						if((flagSet & (1 << i)) != 0) activeSignals[activeCount++] = uiTitleArray[i];
					}
					BasicValueView bvv = addNewRow(table);
					bvv.reset(null, activeSignals, new String[mChannelCount[wiringSchema]]);
					activeCount = 0;
					for(int i = 0; i < uiTitleArray.length; i++) {
						if((flagSet & (1 << i)) != 0) {
							for(int c = 0; c < channelTitle.length; c++) {
								Cell cell = bvv.getCell(activeCount, c);
								if(i == 0) cell.name = "U{" + wTitleArray[c];
								else       cell.name = "I{" + mWTitels[c] + (i == 0 ? "(1)" : "");
								cell.nameColor = markingColors[c];
							}
							activeCount++;
						}
					}
					basicValueViewArray.add(bvv);
				}
				rmsSet = new int[] {Profile.MP_PHui, Profile.MP_PHuai, Profile.MP_PHuau};
				flagSet = pref.getParamsFlagSet(Profile.Parameter.FLG_SHOW, rmsSet);
				if(flagSet != 0) {
					BasicValueView bvv = addNewRow(table);
					// Rows are phases with a (1) suffix, and columns are the active angle types.
					String[] channelTitle = new String[mChannelCount[wiringSchema]];
					for(int c = 0; c < channelTitle.length; c++) {
						channelTitle[c] = mWTitels[c] + "{(1)"; 
					}
					String[] uiTitleArray;
					// The column titles name the reference quantity: the voltage when
					// reference_channel is 0, otherwise the current.
					if(pref.reference_channel == 0)
						uiTitleArray = new String[]{"UI", "U{A}I", "U{A}U"};
					else
						uiTitleArray = new String[]{"UI", "I{A}U", "I{A}I"};
					String[] activeSignals = new String[Integer.bitCount(flagSet)];
					int activeCount = 0;
					for(int i = 0; i < rmsSet.length; i++) {
						if((flagSet & (1 << i)) != 0) activeSignals[activeCount++] = uiTitleArray[i];
					}
					bvv.reset("Фаза", activeSignals, channelTitle);
					for(int i = 0; i < channelTitle.length; i++) {
						bvv.setRowTextColor(i, markingColors[i]);
					}
					basicValueViewArray.add(bvv);
				}
				if(pref.checkParamFlag(Profile.MP_DGM, Profile.Parameter.FLG_SHOW)) {
					TableRow tr = new TableRow(context);
					tr.setLayoutParams(new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					// The diagram is square, with its height set to the screen width in pixels;
					// the 32 dp padding is scaled by density, so density 2 gives 64 px on each
					// side.
					TableRow.LayoutParams dgmParams = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, mRootView.getContext().getResources().getDisplayMetrics().widthPixels, 1);
					mDiagramView = new PhaseDiagramView(context);
					mDiagramView.setLayoutParams(dgmParams);
					mDiagramView.setPadding((int)(32 * density), (int)(32 * density), (int)(32 * density), (int)(32 * density));
					tr.addView(mDiagramView);
					table.addView(tr);
				}
				rmsSet = new int[] {Profile.MP_SMCu, Profile.MP_SMCi, Profile.MP_SMCph};
				flagSet = pref.getParamsFlagSet(Profile.Parameter.FLG_SHOW, rmsSet);
				if(flagSet != 0) {
					BasicValueView bvv = addNewRow(table);
					// Here the roles are swapped: the three sequence names are columns and the
					// active quantities are rows, matching getCell(c, cellAltrIdx) over
					// getColCount in updateByResult.
					String[] channelTitle = new String[]{"U{(1)", "I{(1)", "φ{(1)"};
					String[] uiTitleArray = {"Прямая 1", "Обратная 2", "Нулевая 0"};
					String[] activeSignals = new String[Integer.bitCount(flagSet)];
					int activeCount = 0;
					for(int i = 0; i < rmsSet.length; i++) {
						if((flagSet & (1 << i)) != 0) activeSignals[activeCount++] = channelTitle[i];
					}
					bvv.reset("Послед-ть", uiTitleArray, activeSignals);
					basicValueViewArray.add(bvv);
				}
				rmsSet = new int[] {Profile.MP_KAS2, Profile.MP_KAS0};
				flagSet = pref.getParamsFlagSet(Profile.Parameter.FLG_SHOW, rmsSet);
				if(flagSet != 0) {
					BasicValueView bvv = addNewRow(table);
					// Two rows, U and I, and one column per shown coefficient; with both flags set
					// the cells are named K{2U, K{2I, K{0U and K{0I.
					bvv.reset("Коэфф. несимметрии", new String[Integer.bitCount(flagSet)], new String[2]);
					int activeCount = 0;
					for(int i = 0; i < rmsSet.length; i++) {
						if((flagSet & (1 << i)) != 0) {
							for(int r = 0; r < bvv.getRowCount(); r++) {
								Cell cell = bvv.getCell(activeCount, r);
								cell.name = "K{" + (i == 0 ? 2 : 0) + (r == 0 ? 'U' : 'I');
							}
							activeCount++;
						}
					}
					basicValueViewArray.add(bvv);
					
				}
				rmsSet = new int[] {Profile.MP_Rz, Profile.MP_Rr, Profile.MP_Rx};
				flagSet = pref.getParamsFlagSet(Profile.Parameter.FLG_SHOW, rmsSet);
				if(flagSet != 0) {
					BasicValueView bvv = addNewRow(table);
					String[] channelTitle = new String[mChannelCount[wiringSchema]];
					for(int c = 0; c < channelTitle.length; c++) {
						channelTitle[c] = mWTitels[c]; 
					}
					String[] uiTitleArray = {"R", "X", "Z"};
					String[] activeSignals = new String[Integer.bitCount(flagSet)];
					int activeCount = 0;
					for(int i = 0; i < rmsSet.length; i++) {
						if((flagSet & (1 << i)) != 0) activeSignals[activeCount++] = uiTitleArray[i];
					}
					bvv.reset("Импеданс", activeSignals, channelTitle);
					for(int i = 0; i < channelTitle.length; i++) {
						bvv.setRowTextColor(i, markingColors[i]);
					}
					basicValueViewArray.add(bvv);
				}
				rmsSet = new int[] {Profile.MP_Pp, Profile.MP_Pq, Profile.MP_Ps};
				flagSet = pref.getParamsFlagSet(Profile.Parameter.FLG_SHOW, rmsSet);
				if(flagSet != 0) {
					BasicValueView bvv = addNewRow(table);
					// Power rows add one row for the sum; schema 0 gives four rows, ∑, A, B and C,
					// coloured from powerMarkingColors.
					String[] channelTitle = new String[mChannelCount[wiringSchema] + 1];
					for(int c = 0; c < channelTitle.length; c++) {
						channelTitle[c] = mPTitels[c] + "{(1)"; 
					}
					String[] uiTitleArray = {"P","Q","S"};
					String[] activeSignals = new String[Integer.bitCount(flagSet)];
					int activeCount = 0;
					for(int i = 0; i < rmsSet.length; i++) {
						if((flagSet & (1 << i)) != 0) activeSignals[activeCount++] = uiTitleArray[i];
					}
					bvv.reset("Мощность", activeSignals, channelTitle);
					for(int i = 0; i < channelTitle.length; i++) {
						bvv.setRowTextColor(i, powerMarkingColors[i]);
					}
					basicValueViewArray.add(bvv);
				}
				rmsSet = new int[] {Profile.MP_Ppa, Profile.MP_Pqa, Profile.MP_Psa};
				flagSet = pref.getParamsFlagSet(Profile.Parameter.FLG_SHOW, rmsSet);
				if(flagSet != 0) {
					BasicValueView bvv = addNewRow(table);
					// Same layout as the block above for the second power set, with titles that
					// have no (1) suffix.
					String[] channelTitle = new String[mChannelCount[wiringSchema] + 1];
					for(int c = 0; c < channelTitle.length; c++) {
						channelTitle[c] = mPTitels[c]; 
					}
					String[] uiTitleArray = {"P","Q","S"};
					String[] activeSignals = new String[Integer.bitCount(flagSet)];
					int activeCount = 0;
					for(int i = 0; i < rmsSet.length; i++) {
						if((flagSet & (1 << i)) != 0) activeSignals[activeCount++] = uiTitleArray[i];
					}
					bvv.reset("Мощность", activeSignals, channelTitle);
					for(int i = 0; i < channelTitle.length; i++) {
						bvv.setRowTextColor(i, powerMarkingColors[i]);
					}
					basicValueViewArray.add(bvv);
				}
				if(pref.checkParamFlag(Profile.MP_SMCp, Profile.Parameter.FLG_SHOW)) {
					BasicValueView bvv = addNewRow(table);
					// Three sequence columns and one row.
					bvv.reset("Послед-ть", new String[]{"Прямая 1", "Обратная 2", "Нулевая 0"}, new String[]{"P"});
					basicValueViewArray.add(bvv);
				}
				rmsSet = new int[] {Profile.MP_KQP1, Profile.MP_KQPa};
				flagSet = pref.getParamsFlagSet(Profile.Parameter.FLG_SHOW, rmsSet);
				if(flagSet != 0) {
					BasicValueView bvv = addNewRow(table);
					// channel bits (sum, A, B, C) shown for each wiring schema
					int[] channelFlags = new int[]{15, 1, 1, 2, 0, 0};
					// Rows per coefficient are the set bits of the mask: schema 0 gives 15, so
					// four rows; schema 3 gives 2, so one row, A.
					int channelCount = Integer.bitCount(channelFlags[wiringSchema]);
					// Rows for both coefficients are stacked; with both flags on schema 0 there
					// are eight rows, and only the first four carry the (1) suffix.
					String[] pTitleArray = new String[Integer.bitCount(flagSet) * channelCount];
					int[] cellColors = new int[pTitleArray.length];
					int index = 0;
					for(int i = 0; i < rmsSet.length; i++) {
							if((flagSet & (1 << i)) != 0) {
								for(int p = 0; p < 4; p++) {
									if((channelFlags[wiringSchema] & (1 << p)) != 0) {
										pTitleArray[index] = mPTitels[p]; 
										if(i == 0) pTitleArray[index] += "{(1)";
										cellColors[index] = powerMarkingColors[p];
										index++;
									}
								}
							}
					}
					String[] uiTitleArray = {"K{P", "K{Q/P"};
					// Both coefficient titles are always used as the two columns; only the row
					// list depends on the flags.
					bvv.reset("Коэфф. мощности", uiTitleArray, pTitleArray);
					for(int i = 0; i < cellColors.length; i++) {
						bvv.setRowTextColor(i, cellColors[i]);
					}
					basicValueViewArray.add(bvv);
				}
				rmsSet = new int[] {Profile.MP_KSNu, Profile.MP_KSNi};
				flagSet = pref.getParamsFlagSet(Profile.Parameter.FLG_SHOW, rmsSet);
				if(flagSet != 0) {
					BasicValueView bvv = addNewRow(table);
					String[] channelTitle = new String[mChannelCount[wiringSchema]];

					String[] uiTitleArray = new String[Integer.bitCount(flagSet)];
					// Cells are named per signal and channel, for example K{UA or K{IB, rather
					// than by row titles.
					bvv.reset("Искажение синусоидальности", uiTitleArray, channelTitle);
					int activeCount = 0;
					for(int i = 0; i < rmsSet.length; i++) {
						if((flagSet & (1 << i)) != 0) {
							for(int c = 0; c < channelTitle.length; c++) {
								Cell cell = bvv.getCell(activeCount, c);
								cell.name = "K{" + (i == 0 ? 'U' : 'I') + mWTitels[c];
								cell.nameColor = markingColors[c];
							}
							activeCount++;
						}
					}
					basicValueViewArray.add(bvv);
				}
				rmsSet = new int[] {Profile.MP_KFR, Profile.MP_CFRi, Profile.MP_CFRu};
				flagSet = pref.getParamsFlagSet(Profile.Parameter.FLG_SHOW, rmsSet);
				if(flagSet != 0) {
					BasicValueView bvv = addNewRow(table);
					String[] channelTitle = new String[mChannelCount[wiringSchema]];
					for(int c = 0; c < channelTitle.length; c++) channelTitle[c] = mWTitels[c];
					// Rows are phases and columns are the active factor kinds, in rmsSet order.
					String[] uiTitleArray = {"K{factorI}/A{kf}", "Crest CFI", "Crest  CFU"};
					String[] activeSignals = new String[Integer.bitCount(flagSet)];
					int activeCount = 0;
					for(int i = 0; i < rmsSet.length; i++) {
						if((flagSet & (1 << i)) != 0) activeSignals[activeCount++] = uiTitleArray[i];
					}
					bvv.reset("Фактор", activeSignals, channelTitle);
					for(int i = 0; i < channelTitle.length; i++) {
						bvv.setRowTextColor(i, markingColors[i]);
					}
					basicValueViewArray.add(bvv);
				}
				if(pref.checkParamFlag(Profile.MP_DCU, Profile.Parameter.FLG_SHOW)) {
					BasicValueView bvv = addNewRow(table);
					bvv.reset("Напряжение", new String[1], new String[]{"U{A"});
					basicValueViewArray.add(bvv);
				}
				// DC current, resistance and power rows exist only with the DC clamp; updateByResult
				// applies the same test so that ridx stays aligned.
				if(mStateController.getIClamp() == StateController.CLAMP_OPT_DC) if(pref.checkParamFlag(Profile.MP_DCI, Profile.Parameter.FLG_SHOW)) {
					BasicValueView bvv = addNewRow(table);
					bvv.reset("Ток", new String[1], new String[]{"I{A"});
					basicValueViewArray.add(bvv);
				}
				if(mStateController.getIClamp() == StateController.CLAMP_OPT_DC) if(pref.checkParamFlag(Profile.MP_DCR, Profile.Parameter.FLG_SHOW)) {
					BasicValueView bvv = addNewRow(table);
					bvv.reset("Сопротивление", new String[1], new String[]{"R{A"});
					basicValueViewArray.add(bvv);
				}
				if(mStateController.getIClamp() == StateController.CLAMP_OPT_DC) if(pref.checkParamFlag(Profile.MP_DCPW, Profile.Parameter.FLG_SHOW)) {
					BasicValueView bvv = addNewRow(table);
					bvv.reset("Мощность", new String[1], new String[]{"P{A"});
					basicValueViewArray.add(bvv);
				}
				if(mParamIsShow) {
					BasicValueView bvv = addNewRow(table);
					String[] uiTitleArray = new String[8];
					// Eight rows named P{0 to P{7 in one column, filled raw from params1.
					for(int i = 0; i < uiTitleArray.length; i++) uiTitleArray[i] = "P{" + String.valueOf(i);
					bvv.reset("Параметры", new String[1], uiTitleArray);
					basicValueViewArray.add(bvv);
				}
				
				// The snapshot is what updateByResult indexes; its length is the number of rows
				// added above, not counting the diagram.
				mBasicValueViews = basicValueViewArray.toArray(new BasicValueView[basicValueViewArray.size()]);
		}
	}


	@Override
	public View getView() {
		return mRootView;
	}
	
	/**
	 * Shows the overload text in white with no unit, in place of a value.
	 */
	private void cellFillOverload(Cell cell) {
		cell.value     = overload;
		cell.valColor  = Color.WHITE;
		cell.dimension = "";
		cell.dimColor  = Color.WHITE;
	}

	/**
	 * Parses one buffer, averages it and writes formatted values into the rows built by update,
	 * then queues a redraw.
	 */
	@Override
	public void updateByResult(byte[] buff) {
		final Profile pref = mStateController.getProfile();
		int wiringSchema = pref.wiring_schema;
		// A buffer that fails to parse leaves every cell unchanged.
		AdcProcessResult result = AdcProcessResult.parse(buff, 1);
		if(result != null) {
			AdcProcessResultXacdc presult = AdcProcessResultXacdc
					.parse(AdcProcessResult.parse(buff, 1), 
							pref.reference_channel);
			// While put returns null, no cell changes and no redraw is posted.
			presult = mAverage.put(presult);
			if(presult != null) {
				int ridx = 0;
				// Angles are converted to the profile's phase range before any of them are read
				// below.
				presult.toPhRange(pref.phase_range);
				DecimalFormat[] formats;
				// digit_number 1 picks the five-digit formats; any other value picks the
				// four-digit formats.
				if(pref.digit_number == 1) formats = ValueFormat.formats5;
				else                       formats = ValueFormat.formats4;
				if(pref.checkParamFlag(Profile.MP_F, Profile.Parameter.FLG_SHOW)) {
					float f = presult.MP_F;
					Cell cell = mBasicValueViews[ridx].getCell(0, 0);
					cell.value = formats[2].format(f);
					cell.dimension = "Гц";
					cell.dimColor  = Color.WHITE;
					cell.valColor  = Color.WHITE;
					ridx++;
				}
				// bits of params2[7] mark overloaded channels
				int[] rmsSet = new int[] {Profile.MP_U1, Profile.MP_I1};
				int flagSet = pref.getParamsFlagSet(Profile.Parameter.FLG_SHOW, rmsSet);
				if(flagSet != 0) {
					// cellAltrIdx counts only shown columns, so a hidden parameter leaves no gap
					// while p still selects the data row.
					int cellAltrIdx = 0;
					for(int p = 0; p < rmsSet.length; p++) {
						if(!pref.checkParamFlag(rmsSet[p], Profile.Parameter.FLG_SHOW)) continue;
						if(p == 0) {
							int range = mStateController.getURangeIdx();
							int rc = mBasicValueViews[ridx].getRowCount();
							for(int i = 0; i < rc; i++) {
								Cell cell = mBasicValueViews[ridx].getCell(cellAltrIdx, i);
								boolean fill = false;
								// Voltage channel i is overloaded when bit i of params2[7] is set.
								if((result.params2[7] & (1 << i)) != 0) fill = true;
								if(fill) cellFillOverload(cell);
								else {
									float v = presult.MP_U1_I1[p][i];
									boolean ind = false;
									// For example, at range 3, v = 0.05 sets ind, giving
									// uRangeFormats[4] = 0 and a gray unit; v = 0.07 uses
									// uRangeFormats[3], also 0, but keeps the phase colour.
									if(range == 3) ind = v < 0.06f;
									int wf = uRangeFormats[range + (ind ? 1 : 0)];
									cell.value  = formats[wf].format(v);
									cell.valColor = markingColors[i];
									cell.dimension = uDim;
									cell.dimColor  = ind ? Color.GRAY : markingColors[i];
								}
							}
						} else if(p == 1) {
							int rc = mBasicValueViews[ridx].getRowCount();
							for(int i = 0; i < rc; i++) {
								// Each current channel is formatted by its own range.
								int range = mStateController.getIRangeIdx(i);
								Cell cell = mBasicValueViews[ridx].getCell(cellAltrIdx, i);
								float v = presult.MP_U1_I1[p][i];
								boolean fill = false;
								// Current channels use bits 3 to 5, so channel B (i = 1) tests bit
								// 4.
								if((result.params2[7] & (1 << (i + 3))) != 0) fill = true;
								if(fill) cellFillOverload(cell);
								else {
									boolean ind = false;
									// For example, at range 1, v = 0.03 gives iRangeFormats[2] = 0
									// and a gray unit; at range 0, ind never sets, and
									// iRangeFormats[0] = 2 is used.
									if(range == 1) ind = v < 0.04f;
									int wf = iRangeFormats[range + (ind ? 1 : 0)];
									cell.value  = formats[wf].format(v);
									cell.valColor = markingColors[i];
									cell.dimension = iDim;
									cell.dimColor  = ind ? Color.GRAY : markingColors[i];
								}
							}
						}
						cellAltrIdx++;
					}
					ridx++;
				}
				rmsSet = new int[] {Profile.MP_Ua, Profile.MP_Ia};
				flagSet = pref.getParamsFlagSet(Profile.Parameter.FLG_SHOW, rmsSet);
				// Same filling as the block above, reading the MP_Ua_Ia data with the same range
				// and overload rules.
				if(flagSet != 0) {
					int cellAltrIdx = 0;
					for(int p = 0; p < rmsSet.length; p++) {
						if(!pref.checkParamFlag(rmsSet[p], Profile.Parameter.FLG_SHOW)) continue;
						if(p == 0) {
							int range = mStateController.getURangeIdx();
							int rc = mBasicValueViews[ridx].getRowCount();
							for(int i = 0; i < rc; i++) {
								Cell cell = mBasicValueViews[ridx].getCell(cellAltrIdx, i);
								boolean fill = false;
								if((result.params2[7] & (1 << i)) != 0) fill = true;
								if(fill) cellFillOverload(cell);
								else {
									float v = presult.MP_Ua_Ia[p][i];
									boolean ind = false;
									if(range == 3) ind = v < 0.06f;
									int wf = uRangeFormats[range + (ind ? 1 : 0)];
									cell.value  = formats[wf].format(v);
									cell.valColor = markingColors[i];
									cell.dimension = uDim;
									cell.dimColor  = ind ? Color.GRAY : markingColors[i];
								}
							}
						} else if(p == 1) {
							int rc = mBasicValueViews[ridx].getRowCount();
							for(int i = 0; i < rc; i++) {
								// Each current channel is formatted by its own range.
								int range = mStateController.getIRangeIdx(i);
								Cell cell = mBasicValueViews[ridx].getCell(cellAltrIdx, i);
								float v = presult.MP_Ua_Ia[p][i];
								boolean fill = false;
								if((result.params2[7] & (1 << (i + 3))) != 0) fill = true;
								if(fill) cellFillOverload(cell);
								else {
									boolean ind = false;
									if(range == 1) ind = v < 0.04f;
									int wf = iRangeFormats[range + (ind ? 1 : 0)];
									cell.value  = formats[wf].format(v);
									cell.valColor = markingColors[i];
									cell.dimension = iDim;
									cell.dimColor  = ind ? Color.GRAY : markingColors[i];
								}
							}
						}
						cellAltrIdx++;
					}
					ridx++;
				}
				rmsSet = new int[] {Profile.MP_PHui, Profile.MP_PHuai, Profile.MP_PHuau};
				flagSet = pref.getParamsFlagSet(Profile.Parameter.FLG_SHOW, rmsSet);
				if(flagSet != 0) {
					int cellAltrIdx = 0;
					for(int p = 0; p < rmsSet.length; p++) {
						if(!pref.checkParamFlag(rmsSet[p], Profile.Parameter.FLG_SHOW)) continue;
						int rc = mBasicValueViews[ridx].getRowCount();
						for(int i = 0; i < rc; i++) {
							Cell cell = mBasicValueViews[ridx].getCell(cellAltrIdx, i);
							boolean fill = false;
							// 9 is binary 1001, so the shifted mask tests bit i and bit i + 3
							// together, the voltage and current bits of one channel; i = 1 gives
							// mask 18.
							if((result.params2[7] & (9 << i)) != 0) fill = true;
							if(fill) cellFillOverload(cell);
							else {
								float v   = presult.MP_PHui_PHxau_PHxai[p][i];
								// Angles always use formats[3], whatever the range.
								cell.value    = formats[3].format(v);
								cell.dimension = pDim;
								cell.dimColor = cell.valColor  = markingColors[i];
							}
						}
						cellAltrIdx++;
					}
					ridx++;
				}
				// The phase diagram is not in mBasicValueViews, so this block leaves ridx alone.
				// mDiagramView exists only when update() saw the same MP_DGM flag.
				if(pref.checkParamFlag(Profile.MP_DGM, Profile.Parameter.FLG_SHOW)) {
					// u and i refer to the result's own arrays, so the zeroing and scaling below
					// change those arrays in place.
					float[] u = result.uRMS1;
					// Channels that the schema does not use are zeroed before normalising: schema
					// 3 drops C, schema 4 drops B and C, and schema 6 drops all three.
					if(wiringSchema == 3 
							|| wiringSchema == 4
							|| wiringSchema == 6) {
						u[2] = 0;
					}
					if(wiringSchema == 4
						|| wiringSchema == 6) {
						u[1] = 0;
					}
					if(wiringSchema == 6) {
						u[0] = 0;
					}
					float maxU = u[0];
					float f = 0.6f;
					for(int c = 1; c < u.length; c++) if(u[c] > maxU) maxU = u[c];
					for(int c = 0; c < u.length; c++) {
						float nu = u[c] / maxU;
						// For example, u {230, 115, 0} scales to 1, 0.5, 0 and is floored to 1,
						// 0.6, 0.6. If every value is 0, the ratio is NaN, the >= test fails, and
						// each value becomes 0.6.
						if(!(nu >= f)) nu = f;
						u[c] = 1f * nu;
					}
					float[] i = result.iRMS1;
					if(wiringSchema == 3 
							|| wiringSchema == 4
							|| wiringSchema == 6) {
						i[2] = 0;
					}
					if(wiringSchema == 4
						|| wiringSchema == 6) {
						i[1] = 0;
					}
					if(wiringSchema == 6) {
						i[0] = 0;
					}
					float maxi = i[0];
					float fi = 0.5f;
					for(int c = 1; c < i.length; c++) if(i[c] > maxi) maxi = i[c];
					for(int c = 0; c < i.length; c++) {
						float ni = i[c] / maxi;
						if(!(ni >= fi)) ni = fi;
						// Currents are floored at half the largest and scaled by 0.4, so their
						// lengths lie between 0.2 and 0.4, shorter than voltages at 0.6 to 1.
						i[c] = 0.4f * ni;
					}
					float[] phUU = result.phUU;
					float[] phU  = new float[phUU.length];
					float[] phUI = result.phUI;
					float[] phI  = new float[phUU.length];
					// Absolute angles are built by adding up the successive phUU steps. For
					// example, phUU {120, 120} gives 0, 120, 240. The second array adds phUI per
					// channel. With the other reference channel, the first phUI offset is
					// subtracted so that phI[0] lands at 0.
					if(pref.reference_channel == 0) {
						phU[0] = 0;
						phU[1] = phUU[0];
						phU[2] = phUU[0] + phUU[1];
						phI[0] = phU[0] + phUI[0];
						phI[1] = phU[1] + phUI[1];
						phI[2] = phU[2] + phUI[2];
					} else {
						// For example, with phUI[0] = 30 and phUU {120, 120}, phU becomes -30, 90,
						// 210, and phI[0] is 0.
						phU[0] = -phUI[0];
						phU[1] = -phUI[0] + phUU[0];
						phU[2] = -phUI[0] + phUU[0] + phUU[1];
						phI[0] = 0;
						phI[1] = phU[1] + phUI[1];
						phI[2] = phU[2] + phUI[2];
					}
					// Voltage labels follow the same 3-wire rule as the table, while current
					// labels are always phase titles.
					mDiagramView.setUIdxs(Profile.is3WiringSchema(wiringSchema) ? mW3Titels : mWTitels);
					mDiagramView.setIIdxs(mWTitels);
					mDiagramView.setLines(u, i, phU, phI, mChannelCount[wiringSchema]);
					// Invalidation goes through post, so it runs on the view's UI thread.
					mDiagramView.post(new Runnable() {
						@Override
						public void run() {
							mDiagramView.invalidate();
						}
					});
				}
				rmsSet = new int[] {Profile.MP_SMCu, Profile.MP_SMCi, Profile.MP_SMCph};
				flagSet = pref.getParamsFlagSet(Profile.Parameter.FLG_SHOW, rmsSet);
				if(flagSet != 0) {
					// Any set bit in params2[7] marks every sequence cell as overloaded.
					for(int c = 0; c < mBasicValueViews[ridx].getColCount(); c++) {
						int cellAltrIdx = 0;
						for(int p = 0; p < rmsSet.length; p++) {
							if(!pref.checkParamFlag(rmsSet[p], Profile.Parameter.FLG_SHOW)) continue;
							Cell cell = mBasicValueViews[ridx].getCell(c, cellAltrIdx);
							boolean fill = false;
							if(result.params2[7] != 0) fill = true;
							if(fill) cellFillOverload(cell);
							else {
								float value = presult.MP_SMCu_SMCi_SMCph[c][p];
								int[][] accuracy = new int[][]{{
										0x40304,
										0x40404,
										0x40302,
									},{
										0x50305,
										0x50405,
										0x50303,
									}};
								// The accuracy row is chosen by digit_number, 0 or 1, and the
								// entry by parameter position p; ValueFormat.adjustValue turns it
								// and the value into a format code.
								DecimalFormat dc = ValueFormat.getFormat(ValueFormat.adjustValue(value, accuracy[pref.digit_number][p]));
								cell.value  = dc.format(value);
								cell.dimension  = symetricalDims[p];
							}
							cellAltrIdx++;
						}
					}
					ridx++;
				}
				rmsSet = new int[]  {Profile.MP_KAS2, Profile.MP_KAS0};
				flagSet = pref.getParamsFlagSet(Profile.Parameter.FLG_SHOW, rmsSet);
				if(flagSet != 0) {
					// c walks rmsSet and selects the data, while cellAltrIdx advances only for
					// shown columns.
					for(int c = 0, cellAltrIdx = 0; c < rmsSet.length; c++) {
						if(!pref.checkParamFlag(rmsSet[c], Profile.Parameter.FLG_SHOW)) continue;
						for(int i = 0; i < mBasicValueViews[ridx].getRowCount(); i++) {
							Cell cell = mBasicValueViews[ridx].getCell(cellAltrIdx, i);
							boolean fill = false;
							if(result.params2[7] != 0) fill = true;
							if(fill) cellFillOverload(cell);
							else {
								float value = presult.MP_KAS2_KAS0[c][i];
								cell.value  = formats[2].format(value);
								cell.dimension  = "%";
							}
						}
						cellAltrIdx++;
					}
					ridx++;
				}
				rmsSet = new int[]  {Profile.MP_Rz, Profile.MP_Rr, Profile.MP_Rx};
				flagSet = pref.getParamsFlagSet(Profile.Parameter.FLG_SHOW, rmsSet);
				if(flagSet != 0) {
					// resistance_range 0 switches to kΩ from 1000, 2 always uses kΩ, and other
					// values stay in Ω. For example, 1500 at range 0 shows 1.5 кОм, and 800 at
					// range 2 shows 0.8 кОм.
					int rimp = pref.resistance_range;
					for(int c = 0, cellAltrIdx = 0; c < rmsSet.length; c++) {
						if(!pref.checkParamFlag(rmsSet[c], Profile.Parameter.FLG_SHOW)) continue;
						for(int i = 0; i < mBasicValueViews[ridx].getRowCount(); i++) {
							Cell cell = mBasicValueViews[ridx].getCell(cellAltrIdx, i);
							boolean fill = false;
							if((result.params2[7] & (9 << i)) != 0) fill = true;
							if(fill) cellFillOverload(cell);
							else {
								float value = presult.MP_Rz_Rr_Rx[c][i];
								int dimIdx = 0;
								if((rimp == 0 && Math.abs(value) >= 1000f)
								|| rimp == 2) {
									value /= 1000f;
									dimIdx = 1;
								}
								DecimalFormat dc = ValueFormat.getFormat(
										ValueFormat.calcExtent(value), true);
								cell.value  = dc.format(value);
								cell.dimension  = rDims[dimIdx];
								cell.valColor = cell.dimColor  = markingColors[i];
							}
						}
						cellAltrIdx++;
					}
					ridx++;
				}
				rmsSet = new int[]  {Profile.MP_Pp, Profile.MP_Pq, Profile.MP_Ps};
				flagSet = pref.getParamsFlagSet(Profile.Parameter.FLG_SHOW, rmsSet);
				if(flagSet != 0) {
					for(int c = 0, cellAltrIdx = 0; c < rmsSet.length; c++) {
						if(!pref.checkParamFlag(rmsSet[c], Profile.Parameter.FLG_SHOW)) continue;
						for(int i = 0; i < mBasicValueViews[ridx].getRowCount(); i++) {
							Cell cell = mBasicValueViews[ridx].getCell(cellAltrIdx, i);
							boolean fill = false;
							// On 3-wire schemas the per-phase cells of P (c 0) and S (c 2) are
							// blanked to null, while Q keeps its per-phase values.
							if(Profile.is3WiringSchema(wiringSchema) && i > 0 && (c == 0 || c == 2)) {
								cell.dimension = null;
								cell.value     = null;
							} else {
								// The sum row, i = 0, skips the overload test; each phase row
								// tests its voltage and current bits together.
								if(i != 0 && (result.params2[7] & (9 << i)) != 0) fill = true;
								if(fill) cellFillOverload(cell);
								else {
									float value = presult.MP_Pp_Pq_Ps[c][i];
									int dimIdx = 0;
									// The absolute value is compared, so -2500 becomes -2.5 with
									// the kilo unit.
									if(Math.abs(value) >= 1000f) {
										value /= 1000f;
										dimIdx = 1;
									}
									DecimalFormat dc = ValueFormat.getFormat(
											ValueFormat.calcExtent(value), false);
									cell.value  = dc.format(value);
									cell.dimension  = powerDims[dimIdx][c];
									cell.valColor = cell.dimColor  = powerMarkingColors[i];
								}
							}
						}
						cellAltrIdx++;
					}
					ridx++;
				}
				rmsSet = new int[]  {Profile.MP_Ppa, Profile.MP_Pqa, Profile.MP_Psa};
				flagSet = pref.getParamsFlagSet(Profile.Parameter.FLG_SHOW, rmsSet);
				if(flagSet != 0) {
					for(int c = 0, cellAltrIdx = 0; c < rmsSet.length; c++) {
						if(!pref.checkParamFlag(rmsSet[c], Profile.Parameter.FLG_SHOW)) continue;
						for(int i = 0; i < mBasicValueViews[ridx].getRowCount(); i++) {
							Cell cell = mBasicValueViews[ridx].getCell(cellAltrIdx, i);
							boolean fill = false;
							// Same blanking and overload rules as the power block above, for the
							// second power set.
							if(Profile.is3WiringSchema(wiringSchema) && i > 0 && (c == 0 || c == 2)) {
								cell.dimension = null;
								cell.value     = null;
							} else {
								if(i != 0 && (result.params2[7] & (9 << i)) != 0) fill = true;
								if(fill) cellFillOverload(cell);
								else {
									float value = presult.MP_Ppa_Pqa_Psa[c][i];
									int dimIdx = 0;
									if(Math.abs(value) >= 1000f) {
										value /= 1000f;
										dimIdx = 1;
									}
									DecimalFormat dc = ValueFormat.getFormat(
											ValueFormat.calcExtent(value), false);
									cell.value  = dc.format(value);
									cell.dimension  = powerDims[dimIdx][c];
									cell.valColor = cell.dimColor  = powerMarkingColors[i];
								}
							}
						}
						cellAltrIdx++;
					}
					ridx++;
				}
				if(pref.checkParamFlag(Profile.MP_SMCp, Profile.Parameter.FLG_SHOW)) {
					// Fills the three sequence columns in row 0; any overload bit marks them all.
					for(int c = 0; c < mBasicValueViews[ridx].getColCount(); c++) {
						Cell cell = mBasicValueViews[ridx].getCell(c, 0);
						boolean fill = false;
						if(result.params2[7] != 0) fill = true;
						if(fill) cellFillOverload(cell);
						else {
							int dimIdx = 0;
							float value = presult.MP_SMCp[c];
							if(Math.abs(value) >= 1000f) {
								value /= 1000f;
								dimIdx = 1;
							}
							DecimalFormat dc = ValueFormat.getFormat(
									ValueFormat.calcExtent(value), false);
							cell.value     = dc.format(value);
							cell.dimension = powerDims[dimIdx][0];
						}
					}
					ridx++;
				}
				rmsSet = new int[] {Profile.MP_KQP1, Profile.MP_KQPa};
				flagSet = pref.getParamsFlagSet(Profile.Parameter.FLG_SHOW, rmsSet);
				if(flagSet != 0) {
					// Same channel mask as update, so a row is visited only where update created
					// one.
					int[] pc = new int[]{15, 1, 1, 2, 0, 0};
					for(int c = 0; c < mBasicValueViews[ridx].getColCount(); c++) {
						for(int p = 0, cellAltrIdx = 0; p < rmsSet.length; p++) {
							if((flagSet & (1 << p)) != 0) { 
								for(int i = 0; i < 4; i++) {
									if((pc[wiringSchema] & (1 << i)) != 0) {
										Cell cell = mBasicValueViews[ridx].getCell(c, cellAltrIdx);
										// The sum row tests mask 0x77, which is bits 0 to 2 and 4
										// to 6; a phase row tests its own bit pair.
										if((i == 0 && (result.params2[7] & 0x77)  != 0)
										|| (i != 0 && (result.params2[7] & (9 << i)) != 0))
											cellFillOverload(cell);
										else {
											// Data is indexed [p * 2 + c], so in column 0 the
											// second coefficient (p = 1) reads row 2; i selects
											// the sum or a phase.
											float value = presult.MP_KQP1_KQPa[p*2 + c][i];
											DecimalFormat dc = ValueFormat.getFormat(
													ValueFormat.calcExtent(value), false);
											cell.value  = dc.format(value);
											cell.valColor = cell.dimColor  = powerMarkingColors[i];
										}
										cellAltrIdx++;
									}
								}
							}
						}
					}
					ridx++;
				}
				rmsSet = new int[] {Profile.MP_KSNu, Profile.MP_KSNi};
				flagSet = pref.getParamsFlagSet(Profile.Parameter.FLG_SHOW, rmsSet);
				if(flagSet != 0) {
					for(int c = 0, cellAltrIdx = 0; c < rmsSet.length; c++) {
						if(!pref.checkParamFlag(rmsSet[c], Profile.Parameter.FLG_SHOW)) continue;
						for(int i = 0; i < mBasicValueViews[ridx].getRowCount(); i++) {
							Cell cell = mBasicValueViews[ridx].getCell(cellAltrIdx, i);
							boolean fill = false;
							// Bit c * 3 + i places voltages at bits 0 to 2 and currents at bits 3
							// to 5; the current of channel B tests bit 4.
							if((result.params2[7] & (1 << (c * 3 + i))) != 0) fill = true;
							if(fill) cellFillOverload(cell);
							else {
								float value = presult.MP_KSNu_KSNi[c][i];
								cell.value  = formats[2].format(value);
								cell.dimension  = "%";
								cell.valColor = cell.dimColor = markingColors[i];
							}
						}
						cellAltrIdx++;
					}
					ridx++;
				}
				rmsSet = new int[] {Profile.MP_KFR, Profile.MP_CFRi, Profile.MP_CFRu};
				flagSet = pref.getParamsFlagSet(Profile.Parameter.FLG_SHOW, rmsSet);
				if(flagSet != 0) {
					for(int c = 0, cellAltrIdx = 0; c < rmsSet.length; c++) {
						if(!pref.checkParamFlag(rmsSet[c], Profile.Parameter.FLG_SHOW)) continue;
						for(int i = 0; i < mBasicValueViews[ridx].getRowCount(); i++) {
							Cell cell = mBasicValueViews[ridx].getCell(cellAltrIdx, i);
							boolean fill = false;
							if((result.params2[7] & (9 << i)) != 0) fill = true;
							if(fill) cellFillOverload(cell);
							else {
								float value = presult.MP_KFR_CFRi_CFRu[c][i];
								// Factors use a format chosen from the value's own magnitude, with
								// no unit.
								DecimalFormat dc = ValueFormat.getFormat(
										ValueFormat.calcExtent(value),true);
								cell.value  = dc.format(value);
							}
						}
						cellAltrIdx++;
					}
					ridx++;
				}
				
				if(pref.checkParamFlag(Profile.MP_DCU, Profile.Parameter.FLG_SHOW)) {
					int range = mStateController.getURangeIdx();
					Cell cell = mBasicValueViews[ridx].getCell(0, 0);
					boolean fill = false;
					// DC voltage is overloaded on bit 0; below 0.08 in absolute value at range 3,
					// the unit turns gray and the format index steps on.
					if((result.params2[7] & 1) != 0) fill = true;
					if(fill) cellFillOverload(cell);
					else {
						float v = presult.MP_DCU;
						boolean ind = false;
						if(range == 3) ind = Math.abs(v) < 0.08f;
						int wf = uRangeFormats[range + (ind ? 1 : 0)];
						cell.value  = formats[wf].format(v);
						cell.valColor = markingColors[0];
						cell.dimension = uDim;
						cell.dimColor  = ind ? Color.GRAY : markingColors[0];
					}
					ridx++;
				}
				if(mStateController.getIClamp() == StateController.CLAMP_OPT_DC) if(pref.checkParamFlag(Profile.MP_DCI, Profile.Parameter.FLG_SHOW)) {
					int range = mStateController.getIRangeIdx(0);
					int rc = mBasicValueViews[ridx].getRowCount();
					for(int i = 0; i < rc; i++) {
						Cell cell = mBasicValueViews[ridx].getCell(0, 0);
						float v = presult.MP_DCI;
						boolean fill = false;
						if((result.params2[7] & 8) != 0) fill = true;
						if(fill) cellFillOverload(cell);
						else {
							boolean ind = false;
							if(range == 1) ind = v < 0.04f;
							int ds = (range == 0 ? 
										0x301 : 0x202);
							// The format code is a base picked by current range plus digit_number.
							int wf = (ds + pref.digit_number);
							cell.value  = ValueFormat.getFormat(wf).format(v);
							cell.valColor = markingColors[i];
							cell.dimension = iDim;
							cell.dimColor  = ind ? Color.GRAY : markingColors[0];
						}
					}
					ridx++;
				}
				if(mStateController.getIClamp() == StateController.CLAMP_OPT_DC) if(pref.checkParamFlag(Profile.MP_DCR, Profile.Parameter.FLG_SHOW)) {
					Cell cell = mBasicValueViews[ridx].getCell(0, 0);
					boolean fill = false;
					// Mask 9 tests bits 0 and 3 together.
					if((result.params2[7] & 9) != 0) fill = true;
					if(fill) cellFillOverload(cell);
					else {
						float value = presult.MP_DCR;
						int dimIdx = 0;
						// As in the impedance block, resistance_range 2 forces kΩ.
						if((pref.resistance_range == 0 && Math.abs(value) >= 1000f)
						|| pref.resistance_range == 2) {
							value /= 1000f;
							dimIdx = 1;
						}
						DecimalFormat dc = ValueFormat.getFormat(
								ValueFormat.calcExtent(value), true);
						cell.value  = dc.format(value);
						cell.dimension  = rDims[dimIdx];
						cell.valColor = cell.dimColor  = markingColors[0];
					}
					ridx++;
				}
				if(mStateController.getIClamp() == StateController.CLAMP_OPT_DC) if(pref.checkParamFlag(Profile.MP_DCPW, Profile.Parameter.FLG_SHOW)) {
					Cell cell = mBasicValueViews[ridx].getCell(0, 0);
					boolean fill = false;
					if((result.params2[7] & 9) != 0) fill = true;
					if(fill) cellFillOverload(cell);
					else {
						float value = presult.MP_DCPW;
						int dimIdx = 0;
						if(Math.abs(value) >= 1000f) {
							value /= 1000f;
							dimIdx = 1;
						}
						DecimalFormat dc = ValueFormat.getFormat(
								ValueFormat.calcExtent(value), false);
						cell.value     = dc.format(value);
						cell.dimension = powerDims[dimIdx][0];
						cell.valColor = cell.dimColor  = powerMarkingColors[0];
					}
					ridx++;
				}
				if(mParamIsShow) {
					// Raw parameters are written unformatted, one per row, in params1 order.
					float[] values = result.params1;
					for(int i = 0; i < mBasicValueViews[ridx].getRowCount(); i++) {
						Cell cell = mBasicValueViews[ridx].getCell(0, i);
						cell.value  = String.valueOf(values[i]);
					}
					ridx++;
				}
				// After all cells are set, every row is invalidated on the UI thread in one posted
				// task.
				mRootView.post(new Runnable() {
					@Override
					public void run() {
						for(int i = 0; i < mBasicValueViews.length; i++) {
							mBasicValueViews[i].invalidate();
						}
					}
				});
			}
		}
	}
	
}
