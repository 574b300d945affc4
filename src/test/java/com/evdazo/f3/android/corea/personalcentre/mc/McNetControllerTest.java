/*
 * Checks McNetController against VendorStub: parsed replies delivered on the main thread, what
 * crosses the wire, RSA block sizes, the MD5 signature the server recomputes, and the URLs built
 * for payment and card details. Each call passes the test instance as tag and waits through
 * Recorder, which spins the main looper.
 */
package com.evdazo.f3.android.corea.personalcentre.mc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.evdazo.f3.android.Await;
import com.evdazo.f3.android.corea.entity.Response4Java;
import com.evdazo.f3.android.corea.manager.HttpManager;
import com.evdazo.f3.android.util.RSAUtils;
import com.squareup.okhttp.Request;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.Map;

import javax.crypto.Cipher;

import vendor.VendorStub;

@RunWith(RobolectricTestRunner.class)
public class McNetControllerTest {

	/** Keeps what reaches the callback and the thread it came on. */
	static class Recorder<T> extends HttpManager.ResultCallback<T> {
		T response;
		Exception error;
		Thread thread;

		@Override
		public void onError(Request request, Exception e) {
			error = e;
		}

		@Override
		public void onResponse(T response) {
			this.response = response;
			// Only responses record the thread; the test compares it with the main looper's
			// thread.
			thread = Thread.currentThread();
		}

		/**
		 * Waits up to 15 seconds for either callback and fails on an error; after a timeout it
		 * returns null.
		 */
		T await() {
			Await.until(() -> response != null || error != null);
			assertNull(error);
			return response;
		}
	}

	@Before
	public void startStub() throws IOException {
		VendorStub.start();
	}

	@Test
	public void plainCallBringsTheParsedAnswerToTheMainThread() {
		// The trailing {} makes an anonymous subclass, which ResultCallback needs to read the
		// Response4Java<Map> type argument; without it the argument seen would be only the
		// variable T.
		Recorder<Response4Java<Map<String, String>>> callback = new Recorder<Response4Java<Map<String, String>>>() {};
		McNetController.getCaptcha("13800000000", callback, this, 5);
		Map<String, String> sent = callback.await().getData();
		assertTrue(callback.response.success());
		assertEquals("13800000000", sent.get("phone"));
		// The stub parses the body into string values and echoes them, so the int 5 comes back as
		// "5" and the ecid the controller added is visible.
		assertEquals("5", sent.get("operType"));
		assertEquals("690537", sent.get("ecid"));
		assertSame(Looper.getMainLooper().getThread(), callback.thread);
		// The request went to an HTTPS address through the proxy's CONNECT tunnel, so the recorded
		// bytes are the CONNECT head and encrypted records; the number must appear in neither.
		assertFalse(VendorStub.wire().contains("13800000000"));
	}

	@Test
	public void rsaEncryptsBlockByBlock() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		// A 1024-bit key gives 128-byte blocks carrying 117 bytes each, so 300 bytes need three
		// blocks: 117 + 117 + 66.
		generator.initialize(1024);
		KeyPair pair = generator.generateKeyPair();
		byte[] plain = new byte[300];
		Arrays.fill(plain, (byte) 'x');
		byte[] encrypted = RSAUtils.encryptByPublicKey(plain, Base64.encodeToString(pair.getPublic().getEncoded(), Base64.DEFAULT));
		assertEquals(3 * 128, encrypted.length);
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
		ByteArrayOutputStream decrypted = new ByteArrayOutputStream();
		for (int offset = 0; offset < encrypted.length; offset += 128) {
			decrypted.write(cipher.doFinal(encrypted, offset, 128));
		}
		assertArrayEquals(plain, decrypted.toByteArray());
		// A six-byte password fits one block, so 128 bytes means the app's built-in key is 1024
		// bits.
		assertEquals(128, Base64.decode(McNetController.rsaEncodeByPubKeyBase64("123456"), Base64.DEFAULT).length);
	}

	@Test
	public void encryptedCallsPostWholeBlocks() throws Exception {
		Recorder<Response4Java<Integer>> savePwd = new Recorder<Response4Java<Integer>>() {};
		McNetController.savePayPwd("u1", "123456", "123456", "8888", savePwd, this);
		// The stub answers any non-JSON body with its length; 256 means two 128-byte blocks
		// reached it.
		assertEquals(Integer.valueOf(256), savePwd.await().getData());
		Recorder<Response4Java<Integer>> pay = new Recorder<Response4Java<Integer>>() {};
		McNetController.payOfflineConsumeOrder("m1", "o1", "123456", "shop", "2", pay, this);
		assertEquals(Integer.valueOf(256), pay.await().getData());
	}

	@Test
	public void signedCallIsAcceptedAndAWrongSignatureRefused() throws Exception {
		Recorder<Response4Java<Map<String, String>>> signed = new Recorder<Response4Java<Map<String, String>>>() {};
		McNetController.getPurchaseBalanceInfoNew("u1", "12.50", 1, signed, this);
		assertTrue(signed.await().success());
		// 32 hex characters, the length MD5Utils always produces.
		assertEquals(32, signed.response.getData().get("signature").length());

		// This is the echoed map, signature included; changing one value without re-signing makes
		// the stub's recomputed MD5 differ.
		Map<String, String> forged = signed.response.getData();
		forged.put("shouldPayMoney", "0.01");
		Recorder<Response4Java<Map<String, String>>> refused = new Recorder<Response4Java<Map<String, String>>>() {};
		HttpManager.postAsync("https://api.vendor.example/app/mc_purchase_use!getPayConfig", new com.google.gson.Gson().toJson(forged), refused, this);
		assertFalse(refused.await().success());
	}

	@Test
	public void payUrlAndCardDetailPage() {
		assertEquals("https://api.vendor.example/app/mc_recharge!alipayOrder?client=android&ecid=690537&orderId=88",
				McNetController.createAliPayUrl("88"));

		Application app = RuntimeEnvironment.getApplication();
		// A non-Activity context; the started intent is a chooser whose EXTRA_INTENT holds the
		// view intent with the card-detail URL.
		McNetController.viewCardDetail(app, "1001", 2);
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("会员卡说明", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("https://wap.vendor.example/wx/mc_weixin!memberExplain.action?cardSetId=1001&ecid=690537&type=2",
				view.getDataString());
	}
}
