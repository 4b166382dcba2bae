/*
 * Parses hexadecimal text into a long, reading all 64 bits as unsigned.
 */
package com.lanbebex;

public class Hex2Decimal {

	// Reads a hexadecimal string of up to 16 digits, in either case. With all 16 digits
	// and the top bit set, the long comes back negative.
	public static long hex2decimal(String s) {
		return Long.parseUnsignedLong(s, 16);
	}

}
