/*
 * Sends two chat messages to VendorStub for one phone number and service, reads them back as
 * offline messages, in full and after the first message id, and fetches the service list. The stub
 * numbers messages in arrival order and keeps them for the life of the JVM.
 */
package com.evdazo.f3.android.module.csa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.evdazo.f3.android.Await;
import com.evdazo.f3.android.util.async_http.AsyncHttpResponseHandler;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import cz.msebera.android.httpclient.Header;
import vendor.VendorStub;

@RunWith(RobolectricTestRunner.class)
public class NetControllerTest {

	/** Keeps the chat server's answer as JSON. */
	static class Answer extends AsyncHttpResponseHandler {
		JsonObject json;
		Throwable error;

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] body) {
			// The body is taken as UTF-8 JSON; the test reads fields from it after await.
			json = new Gson().fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable e) {
			error = e;
		}

		/**
		 * Waits up to 15 seconds and fails if onFailure ran.
		 */
		JsonObject await() {
			Await.until(() -> json != null || error != null);
			assertEquals(null, error);
			return json;
		}
	}

	@Test
	public void messagesSentComeBackAsOfflineMessages() throws Exception {
		VendorStub.start();
		Answer first = new Answer();
		NetController.sendMsgToServer("13900000000", "1", "你好", "g1", "a", first);
		int firstId = first.await().get("MsgID").getAsInt();
		assertEquals("g1", first.json.get("guid").getAsString());
		Answer second = new Answer();
		NetController.sendMsgToServer("13900000000", "1", "在吗", "g2", "a", second);
		second.await();

		Answer all = new Answer();
		// SinceID "0" returns every stored message for this number and service.
		NetController.getOffLineMessageFromServer("1", "13900000000", "0", "a", all);
		assertEquals(2, all.await().getAsJsonArray("Messages").size());
		JsonObject stored = all.json.getAsJsonArray("Messages").get(0).getAsJsonObject();
		assertEquals("你好", stored.get("Message").getAsString());
		// The test passed neither client nor ecid, so the app adds them to each message it sends.
		assertEquals("android", stored.get("client").getAsString());
		assertEquals("690537", stored.get("ecid").getAsString());

		Answer since = new Answer();
		// Only messages numbered above the first one come back.
		NetController.getOffLineMessageFromServer("1", "13900000000", String.valueOf(firstId), "a", since);
		assertEquals("在吗", since.await().getAsJsonArray("Messages").get(0).getAsJsonObject().get("Message").getAsString());
		assertEquals(1, since.json.getAsJsonArray("Messages").size());

		Answer services = new Answer();
		NetController.getCustomerServiceFromServer("13900000000", "a", services);
		assertEquals(2, services.await().getAsJsonArray("CustomerServices").size());
		// The chat address is HTTPS, so the number may only cross the proxy inside encrypted
		// bytes.
		assertFalse(VendorStub.wire().contains("13900000000"));
	}
}
