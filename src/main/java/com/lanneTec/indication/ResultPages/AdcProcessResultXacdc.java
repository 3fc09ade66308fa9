package com.lanneTec.indication.ResultPages;

/**
 * Result laid out as matrices for display and averaging. The averager indexes by the shapes set in
 * the constructor.
 */
public class AdcProcessResultXacdc {
	/** МП_F частота входного сигнала */
	float			MP_F;
	/** МП_U1_I1 действующие напряжения и токи первых гармоник */
	float[][]	MP_U1_I1;
	/** МП_Ua_Ia действующие напряжения и токи */
	float[][]	MP_Ua_Ia;
	/** МП_PHui_PHxau_PHxai сдвиги фаз между напряжениями и токами */
	float[][] 	MP_PHui_PHxau_PHxai;
	/** МП_SMCu_SMCi_SMCph действующие напряжения, токи и их фазы в составляющих U1, U2, U0 */
	float[][]	MP_SMCu_SMCi_SMCph;
	/** МП_KAS2_KAS0 отношение обратной к прямой составл. напряжения U2/U1, U0/U1 */
	float[][]	MP_KAS2_KAS0;
	/** МП_Rz_Rr_Rx сопротивления Z, R, X */
	float[][]	MP_Rz_Rr_Rx;
	/** МП_Pp_Pq_Ps, МП_Ppa_Pqa_Psa активная, реактивная и полная мощность 3*4 */
	float[][]	MP_Pp_Pq_Ps, MP_Ppa_Pqa_Psa;
	/** МП_SMCp мощности симметричных составляющих */
	float[]		MP_SMCp;
	/** МП_KQP1_KQPa коэффициенты перетока */
	float[][]	MP_KQP1_KQPa;
	/** МП_KSNu_KSNi коэффициенты искажения синусоидальности напряжения и тока */
	float[][]	MP_KSNu_KSNi;
	/** МП_KFR_CFRi_CFRu коэффициент формы и амплитуды напряжения и тока*/
	float[][]	MP_KFR_CFRi_CFRu;
	/** Напряжение, ток, сопротивление и мощность постоянного тока */
	float MP_DCU, MP_DCI, MP_DCR, MP_DCPW;

	/**
	 * Zero-filled arrays in the shapes the averager relies on. parse replaces most of them.
	 */
	public AdcProcessResultXacdc() {
		super();
		MP_U1_I1 = new float[2][3];
		MP_Ua_Ia = new float[2][3];
		MP_PHui_PHxau_PHxai = new float[3][3];
		MP_SMCu_SMCi_SMCph = new float[3][3];
		MP_KAS2_KAS0 = new float[2][2];
		MP_Rz_Rr_Rx = new float[3][3];
		MP_Pp_Pq_Ps = new float[3][4];
		MP_Ppa_Pqa_Psa = new float[3][4];
		MP_SMCp = new float[3];
		MP_KQP1_KQPa = new float[4][4];
		MP_KSNu_KSNi = new float[2][3];
		MP_KFR_CFRi_CFRu = new float[3][3];
	}
	
