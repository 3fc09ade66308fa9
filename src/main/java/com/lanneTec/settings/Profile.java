/*
 * Holds one measurement profile: wiring schema, channel and range choices, ring limits, and a
 * Parameter entry for each of the 35 measured quantities. Parameter indices (MP_*) address mParams
 * and FormatRules, and isParamValidFor uses them as ranges to decide which parameters a wiring
 * schema supports. checkParamFlag and getParamsFlagSet combine that check with each parameter's
 * own flags. toVAPProfile packs the schema and the fields for that schema into a byte array.
 */
package com.lanneTec.settings;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

import util.ReadIsUtil;

public class Profile implements Serializable {

	/**
	 * Per-parameter settings: a bit field of FLG_* flags plus a control range whose min and max
	 * both start at 0.
	 */
	public class Parameter implements Serializable {
		public static final int FLG_SHOW = 0;
		public static final int FLG_CTL_MIN = 1;
		public static final int FLG_CTL_MAX = 2;
		public static final int FLG_TDIAG = 3;
		
		/**
		 * Clears bit idx first, then sets it when value is true. For example, setFlag(FLG_CTL_MAX,
		 * true) on 0 gives 0b100. mFlags is a short, so it has room for 16 flag bits.
		 */
		public void setFlag(int idx, boolean value) {
			mFlags &= ~(1 << idx);
			mFlags |= (value ? 1 : 0) << idx;
		}
		
		public boolean checkFlag(int idx) {
			return (mFlags & (1 << idx)) != 0;
		}
		
		/**
		 * Keeps min <= max by rejecting a value that would cross the other bound. From 0/0,
		 * raising min to 5 throws until max is set to 5 or more first.
		 */
		public void setCtlValue(float value, boolean isMax) {
			if (isMax) {
				if (value < mCtlMinValue)
					throw new IllegalArgumentException();
				mCtlMaxValue = value;
			} else {
				if (value > mCtlMaxValue)
					throw new IllegalArgumentException();
				mCtlMinValue = value;
			}
		}
		
		public float getCtlValue(boolean isMax) {
			return isMax ? mCtlMaxValue : mCtlMinValue;
		}
		
		/**
		 * Copies the flags and range into a new Parameter that belongs to the same enclosing
		 * Profile.
		 */
		@Override
		public Parameter clone() {
			Parameter c = new Parameter();
			c.mFlags = mFlags;
			c.mCtlMinValue = mCtlMinValue;
			c.mCtlMaxValue = mCtlMaxValue;
			return c;
		}
		
		short mFlags;
		float mCtlMinValue;
		float mCtlMaxValue;
		
		private static final long serialVersionUID = 3713403636147279602L;
	}

	/**
	 * True only for the two three-wire schemas, 1 and 2.
	 */
	public static boolean is3WiringSchema(int wiring_Schema) {
		return wiring_Schema == VAP_WS_3P_3W_TRIANGLE || wiring_Schema == VAP_WS_3P_3W_ARON;
	}
	
	/**
	 * Each schema allows fixed index ranges. Star allows 0 to 30. Triangle and Aron allow 0 to 13
	 * and 23 to 30. Single phase allows 0 to 4, 8, 14 to 22, 24 to 25 and 28 to 30. DC allows 31
	 * to 34. Ring and unknown schemas allow none. For example, MP_Rz (14) is valid for single
	 * phase but not for triangle.
	 */
	public static boolean isParamValidFor(int paramIdx, int wiring_Schema) {
		boolean result = false;
		switch(wiring_Schema) {
		case VAP_WS_3P_4W_STAR: if(paramIdx>=MP_F && paramIdx<=MP_CFRu) { result = true; } break;
		case VAP_WS_3P_3W_TRIANGLE:
		case VAP_WS_3P_3W_ARON: if((paramIdx>=MP_F && paramIdx<=MP_KAS0) || (paramIdx>=MP_SMCp && paramIdx<=MP_CFRu)) { result = true; } break;
		case VAP_WS_1P_2W: if((paramIdx>=MP_F  && paramIdx<=MP_Ia ) || (paramIdx==MP_DGM  ) 
				|| (paramIdx>=MP_Rz && paramIdx<=MP_Psa) || (paramIdx>=MP_KQP1 && paramIdx<=MP_KQPa) 
				|| (paramIdx>=MP_KFR && paramIdx<=MP_CFRu)) { result = true; } break;
		case VAP_WS_DC: if(paramIdx>=MP_DCU && paramIdx<=MP_DCPW) { result = true; } break;
		}
		return result;
	}
	
