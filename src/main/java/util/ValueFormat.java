package util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/////////////////////////////////////////////////////////
// ValueFormat
//////////////////////////////////////////////////////////////
public class ValueFormat {	

	//////////////////////////////////////////////////////////////////////////////
	//array of DecimalFormat for views
	//////////////////////////////////////////////////////////////////////////////
	public static final DecimalFormat[] formats4 = {			    
		    /*-1*/getFormat(4), /*0*/getFormat(0x0103), /*1*/getFormat(0x0102), /*2*/getFormat(0x0101)		    	 
		    };
	/**
	 * Uses the same layout as formats4 with one more digit. Index 0 prints only fraction digits;
	 * getFormat(5) gives ".00000".
	 */
	public static final DecimalFormat[] formats5 = {			    
		    /*-1*/getFormat(5), /*0*/getFormat(0x0104), /*1*/getFormat(0x0103), /*2*/getFormat(0x0102)		    	 
		    };
	
	//////////////////////////////////////////////////////////////////////////////
	// CalcExtent 
	//////////////////////////////////////////////////////////////////////////////
	/***
	 * Calculate the extent (exponent) of the value
	 * @param value
	 * @return extent
	 */	 
	public static int calcExtent(float value) {
		// alias for value
		float v = value;
		// extent
		int extent = 0;
		// if value is not a number or infinity...
		if(Float.isInfinite(v) || Float.isNaN(v)) 
			return extent;
		// get positive number 
		v = Math.abs(value);
		// if ==0		
		if(v == 0) 
			return extent;
		// if value < 1
		else if(v < 1f) {
			// The result is floor(log10(|v|)): 0.05 gives -2 and 123 gives 2. Zero, NaN and
			// infinities give 0.
			while(v < 1f) { v *= 10f; extent -= 1;		}
		} else if(v >=10f) {
			while(v >=10f) { v /= 10f; extent += 1; } 
		}		
		return extent;
	}
	
	//////////////////////////////////////////////////////////////////////////////
	// RoundOff 
	//////////////////////////////////////////////////////////////////////////////
	/***
	 * round off float values after the decimal point
	 * @param x - value
	 * @param position - number of digits after the decimal point 
	 * @return rounded value
	 */
	static float roundOff(float x, int position) {
		double temp = Math.pow(10.0, position);    
		// Position 2 turns 1.2345 into 1.23, and position 0 rounds to a whole number.
		return (float) Math.round(x * temp) / (float) temp;
	}
	
	//////////////////////////////////////////////////////////////////////////////
	// adjustValue 
	//////////////////////////////////////////////////////////////////////////////
	/***
	 *  Автоматически подбираем колитчество десятичных знаков
	 *  После которых нужно поставить точку	 
	 *  
	 * @param value
	 * @param rule 
	 * @return fformat - формат значения( [знаков перед запятой][знаков после запятой])
	 */
	public static int adjustValue(float value, int rule) {
		
		
		// максимальное колличество разрядов отображаемого значения
		int max = rule >> 16 & 0xFF;		
		// Колличество разрядов в целой части
		int int_f = rule >> 8 & 0xFF; int_f = int_f > max ? max : int_f;
		// Колличество разрядов в дробной части
		int frac_f = rule & 0xFF; frac_f = frac_f > max ? max : frac_f; 
		
		// This value only chooses the format; the caller formats the original value with it.
		float select_value = value;
		if(Math.pow(10f, int_f) < select_value) {
			// Above 10^int_f the value is capped to the largest number fitting int_f integer
			// digits, e.g. 99999 for rule 0x50505.
			select_value = (float) (Math.pow(10f, int_f) - Math.pow(10f, (max - frac_f) * -1));
		}
		// определяем колличество целых разрядов
		int int_cnt = calcExtent(select_value)+1; 
		
		//	если определили меньэе нуля
		if(int_cnt < 0) {
			int_cnt = 0;
		}
		else if(int_cnt > int_f) {
			int_cnt = int_f;	
		} 		 		
	
		// определям количество дробных разрядов
		int frac_cnt = max - int_cnt; 
		
		// frac_cnt is never negative, because int_cnt was clamped to int_f, which is at most max.
		frac_cnt = frac_cnt > frac_f ? frac_f : frac_cnt;
	
	
		select_value = roundOff(select_value, frac_cnt);

		// Rounding can carry into a new integer digit. With rule 0x50505, 99.9996 rounded to 3
		// places is 100.0, so int_cnt becomes 3 and frac_cnt drops to 2; with no fraction digits
		// left none is taken away.
		int cc = calcExtent(select_value)+1;
		if(cc > int_cnt) {
			int_cnt++;
			if(max - int_cnt < frac_cnt && frac_cnt > 0) {
				frac_cnt--;	
			}
		}
		
			 if(max - frac_cnt > 0) {
				 // The integer width takes all remaining digits. getFormat marks all but the last
				 // as optional '#', so no leading zeros appear.
				 int_cnt = max - frac_cnt;
			}
		
		
	
		// собираем формат
		int fformat = (((int_cnt << 8) + frac_cnt) );
		// Example: 123.456 with rule 0x50505 returns 0x0302, which getFormat turns into "##0.00",
		// printing "123.46".
		return fformat;
	}	

	//////////////////////////////////////////////////////////////////////////////
	// getFormat 
	//////////////////////////////////////////////////////////////////////////////
	/***
	 * 
	 * @param format
	 * @return DecimalFormat
	 */
	
	
	public static DecimalFormat getFormat(int format) {	
		// Колличество разрядов в целой части
		int int_f = (format >> 8 & 0xFF);
		// Колличество разрядов в дробной части
		int frac_f = (format & 0xFF); 		
		
		StringBuilder fsb = new StringBuilder(1+int_f+frac_f);
		
		for(int i=int_f; i>0; i--) {
			// Only the rightmost integer digit is mandatory. With int_f 0 there is none, so 0.5
			// prints as ".5".
			fsb.append(i>1 ? '#' : '0');
		}
		if(frac_f >0) {
			fsb.append('.');
		}
		while(frac_f>0){
			fsb.append('0');
			frac_f--;
		}
		// Locale.US fixes '.' as the separator, so Float.parseFloat can read the output back.
		return new DecimalFormat(fsb.toString(), DecimalFormatSymbols.getInstance(Locale.US));
	}
	
	public static final DecimalFormat getFormat(int extent, boolean showLeadingZero) 
	{	
		extent = extent > -1 ? extent : showLeadingZero ? 0 : -1;
		// extent is clamped to -1..2, which keeps the index within 0..3.
		return formats4[ (extent > 2 ? 2 : extent) + 1];
	}
}
