/*
 * Reassembles frames from a byte stream that arrives in arbitrary chunks; parser state persists
 * across calls, so a frame split between two reads completes on the later call. A frame is 0x7e, a
 * two-byte big-endian length, the payload, then a checksum byte. With escEnabled, 0x7d means the
 * next byte was XORed with 0x20. InStream2 returns the same list object each time, cleared first,
 * so callers must use the frames before calling again.
 */
package com.lanneTec;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class XBeeAPI {
	enum ParseState { 
		STATE_DELIM,
		STATE_LENGTH,
		STATE_FRAME,
		STATE_CHECKSUM,
	};
	
	
	public XBeeAPI() {
		parsed=new ArrayList<byte[]>();
	}


	public List<byte[]> InStream2(byte[] readBuf, int r) {

		parsed.clear();  //erase list with previous frames
		byte val;
		
		for (int i = 0; i < r; i++) {
			val = readBuf[i];

			if (escEnabled) {
				// Frame delimiter restarts parsing
				if (val == 0x7e) {
					esc=false;
					parseState = ParseState.STATE_DELIM;
				}
				// If we are in the middle of an escape
				else if (esc) {
					esc=false;
					if (val == 0x7d) {
						parseState = ParseState.STATE_DELIM;
						continue;
					}
					// Example: 0x7d followed by 0x5e yields 0x5e ^ 0x20 = 0x7e.
					val = (byte) (0x20 ^ val);
				} else if (val == 0x7d) {
					esc = true;
					continue;
				}
			}

			switch (parseState) {
			case STATE_DELIM:
				if (val == 0x7e) {
					((Buffer) pack).clear();  //ByteBuffer position = 0
					// Each payload byte is subtracted from 0xff; payload 0x10 0x20 expects
					// checksum 0xff - 0x30 = 0xcf.
					checksum = (byte) 0xff;
					pack.put(val);
					parseState = ParseState.STATE_LENGTH;
				}
				break;
			case STATE_LENGTH:
				pack.put(val);
				if (pack.position() >= 3) {
					length = pack.get(1);  // should be positive
					length &= 0xff;
					length <<= 8;
					length += (pack.get(2) & 0xff);
					// Bytes 0x00 0x05 give length 5; lengths outside 1..2048 restart the search
					// for a delimiter.
					if(length < 1 || length > 2048) {
						parseState = ParseState.STATE_DELIM;
					} else {
						parseState = ParseState.STATE_FRAME;
					}
				}
				break;
			case STATE_FRAME:
				pack.put(val);
				checksum -= val;
				// Position minus the three header bytes is the payload count stored so far.
				if (length <= (pack.position() - 3)) {   //3 because of delim,length_lsb,length_msb
					parseState = ParseState.STATE_CHECKSUM;
				}
				break;
			case STATE_CHECKSUM:
				pack.put(val);
				if (val == checksum) {
					// The copy holds delimiter, length bytes, payload and checksum, i.e. length +
					// 4 bytes.
					byte[] frame=new byte[pack.position()];
					((Buffer) pack).position(0);
					pack.get(frame);
					parsed.add(frame);  //frame has more len because of checksum at the end
				} else {
					parseState = ParseState.STATE_DELIM;	
				}
				parseState = ParseState.STATE_DELIM;
				break;
			default:
				break;
			}
		}
		return parsed;
	}

	/**
	 * Static, so the setting applies to every parser instance.
	 */
	public static boolean escEnabled = true;

	private ParseState parseState = ParseState.STATE_DELIM;
	private ByteBuffer pack=ByteBuffer.allocate(4096);
	private byte checksum=(byte)-1;
	private int length=0;
	private boolean esc=false;
	private List<byte[]> parsed;

}
