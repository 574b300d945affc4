/*
 * Posts JSON or raw bytes asynchronously through one shared OkHttp client, parses each reply with
 * Gson into the callback's type argument, and hands either the result or the error to the callback
 * on the main thread. Deliveries are posted to the main Handler with the request tag as token, so
 * cancelTag can stop both calls in flight and answers already queued.
 */
package com.evdazo.f3.android.corea.manager;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.gson.Gson;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 网络请求管理: 异步 POST, 结果按回调的类型参数解析后在主线程回调
 */
public class HttpManager {

	private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
	private static final MediaType BYTES = MediaType.parse("application/octet-stream");

	private static final OkHttpClient client = new OkHttpClient();
	private static final Gson gson = new Gson();
	private static final Handler delivery = new Handler(Looper.getMainLooper());

	public static void postAsync(String url, String json, ResultCallback<?> callback, Object tag) {
		post(url, RequestBody.create(JSON, json), callback, tag);
	}

	public static void postAsync(String url, byte[] data, ResultCallback<?> callback, Object tag) {
		post(url, RequestBody.create(BYTES, data), callback, tag);
	}

	/**
	 * 取消该 tag 的请求, 已收到但未回调的结果也不再回调
	 */
	public static void cancelTag(Object tag) {
		client.cancel(tag);
		// Drops deliveries already queued under this tag, which cancelling the call alone would
		// not stop.
		delivery.removeCallbacksAndMessages(tag);
	}

	private static void post(String url, RequestBody body, final ResultCallback<?> callback, final Object tag) {
		final Call call = client.newCall(new Request.Builder().url(url).post(body).tag(tag).build());
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				deliver(call, tag, callback, request, e, null);
			}

			@Override
			public void onResponse(Response response) {
				try {
					// A read or parse failure, or any other exception here, is reported through
					// onError together with the request.
					deliver(call, tag, callback, null, null, gson.fromJson(response.body().string(), callback.mType));
				} catch (Exception e) {
					deliver(call, tag, callback, response.request(), e, null);
				}
			}
		});
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static void deliver(final Call call, Object tag, final ResultCallback callback, final Request request, final Exception e,
			final Object result) {
		// Posting at the current uptime runs the delivery as soon as possible while carrying the
		// tag as token for removal.
		delivery.postAtTime(new Runnable() {
			@Override
			public void run() {
				if (call.isCanceled()) {
					return;
				}
				if (e != null) {
					callback.onError(request, e);
				} else {
					callback.onResponse(result);
				}
			}
		}, tag, SystemClock.uptimeMillis());
	}

	public static abstract class ResultCallback<T> {
		final Type mType;

		public ResultCallback() {
			// Reads the type argument from the subclass's declared superclass, so a callback must
			// be a subclass naming a concrete type, e.g. an anonymous subclass of
			// ResultCallback<Response4Java<ShopBean>>; a raw subclass makes this cast fail.
			mType = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
		}

		public abstract void onError(Request request, Exception e);

		public abstract void onResponse(T response);
	}
}
