package com.android.third;

import android.util.Base64;

import java.net.URLEncoder;
import java.security.MessageDigest;

/**
 * Encodings for request parameters and signs. A null argument is treated as "".
 */
public class SysUtils {

	private SysUtils() {
	}

	/**
	 * Standard Base64 of the UTF-8 bytes, on one line with padding.
	 */
	public static String getBase64Encode(String str) {
		if (str == null)
			str = "";
		try {
			// NO_WRAP keeps the result on one line with no trailing newline; "abc" becomes "YWJj".
			return Base64.encodeToString(str.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Lowercase hex MD5 of the UTF-8 bytes (32 characters).
	 */
	public static String getMD5(String str) {
		if (str == null)
			str = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// High nibble first, each as one lowercase digit, so byte 0x0A gives "0a" and
				// every byte takes two characters.
				sb.append(Character.forDigit((b >> 4) & 0xF, 16));
				sb.append(Character.forDigit(b & 0xF, 16));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * application/x-www-form-urlencoded in UTF-8 (a space becomes "+").
	 */
	public static String getURLEncode(String str) {
		// A null argument returns "" as it stands; no encoding takes place.
		if (str == null)
			return "";
		try {
			return URLEncoder.encode(str, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
