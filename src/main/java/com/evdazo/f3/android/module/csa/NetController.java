/*
 * Sends the customer service chat requests: one sends a message, one fetches messages since a
 * given id, and one fetches customer service info. Each builds JSON parameters with the fixed
 * company id, the device IMEI and the phone number, gets its URL from Constants.GetCsaUrl using an
 * action name and the start number, and passes them to post. post adds the shared fields and sends
 * the request through one static async client, and results come back through the caller's handler.
 */
package com.evdazo.f3.android.module.csa;

import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.util.LogManager;
import com.evdazo.f3.android.util.async_http.AsyncHttpClient;
import com.evdazo.f3.android.util.async_http.AsyncHttpResponseHandler;
import com.evdazo.f3.android.util.async_http.JsonRequestParams;
import com.evdazo.f3.android.util.async_http.RequestParams;

public class NetController {

	/**
	 * One client serves all requests; the static block sets its 10000 ms timeout before any method
	 * can run.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();

	static {
		client.getHttpClient();
		client.setTimeout(10000);
	}

	public static void sendMsgToServer(String phoneNum, String csId, String msg,
			String guid, String startNumber, AsyncHttpResponseHandler handler) {
		JsonRequestParams ps = new JsonRequestParams();
		ps.put("ECID", "690537");
		ps.put("Msisdn", phoneNum);
		ps.put("CSID", csId);
		ps.put("IMEI", Constants.imei);
		// The conversation id and message type are always sent as "0", so only text with a zero
		// conversation id leaves this method.
		ps.put("ConID", "0");
		ps.put("Message", msg);
		ps.put("MsgType", "0");
		ps.put("guid", guid);
		ps.put("Description", "");
		String url = Constants.GetCsaUrl("sendmessage", startNumber);
		post(url, ps, handler);
	}
	

	public static void getOffLineMessageFromServer( String serCsid,
			String phonenum,String lastmsgid,String startNumber, AsyncHttpResponseHandler handler ){
		JsonRequestParams requestParams = new JsonRequestParams();
		requestParams.put("ECID", "690537");
		requestParams.put("IMEI", Constants.imei);
		requestParams.put("Msisdn",phonenum);
		requestParams.put("csid", serCsid);
		// The server is asked only for messages after lastmsgid, which the caller supplies as a
		// string.
		requestParams.put("SinceID",lastmsgid);
		LogManager.d("GG", "请求离线数据："+requestParams.toString());
		String url = Constants.GetCsaUrl("getmessage",startNumber);
		post(url, requestParams, handler);
	}
	
	public static void getCustomerServiceFromServer( String phonenum,String startNumber, AsyncHttpResponseHandler handler ){
		JsonRequestParams requestParams = new JsonRequestParams();
		requestParams.put("ECID", "690537");
		requestParams.put("IMEI", Constants.imei);
		requestParams.put("Msisdn",phonenum);
		LogManager.d("GG", "请求离线数据："+requestParams.toString());
		String url = Constants.GetCsaUrl("getcustomerservice",startNumber);
		post(url, requestParams, handler);
	}
	

	/**
	 * Mutates the caller's params by adding "client" and a lowercase "ecid" next to any "ECID" the
	 * caller set. It then logs the URL and parameters and posts asynchronously.
	 */
	public static void post(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		params.put("client", "android");
		params.put("ecid", "690537");
		LogManager.d(NetController.class, "post:" + url);
		LogManager.d(NetController.class, params + "");
		LogManager.d(url + "&" + params);
		client.post(url, params, responseHandler);
	}
}
