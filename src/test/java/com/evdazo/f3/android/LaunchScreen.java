/*
 * Manual runner rather than an assertion test: each method starts one screen with an id taken from
 * a system property, waits for its first toast, and prints the info text and that toast.
 */
package com.evdazo.f3.android;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.evdazo.f3.android.corea.personalcentre.mc.MemberShipCartManualInfoUI;
import com.evdazo.f3.android.corea.personalcentre.mc.MemberShipCartShopsUI;
import com.evdazo.f3.ec690537.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import vendor.VendorStub;

/**
 * Starts a screen in Robolectric against the stand-in in stubs/ and prints what it shows. Run
 * from the README: mvn -q test -Dtest=LaunchScreen#manual -Dcard_set_id=1001
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchScreen {

	@Test
	public void manual() throws IOException {
		show(MemberShipCartManualInfoUI.class, "card_set_id");
	}

	@Test
	public void shops() throws IOException {
		show(MemberShipCartShopsUI.class, "member_id");
	}

	private static void show(Class<? extends Activity> screen, String extra) throws IOException {
		// Must run before the screen is built, so the proxy properties already point at VendorStub
		// when its request starts.
		VendorStub.start();
		// If the property is unset, the extra is null.
		Activity activity = Robolectric.buildActivity(screen, new Intent().putExtra(extra, System.getProperty(extra))).setup().get();
		// Waits at most 15 seconds; if no toast appears, both lines still print, the toast as
		// null.
		Await.until(() -> ShadowToast.getTextOfLatestToast() != null);
		System.out.println("info_tv: " + ((TextView) activity.findViewById(R.id.info_tv)).getText());
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
	}
}
