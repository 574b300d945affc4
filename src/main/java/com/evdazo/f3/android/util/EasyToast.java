/*
 * Shows short toasts; showShort(int) needs init to have run first.
 */
package com.evdazo.f3.android.util;

import android.content.Context;
import android.widget.Toast;

public class EasyToast {

	private static Context sContext;

	/** 应用启动时设置 */
	public static void init(Context context) {
		// Keeps the application context, so no activity stays referenced by this static field.
		sContext = context.getApplicationContext();
	}

	public static void showShort(int resId) {
		Toast.makeText(sContext, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showShort(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
