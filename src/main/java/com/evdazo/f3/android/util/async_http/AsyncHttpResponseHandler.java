/*
 * Adds nothing to the library handler; the tests' handler extends this type.
 */
package com.evdazo.f3.android.util.async_http;

public abstract class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
}
