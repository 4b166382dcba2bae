/*
 * Checks generateTOTP256 against fixed six-digit codes for six Unix times.
 */
package com.lanbebex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TotpTest {

	/**
	 * The 32-byte HMAC key, written as 64 hex digits.
	 */
	private static final String KEY = "3132333435363738393031323334353637383930313233343536373839303132";

	// RFC 6238 Appendix B, SHA256, 30-second steps: the last six digits of each value.
	@Test
	public void matchesTheRfc6238Sha256Vectors() {
		long[] times = { 59L, 1111111109L, 1111111111L, 1234567890L, 2000000000L, 20000000000L };
		String[] codes = { "119246", "084774", "062674", "819424", "698825", "737706" };
		for (int i = 0; i < times.length; i++) {
			// Seconds become a 30-second step written as 16 hex digits, an eight-byte counter: 59
			// / 30 = 1 gives 0000000000000001.
			assertEquals(codes[i], totp.generateTOTP256(KEY, String.format("%016X", times[i] / 30), "6"));
		}
	}

}
