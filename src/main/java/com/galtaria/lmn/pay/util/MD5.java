/*
 * Encodes the string as UTF-8 and hands the bytes to Util.getMD51.
 */
package com.galtaria.lmn.pay.util;

import java.nio.charset.StandardCharsets;

public class MD5 {

	/**
	 * Lower-case hex MD5 of the string's UTF-8 bytes.
	 */
	public static String getMD5Str(String str) {
		return Util.getMD51(str.getBytes(StandardCharsets.UTF_8));
	}
}
