/*
 * When the process starts, hands EasyToast its context and stores the device's Android ID in
 * Constants.imei before any screen runs.
 */
package com.evdazo.f3.android.corea;

import android.app.Application;
import android.provider.Settings;

import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.util.EasyToast;

public class CoreApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		EasyToast.init(this);
		Constants.imei = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
