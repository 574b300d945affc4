/*
 * Switches on the library's JSON streaming and drops the elapsed-time field it otherwise adds.
 */
package com.evdazo.f3.android.util.async_http;

/**
 * 以一个 JSON 对象提交的请求参数
 */
public class JsonRequestParams extends RequestParams {

	public JsonRequestParams() {
		setUseJsonStreamer(true);
		setElapsedFieldInJsonStreamer(null);
	}
}
