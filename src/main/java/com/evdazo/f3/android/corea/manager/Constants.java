/*
 * Holds the chat server base and the device id; GetCsaUrl("getmessage", "a") yields the base
 * followed by "a/getmessage".
 */
package com.evdazo.f3.android.corea.manager;

public class Constants {

	private static final String CSA_ADDRESS = "https://csa.vendor.example/";// 客服服务器

	/** 设备标识, 应用启动时设置 */
	public static String imei;

	public static String GetCsaUrl(String action, String startNumber) {
		return CSA_ADDRESS + startNumber + "/" + action;
	}
}