	/**
	 * Creates all 35 entries and turns on FLG_SHOW only for indices 0 to 8 (MP_F through MP_DGM).
	 */
	public Profile() {
		for(int idx=0; idx<mParams.length; ++idx) {
			mParams[idx] = new Parameter();
			if(idx>=Profile.MP_F && idx<=Profile.MP_DGM) mParams[idx].setFlag(Parameter.FLG_SHOW, true);
		}
	}
	
	/**
	 * Returns null for an index past the end. A negative index still throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public Parameter getParam(int paramIdx) {
		return paramIdx < mParams.length ? mParams[paramIdx] : null;
	}
	
	public int getParamCount() {
		return mParams.length;
	}
	
	/**
	 * A set flag still reads false when the parameter is not valid for the current wiring_schema.
	 */
	public boolean checkParamFlag(int paramIdx, int flagIdx) {
		if (paramIdx >= mParams.length)
			throw new IllegalArgumentException();		
		return isParamValidFor(paramIdx, wiring_schema) && mParams[paramIdx].checkFlag(flagIdx); 
	}
	
	/**
	 * Bit i of the result holds the flag of paramIdxSet[i]. For example, {MP_F, MP_Rz} with
	 * FLG_SHOW under triangle gives 1: MP_F is shown by default, and MP_Rz is invalid for that
	 * schema. With more than 32 entries the shift wraps and bits overlap.
	 */
	public int getParamsFlagSet(int flagIdx, int[] paramIdxSet) {
		if (paramIdxSet == null)
			throw new NullPointerException();
		int flagSet = 0;
		for (int idx = 0; idx<paramIdxSet.length; ++idx) {
			if (paramIdxSet[idx] >= mParams.length)
				throw new IllegalArgumentException();
			flagSet |= (checkParamFlag(paramIdxSet[idx], flagIdx) ? 1 : 0) << idx;
		}
		return flagSet;
	}
	
