/*
 * Opens a URL through a titled system chooser.
 */
package com.evdazo.f3.android.corea.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class Engine {

	/**
	 * 以给定标题打开网页
	 */
	public static void viewUrl(Context ctx, String url, String title) {
		Intent intent = Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), title);
		// A non-Activity context, such as the Application, cannot start an activity without a new
		// task; startActivity would throw.
		if (!(ctx instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		ctx.startActivity(intent);
	}
}
