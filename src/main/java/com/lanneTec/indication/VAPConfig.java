/*
 * Holds the app version plus board, firmware and serial strings parsed from a tagged byte block.
 * The no-argument constructor sets all three parsed strings to the same placeholder text. The
 * parsing constructor leaves any field with no matching tag null.
 */
package com.lanneTec.indication;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class VAPConfig {
	final static DecimalFormat versFormat = new DecimalFormat( "0.00", DecimalFormatSymbols.getInstance(Locale.US) );
	boolean showMD5;
	
	String appVers = versFormat.format(1.03f);
	String fmwVers, pcbVers, serNumb;
	
	public VAPConfig() {
		fmwVers = pcbVers = serNumb = "неизвестно";
	}

	public VAPConfig(byte[] dat, int off, int len) {
		
		// Clamps the end so a len past the array stops at its end.
		int offEnd = Math.min(off + len, dat.length); 
		// Tagged fields: 0x01 board version, 0x02 zero-terminated serial number, 0x81 firmware version
		for(int i=off;i<offEnd;) {
			
			// Tag bytes that match no case are skipped one at a time.
			switch(dat[i++]) {
			case 0x01: 
				if (i + 2 > offEnd) {
					i = offEnd;
					break;
				}
				int tmp = dat[i++] & 0xFF;
				// Little-endian 16 bits with a signed high byte; bytes 0x67 0x00 give 103, printed
				// "H1.03".
				tmp |= dat[i++] << 8;
				pcbVers = "H"+versFormat.format(tmp/100.f);
				// Set only when a board version tag is present.
				showMD5 = true;
				break;
			case 0x02: 
				int j = i;
				while((i < offEnd) && (dat[i++]!=0)) ;
				try {
					serNumb = new String(dat, j, Math.max(i-1-j, 0), "ISO-8859-1");
				} catch (UnsupportedEncodingException e) {
				}
				break;
			case (byte)0x81:
				if (i + 2 > offEnd) {
					i = offEnd;
					break;
				}
				tmp = dat[i++] & 0xFF; 
				// Same little-endian read as the board version, prefixed "F".
				tmp += dat[i++] << 8;
				fmwVers = "F"+versFormat.format(tmp/100.f);
				break;
			}
		}		
	}
}
