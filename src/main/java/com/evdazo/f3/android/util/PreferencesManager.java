/*
 * Opens the app-private preferences file "f3_preferences" once per instance and keeps the handle.
 */
package com.evdazo.f3.android.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesManager {

	private final SharedPreferences mPreferences;

	public PreferencesManager(Context context) {
		mPreferences = context.getSharedPreferences("f3_preferences", Context.MODE_PRIVATE);
	}
}
