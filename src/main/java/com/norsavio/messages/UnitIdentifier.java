/*
 * Parses a hex identifier into three longs and prints it back. After skipping leading '0's, digits
 * go to the high part while more than 16 remain, to the mid part while more than 8 remain, and the
 * last 8 go to the low part. For example, "1A2B3C4D5E6F7" gives mid 0x1A2B3 and low 0xC4D5E6F7.
 */
package com.norsavio.messages;

public class UnitIdentifier {
	private long unitIdHigh;
	private long unitIdMid;
	private long unitIdLow;
	private static byte [] hexdigits = { 
		0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,
	};
	
	public UnitIdentifier(long idHigh, long idMid, long idLow) {
		unitIdHigh = 0;
		unitIdMid = 0;
		unitIdLow = 0;
		
		unitIdHigh = idHigh;
		unitIdMid = idMid;
		unitIdLow = idLow;
		
	}
	
	public UnitIdentifier(String unitIdentifier) {
		int len = 0;
		unitIdHigh = 0;
		unitIdMid = 0;
		unitIdLow = 0;
		int index = 0;
		byte [] bytes;
		byte digit;
		boolean gotHigh = false;
		boolean gotMid = false;
		boolean gotLow = false;
		
		
		// An empty or all-'0' string leaves every part 0. Any byte that is not a hex digit also
		// resets all three parts to 0 and stops parsing.
		if (unitIdentifier.length() > 0) {
			bytes = unitIdentifier.getBytes();
			len = bytes.length;
			
			/* Remove leading zeros */
			while ((index < len)  &&  (bytes[ index] == '0')) {
				index++;
			}
			
			len -= index;
			
			while (len > 0) {
				
				if (isHexDigit(bytes[ index])) {
					digit = getHexDigit(bytes[ index]);
				} else {
					unitIdHigh = 0;
					unitIdMid = 0;
					unitIdLow = 0;
					break;
				}
				
				if (len > 16) {
					/* Parsing digits from the most significant part of the ID */
					if (gotHigh) {
						unitIdHigh <<= 4;
					} else {
						gotHigh = true;
					}
					unitIdHigh |= digit & 0xF;
				} else if (len > 8) {
					if (gotMid) {
						unitIdMid <<= 4;
					} else {
						gotMid = true;
					}
					unitIdMid |= digit & 0xF;
				} else {
					if (gotLow) {
						unitIdLow <<= 4;
					} else {
						gotLow = true;
					}
					unitIdLow |= digit & 0xF;
				}
				index++;
				len--;
			}
			
		}
		
	}
	
	/**
	 * @return the unitIdHigh
	 */
	public long getUnitIdHigh() {
		return unitIdHigh;
	}

	/**
	 * @return the unitIdMid
	 */
	public long getUnitIdMid() {
		return unitIdMid;
	}

	/**
	 * @return the unitIdLow
	 */
	public long getUnitIdLow() {
		return unitIdLow;
	}

	/**
	 * Accepts only ASCII '0'-'9' (48-57) and uppercase 'A'-'F' (65-70), so lowercase hex letters
	 * reset the identifier.
	 */
	private boolean isHexDigit(byte ch) {
		return ((ch > 47) && (ch < 58)) || ((ch > 64) && (ch < 71));
	}
	
	/**
	 * Maps '0'-'9' through ch-48 and 'A'-'F' through ch-55 to 0-15. The caller must check
	 * isHexDigit first, because any other byte indexes outside the 16-entry table.
	 */
	private byte getHexDigit(byte ch) {
		byte hexDigit;
		
		if ((ch > 47) && (ch < 58)) {
			hexDigit = hexdigits[ch - 48];
		} else {
			hexDigit = hexdigits[ch + 10 - 65];
		}
		
		return hexDigit;
	}
	
	/**
	 * Each part is printed in uppercase hex, mid and low padded to 8 digits, so the string parses
	 * back to the same identifier.
	 */
	public String getUnitIdentifier() {
		return String.format("%1$X", unitIdHigh) + String.format("%1$08X", unitIdMid) + String.format("%1$08X", unitIdLow);
	}
	
	/**
	 * This overloads rather than overrides Object.equals, so equals(Object) and hash-based
	 * collections still compare by reference; a null argument throws NullPointerException.
	 */
	public boolean equals(UnitIdentifier id) {
		return (unitIdLow == id.unitIdLow) && (unitIdMid == id.unitIdMid) && (unitIdHigh == id.unitIdHigh);
	}

}
