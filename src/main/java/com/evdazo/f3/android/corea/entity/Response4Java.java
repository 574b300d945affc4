/*
 * Read-only result envelope whose private fields Gson fills by name; the flag is read through
 * success(), not a getter.
 */
package com.evdazo.f3.android.corea.entity;

/**
 * 服务器返回的数据信封: {"success":..., "message":..., "data":...}
 */
public class Response4Java<T> {
	private boolean success;
	private String message;
	private T data;

	public boolean success() {
		return success;
	}

	public String getMessage() {
		return message;
	}

	public T getData() {
		return data;
	}
}
