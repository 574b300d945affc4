/*
 * Null-safe string checks; convertToInt trims first, so " 12 " gives 12, while null, "" or "1.5"
 * give defValue.
 */
package com.evdazo.f3.android.util.base;

public class StringUtil {

	public static boolean isNullOrEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static int convertToInt(String str, int defValue) {
		try {
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return defValue;
		}
	}
}
