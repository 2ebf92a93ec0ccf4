package com.mirabex.tunekast3.utils;

import java.net.SocketTimeoutException;

/**
 * Result of an asynchronous load, delivered on the main thread.
 */
public interface DataCallback<T> {
	public void onReady(T data);

	public void onError(Exception exception);

	public void onTimeout(SocketTimeoutException exception);
}