	/**
	 * The layout starts with the schema byte. Schemas 0 to 4 then add synch_channel, the float
	 * 0.06 and pover_calc. Ring adds ring_007_r_limit and the two 200 limits. Any other schema
	 * writes the schema byte alone.
	 */
	public byte[] toVAPProfile() {
	    ByteArrayOutputStream     arrayStream =  new ByteArrayOutputStream();
	    DataOutputStream          outStream = new DataOutputStream(arrayStream);
	    try {
	    	outStream.writeByte(wiring_schema);
	    	if (wiring_schema >= VAP_WS_3P_4W_STAR && wiring_schema <= VAP_WS_DC) {
	    		outStream.writeByte(synch_channel);
	    		ReadIsUtil.WriteFloat(outStream, 0.06F);
	    		outStream.writeByte(pover_calc);
	    	} else if (wiring_schema == VAP_WS_RING) {
	    		// DataOutputStream writes big-endian, so reversing first puts the low byte first.
	    		// The default 10 becomes bytes 0x0A 0x00.
	    		outStream.writeShort(Short.reverseBytes(ring_007_r_limit));
	    		outStream.writeByte(ring_200_r_pos_limit);
	    		outStream.writeByte(ring_200_r_neg_limit);
	    	}
			outStream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	    return arrayStream.toByteArray();		
	}

	
	public String   name = "Пользовательская";
	/**
	 * Values match the VAP_WS_* constants, including 5 for ring, and ProfileFragment uses them
	 * directly as spinner positions.
	 */
	public byte     wiring_schema = 0; // 0 - три фазы четыре провода (три фазных)
									   // 1 - треугольник
		                               // 2 - треугольник Арона
	                                   // 3 - однофазная
										// 4 - постоянка
	public byte     synch_channel = 0;
	/**
	 * Position in the power-calculation spinner in ProfileFragment.
	 */
	public byte     pover_calc = 1;
	/**
	 * ProfileFragment shows this as the count times 0.32.
	 */
	public int      averaging_time;  // квантованное время осреднения
	public byte     digit_number;
	public byte     reference_channel = 0;
	public byte     resistance_range;
	public byte     phase_range = 0;
		
	public short    ring_007_r_limit = 10; // 0 - 600, граница определения приближения к магн потоку для датчика 0.071
	/**
	 * Stored in a signed byte, so 200 is held as -56. Readers mask it with 0xFF to get back 0 to
	 * 200.
	 */
	public byte     ring_200_r_pos_limit = 100; // 0 - 200, положительная граница опр нейтрали для датчика 200 мВ
												// = 10 * p;
	public byte     ring_200_r_neg_limit = 100; // 0 - 200, отрицательная граница опр нейтрали для датчика 200 мВ
												// = 10 * p;
	public short    ring_200_start_tout;

	/**
	 * Order matters: isParamValidFor, the FLG_SHOW default and ParametersFragment all test
	 * contiguous index ranges.
	 */
	public static final byte MP_F    = 0;
	public static final byte MP_U1   = 1;
	public static final byte MP_Ua   = 2;
	public static final byte MP_I1   = 3;
	public static final byte MP_Ia   = 4;
	public static final byte MP_PHui = 5;
	public static final byte MP_PHuai = 6;
	public static final byte MP_PHuau = 7;
	public static final byte MP_DGM   = 8;
	public static final byte MP_SMCu  = 9;
	public static final byte MP_SMCi  = 10;
	public static final byte MP_SMCph = 11;
	public static final byte MP_KAS2 = 12;
	public static final byte MP_KAS0 = 13;
	public static final byte MP_Rz   = 14;
	public static final byte MP_Rr   = 15;
	public static final byte MP_Rx   = 16;
	public static final byte MP_Pp   = 17;
	public static final byte MP_Pq   = 18;
	public static final byte MP_Ps   = 19;
	public static final byte MP_Ppa  = 20;
	public static final byte MP_Pqa  = 21;
	public static final byte MP_Psa  = 22;
	public static final byte MP_SMCp = 23;
	public static final byte MP_KQP1 = 24;
	public static final byte MP_KQPa = 25;
	public static final byte MP_KSNu = 26;
	public static final byte MP_KSNi = 27;
	public static final byte MP_KFR  = 28;
	public static final byte MP_CFRi = 29;
	public static final byte MP_CFRu = 30;
	public static final byte MP_DCU  = 31;
	public static final byte MP_DCI  = 32;
	public static final byte MP_DCR  = 33;
	public static final byte MP_DCPW = 34;
	
	//проверяемые флаги
	public static final int OVERLOAD_UAupRng    = 0x00000001;
	public static final int OVERLOAD_UBupRng    = 0x00000002;
	public static final int OVERLOAD_UCupRng    = 0x00000004;
	public static final int OVERLOAD_IAupRng    = 0x00000008;
	public static final int OVERLOAD_IBupRng    = 0x00000010;
	public static final int OVERLOAD_ICupRng    = 0x00000020;
	public static final int OVERLOAD_UAdownRng  = 0x00000040;
	public static final int OVERLOAD_UBdownRng  = 0x00000080;
	public static final int OVERLOAD_UCdownRng  = 0x00000100;
	public static final int OVERLOAD_IAdownRng  = 0x00000200;
	public static final int OVERLOAD_IBdownRng  = 0x00000400;
	public static final int OVERLOAD_ICdownRng  = 0x00000800;
	public static final int OVERLOAD_UAtopOvr   = 0x00001000;
	public static final int OVERLOAD_UBtopOvr   = 0x00002000;
	public static final int OVERLOAD_UCtopOvr   = 0x00004000;
	public static final int OVERLOAD_IAtopOvr   = 0x00008000;
	public static final int OVERLOAD_IBtopOvr   = 0x00010000;
	public static final int OVERLOAD_ICtopOvr   = 0x00020000;
	public static final int OVERLOAD_UAbuttomOvr= 0x00040000;
	public static final int OVERLOAD_UBbuttomOvr= 0x00080000;
	public static final int OVERLOAD_UCbuttomOvr= 0x00100000;
	public static final int OVERLOAD_IAbuttomOvr= 0x00200000;
	public static final int OVERLOAD_IBbuttomOvr= 0x00400000;
	public static final int OVERLOAD_ICbuttomOvr= 0x00800000;
	
	
	/**
	 * Written as the first byte by toVAPProfile and used as the index into ProfileFragment's
	 * per-schema masks.
	 */
	public static final int VAP_WS_3P_4W_STAR = 0;
	public static final int VAP_WS_3P_3W_TRIANGLE = 1;
	public static final int VAP_WS_3P_3W_ARON = 2;
	public static final int VAP_WS_1P_2W = 3;
	public static final int VAP_WS_DC = 4;
	public static final int VAP_WS_RING = 5;
	
	/**
	 * One entry per MP_* index, 0 through MP_DCPW (34).
	 */
	Parameter[] mParams = new Parameter[35];
	
	private static final long serialVersionUID = 6078619228677729979L;
	
	//Для каждого параметра задает формат отображения (поля упакованы по байтам)
	public static final int FormatRules[] = new int [35];
	static {
		// Each entry packs four byte-wide fields, highest first. For example, MP_Rz packs to
		// 0x01040303. MP_DGM (8) is never assigned, so its entry stays 0.
		FormatRules[MP_F   ] = (4 << 16) | (2 << 8) | (2);
		FormatRules[MP_U1  ] = (5 << 16) | (3 << 8) | (5);
		FormatRules[MP_Ua  ] = (5 << 16) | (3 << 8) | (5);
		FormatRules[MP_I1  ] = (5 << 16) | (4 << 8) | (5);
		FormatRules[MP_Ia  ] = (5 << 16) | (4 << 8) | (5);
		FormatRules[MP_PHui] = (5 << 16) | (3 << 8) | (2);
		FormatRules[MP_PHuai]= (5 << 16) | (3 << 8) | (2);
		FormatRules[MP_PHuau]= (5 << 16) | (3 << 8) | (2);
		FormatRules[MP_SMCu] = (5 << 16) | (3 << 8) | (5);
		FormatRules[MP_SMCi] = (5 << 16) | (4 << 8) | (5);
		FormatRules[MP_SMCph]= (5 << 16) | (3 << 8) | (2);
		FormatRules[MP_KAS2]  = (4 << 16) | (2 << 8) | (2);
		FormatRules[MP_KAS0]  = (4 << 16) | (2 << 8) | (2);
		FormatRules[MP_Rz]	 = (1 << 24) | (4 << 16) | (3 << 8) | (3);
		FormatRules[MP_Rr]	 = (1 << 24) | (4 << 16) | (3 << 8) | (3);
		FormatRules[MP_Rx]	 = (1 << 24) | (4 << 16) | (3 << 8) | (3);
		FormatRules[MP_Pp]	 = (1 << 24) | (4 << 16) | (3 << 8) | (4);
		FormatRules[MP_Pq]	 = (1 << 24) | (4 << 16) | (3 << 8) | (4);
		FormatRules[MP_Ps]	 = (1 << 24) | (4 << 16) | (3 << 8) | (4);
		FormatRules[MP_Ppa]  = (1 << 24) | (4 << 16) | (3 << 8) | (4);
		FormatRules[MP_Pqa]  = (1 << 24) | (4 << 16) | (3 << 8) | (4);
		FormatRules[MP_Psa]  = (1 << 24) | (4 << 16) | (3 << 8) | (4);
		FormatRules[MP_SMCp] = (1 << 24) | (4 << 16) | (3 << 8) | (4);
		FormatRules[MP_KQP1] = (1 << 24) | (4 << 16) | (1 << 8) | (3);
		FormatRules[MP_KQPa] = (1 << 24) | (4 << 16) | (1 << 8) | (3);
		FormatRules[MP_KSNu] = (1 << 24) | (4 << 16) | (2 << 8) | (2);
		FormatRules[MP_KSNi] = (1 << 24) | (4 << 16) | (2 << 8) | (2);
		FormatRules[MP_KFR]  = (3 << 16) | (3 << 8) | (0);
		FormatRules[MP_CFRi] = (3 << 16) | (3 << 8) | (0);
		FormatRules[MP_CFRu] = (3 << 16) | (3 << 8) | (0);
		//Для DC
		FormatRules[MP_DCU]  = (5 << 16) | (3 << 8) | (5);
		FormatRules[MP_DCI]  = (5 << 16) | (3 << 8) | (5);
		FormatRules[MP_DCR]  = (1 << 24) | (4 << 16) | (3 << 8) | (3);
		FormatRules[MP_DCPW] = (1 << 24) | (4 << 16) | (3 << 8) | (4);
	}
	
}
