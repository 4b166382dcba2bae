/*
 * Checks hex2decimal's case handling and its unsigned wrap to a negative long.
 */
package com.lanbebex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Hex2DecimalTest {

	@Test
	public void readsHexInEitherCase() {
		assertEquals(6699L, Hex2Decimal.hex2decimal("1a2b"));
		assertEquals(6699L, Hex2Decimal.hex2decimal("1A2B"));
	}

	@Test
	public void sixteenDigitsWithTheTopBitSetComeBackNegative() {
		// 0x9774d56d682e549c exceeds Long.MAX_VALUE, so the result is that value minus 2^64.
		assertEquals(-7533161610807978852L, Hex2Decimal.hex2decimal("9774d56d682e549c"));
	}

}
