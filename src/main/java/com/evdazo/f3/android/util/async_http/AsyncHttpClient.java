/*
 * Reads the proxy system properties once, when each client is built.
 */
package com.evdazo.f3.android.util.async_http;

/**
 * 应用的异步 HTTP 客户端 (android-async-http); 系统设置了代理 (http.proxyHost/http.proxyPort) 时经代理访问
 */
public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {

	public AsyncHttpClient() {
		String proxyHost = System.getProperty("http.proxyHost");
		if (proxyHost != null) {
			// Without http.proxyPort the port is 80; a non-numeric value throws
			// NumberFormatException.
			setProxy(proxyHost, Integer.parseInt(System.getProperty("http.proxyPort", "80")));
		}
	}
}
