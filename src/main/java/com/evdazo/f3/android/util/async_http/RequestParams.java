/*
 * Extends the library's request parameters without adding anything.
 */
package com.evdazo.f3.android.util.async_http;

public class RequestParams extends com.loopj.android.http.RequestParams {
}
