/*
 * Starts the two membership screens in Robolectric against VendorStub and checks what they show
 * for a known card set, an unknown one, no network, and a screen closed while its answer waits.
 * Each test spins the main looper through Await for 15 seconds at most.
 */
package com.evdazo.f3.android.corea.personalcentre.mc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.evdazo.f3.android.Await;
import com.squareup.okhttp.ConnectionPool;
import com.evdazo.f3.ec690537.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ServerSocket;

import vendor.VendorStub;

@RunWith(RobolectricTestRunner.class)
public class MembershipScreensTest {

	@Before
	public void startStub() throws IOException {
		VendorStub.start();
	}

	private static ActivityController<? extends Activity> launch(Class<? extends Activity> screen, String extra, String id) {
		// setup() takes the screen through create, start and resume.
		return Robolectric.buildActivity(screen, new Intent().putExtra(extra, id)).setup();
	}

	private static String infoText(Activity screen) {
		return ((TextView) screen.findViewById(R.id.info_tv)).getText().toString();
	}

	@Test
	public void manualShowsTheCardSetsExplanation() {
		Activity screen = launch(MemberShipCartManualInfoUI.class, "card_set_id", "1001").get();
		Await.until(() -> !infoText(screen).isEmpty());
		// The explanation is the card set's text in the stub's data, and the toast shows the
		// reply's message.
		assertEquals("金卡会员消费享九折优惠，积分可抵现金。", infoText(screen));
		assertEquals("获取成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shopsShowsTheTotalCount() {
		Activity screen = launch(MemberShipCartShopsUI.class, "member_id", "1001").get();
		Await.until(() -> !infoText(screen).isEmpty());
		assertEquals("店铺数量为:3", infoText(screen));
	}

	@Test
	public void unknownCardSetShowsTheServersMessageOnly() {
		Activity screen = launch(MemberShipCartManualInfoUI.class, "card_set_id", "9999").get();
		Await.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("会员卡不存在", ShadowToast.getTextOfLatestToast());
		// The stub answers with success false and this message; the info text stays empty.
		assertEquals("", infoText(screen));
	}

	@Test
	public void noNetworkShowsTheFailedNetworkToast() throws IOException {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// Evicts pooled connections to the stub so the next request must open a new one.
		ConnectionPool.getDefault().evictAll();
		// The port is free once the socket closes, so pointing https.proxyPort there makes new
		// HTTPS connections be refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		try {
			launch(MemberShipCartShopsUI.class, "member_id", "1001");
			Await.until(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals(app.getString(R.string.global_failed_network), ShadowToast.getTextOfLatestToast());
		} finally {
			// start() sets the proxy properties back for later tests.
			VendorStub.start();
		}
	}

	@Test
	public void closedScreenGetsNoCallback() throws InterruptedException {
		ActivityController<MemberShipCartManualInfoUI> controller = Robolectric.buildActivity(MemberShipCartManualInfoUI.class,
				new Intent().putExtra("card_set_id", "1001")).create();
		long end = System.currentTimeMillis() + 15000;
		// While the looper is idle the reply has not been posted yet; the loop ends once
		// HttpManager has queued the delivery, or after 15 seconds.
		while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
			Thread.sleep(20); // until the answer waits on the main thread
		}
		// Destroying must drop the queued delivery; cancelTag removes messages posted under the
		// tag and the delivery also skips cancelled calls.
		controller.destroy();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", infoText(controller.get()));
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
