/*
 * Computes a parameter signature; the key order of the input map does not change the result.
 */
package com.evdazo.f3.android.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

public class MD5Utils {

	/**
	 * 参数按键排序, 拼成 key=value&key=value 后取 MD5 (小写十六进制)
	 */
	public static String md5Signature(Map<String, String> params) throws NoSuchAlgorithmException {
		StringBuilder sb = new StringBuilder();
		// Copying into a TreeMap sorts by key, e.g. {b=2, a=1} becomes "a=1&b=2"; a null value is
		// written as "null".
		for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(e.getKey()).append('=').append(e.getValue());
		}
		byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) {
			// A negative byte prints as its unsigned value, so every byte gives two digits and the
			// result is always 32 characters.
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