	/**
	 * Builds the matrix form from pr. Rows are the same array objects as in pr, not copies, so
	 * writing to one changes the other. phRefCh 0 measures phases from the first voltage, and any
	 * other value from the first current.
	 */
	public static AdcProcessResultXacdc parse(AdcProcessResult pr, int phRefCh) {
		AdcProcessResultXacdc prXac = new AdcProcessResultXacdc();
				
		prXac.MP_F = pr.frequency;
		prXac.MP_U1_I1 = new float[][]{
				pr.uRMS1, 
				pr.iRMS1};
		prXac.MP_Ua_Ia = new float[][]{
				pr.uRMSa, 
				pr.iRMSa};
		
		prXac.MP_PHui_PHxau_PHxai = normalizePhase(pr.phUU, pr.phUI, phRefCh, 0);
				
		// Rows take source indices 1, 2, 0.
		prXac.MP_SMCu_SMCi_SMCph = new float[][]{
				{pr.uSumetricC[1], pr.iSumetricC[1], normalizePhase(pr.phSumetricC[1],0)}, 
				{pr.uSumetricC[2], pr.iSumetricC[2], normalizePhase(pr.phSumetricC[2],0)}, 
				{pr.uSumetricC[0], pr.iSumetricC[0], normalizePhase(pr.phSumetricC[0],0)} };
		prXac.MP_KAS2_KAS0 = new float[][]{
				{pr.uAsymCoef2, pr.iAsymCoef2}, 
				{pr.uAsymCoef0, pr.iAsymCoef0}};
		
		prXac.MP_Rz_Rr_Rx = new float[][] {
				pr.resistReal,
				pr.resistImag,
				pr.resistMod};
		
		prXac.MP_Pp_Pq_Ps = new float[][]{
				pr.powerP1, 
				pr.powerQ1, 
				pr.powerS1};
		
		prXac.MP_Ppa_Pqa_Psa = new float[][]{	
				pr.powerPa, 
				pr.powerQa, 
				pr.powerSa};
		
		prXac.MP_SMCp = new float[] {
				pr.pSumetricC[1],
				pr.pSumetricC[2],
				pr.pSumetricC[0]
		};
		prXac.MP_KQP1_KQPa = new float[][]{
				pr.coefKp1, 
				pr.coefKqp1, 
				pr.coefKpA, 
				pr.coefKqpA
		};
		
		prXac.MP_KSNu_KSNi = new float[][]{
			pr.ukSineDist,
			pr.ikSineDist
		};
		
		prXac.MP_KFR_CFRi_CFRu = new float[][]{
			pr.iKFactor,		
			pr.iCrestFactor,
			pr.uCrestFactor
		};
					
		prXac.MP_DCU = pr.uRMS1[0];
		prXac.MP_DCI = pr.iRMS1[0]; 	
		// Float division: zero current gives Infinity or NaN, not an exception.
		prXac.MP_DCR = pr.uRMS1[0]/pr.iRMS1[0];
		prXac.MP_DCPW = pr.uRMS1[0]*pr.iRMS1[0];
		
		return prXac;  		
	}
	
	/**
	 * Rewraps every phase cell. Range 0 folds into -180..180, range 1 moves negatives into 0..360,
	 * and any other value leaves cells unchanged.
	 */
	public void toPhRange(int range) {
		for (int i=0, j; i<3; i++) {
			for (j=0;j<3;j++) {
				MP_PHui_PHxau_PHxai[i][j] = normalizePhase(MP_PHui_PHxau_PHxai[i][j], range);
			}	
			MP_SMCu_SMCi_SMCph[i][2] = normalizePhase(MP_SMCu_SMCi_SMCph[i][2],range);
		}		
	}
	
	/**
	 * Wraps by one 360 step only. With range 0, 200 becomes -160; with range 1, -30 becomes 330.
	 * Values beyond ±540 stay out of range.
	 */
	private static float normalizePhase(float value, int range) {
		if (range == 0) {
			if (value < -180)
				value += 360;
			else if (value > 180)
				value -= 360;
		} else if (range == 1) {
			if (value < 0)
				value += 360;
		}
		return value;
	}
	
	/**
	 * Row 0 is a copy of ui. For refch 0, row 2 accumulates uu and row 1 adds ui to it. Otherwise
	 * every term is shifted by -ui[0] and the two rows swap roles. Example for refch 0 with uu
	 * {120, 120, ...} and ui {10, 20, 30}: row 2 is {0, 120, -120} and row 1 is {10, 140, -90}.
	 */
	private static float[][] normalizePhase(float[] uu, float[] ui, int refch, int range) {
		float[][] phaseToRefPhase = new float[3][];
		
		phaseToRefPhase[0] = ui.clone();
		if(refch == 0) { 			
			phaseToRefPhase[1] = 
					new float[]{
					+ ui[0], 
					+ uu[0] + ui[1], 
					+ uu[0] + uu[1] + ui[2]};
			phaseToRefPhase[2] = 
					new float[]{
					+ 0, 
					+ uu[0], 
					+ uu[0] + uu[1]};
		} else {
			phaseToRefPhase[1] = 
					new float[]{
					-ui[0], 
					-ui[0] + uu[0], 
					-ui[0] + uu[0] + uu[1]};
			phaseToRefPhase[2] = 
					new float[]{
					+ 0, 
					-ui[0] + uu[0] + ui[1], 
					-ui[0] + uu[0] + uu[1] + ui[2]};
		}
		
		for(int i=0, j ; i<3; i++) {
			for (j =0 ; j<3; j++) {
				phaseToRefPhase[i][j] = normalizePhase(phaseToRefPhase[i][j], 0);
						
			}
		}
		
		return phaseToRefPhase;
				
	}
}
