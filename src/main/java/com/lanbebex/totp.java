/*
 * Converts a hex key and a hex step counter to bytes and hashes the counter with HMAC-SHA256 under
 * the key. It then cuts four hash bytes, chosen by the hash's last byte, down to a zero-padded
 * decimal code.
 */
package com.lanbebex;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

// TOTP of RFC 6238 with HMAC-SHA256.
public class totp {

	// key and time are hexadecimal strings; time is the step count in 16 hex digits.
	public static String generateTOTP256(String key, String time, String returnDigits) {
		int codeDigits = Integer.parseInt(returnDigits);
		byte[] hash;
		try {
			Mac hmac = Mac.getInstance("HmacSHA256");
			hmac.init(new SecretKeySpec(hexToBytes(key), "RAW"));
			hash = hmac.doFinal(hexToBytes(time));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}

		// Dynamic truncation, RFC 4226 section 5.3.
		int offset = hash[hash.length - 1] & 0xf;
		// offset is at most 15 and the hash has 32 bytes, so offset + 3 stays in range; masking
		// with 0x7f keeps the value non-negative.
		int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
				| ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);

		String result = Long.toString(binary % (long) Math.pow(10, codeDigits));
		// Restores the leading zeros that the modulo drops: for six digits, 4774 becomes 004774.
		while (result.length() < codeDigits) {
			result = "0" + result;
		}
		return result;
	}

	// A leading 0x10 byte keeps the key's own leading zero bytes; it is cut off again.
	private static byte[] hexToBytes(String hex) {
		// An odd digit count still works: "10abc" yields bytes 01 0a bc, so "abc" is read as
		// "0abc".
		byte[] bytes = new BigInteger("10" + hex, 16).toByteArray();
		return Arrays.copyOfRange(bytes, 1, bytes.length);
	}

}
