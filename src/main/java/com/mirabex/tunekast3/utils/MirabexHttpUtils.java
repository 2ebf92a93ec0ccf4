/*
 * Both public getters hand their URL and model class to load, which starts one thread per request.
 * The thread calls get to fetch and parse the body. It then wraps the outcome in a single runnable
 * and posts it through the HandlerWrapper, so the callback runs on that handler's thread and only
 * while the owner is open.
 */
package com.mirabex.tunekast3.utils;

import com.mirabex.tunekast3.models.SongInfo;
import com.mirabex.tunekast3.models.TrafficMaster;
import com.google.gson.Gson;
import com.google.inject.Singleton;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * GETs the station server's JSON on a worker thread and answers through the given HandlerWrapper.
 */
@Singleton
public class MirabexHttpUtils {

	private static final int TIMEOUT_MS = 10000;

	private final Gson gson = new Gson();

	public void getSongInfo(String url, HandlerWrapper handler, DataCallback<SongInfo> callback) {
		load(url, SongInfo.class, handler, callback);
	}

	public void getTrafficMaster(String url, HandlerWrapper handler, DataCallback<TrafficMaster> callback) {
		load(url, TrafficMaster.class, handler, callback);
	}

	private <T> void load(final String url, final Class<T> type, final HandlerWrapper handler,
			final DataCallback<T> callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Runnable answer;
				try {
					final T data = get(url, type);
					answer = new Runnable() {
						public void run() {
							callback.onReady(data);
						}
					};
				} catch (final SocketTimeoutException e) {
					answer = new Runnable() {
						public void run() {
							callback.onTimeout(e);
						}
					};
				} catch (final Exception e) {
					// Catches HTTP errors, IO failures and Gson's runtime parse exceptions alike.
					answer = new Runnable() {
						public void run() {
							callback.onError(e);
						}
					};
				}
				// Exactly one answer is posted per request; it is dropped if the owner has closed
				// by then.
				handler.post(answer);
			}
		}, "MirabexHttpUtils").start();
	}

	private <T> T get(String url, Class<T> type) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				// Any status other than 200 becomes an IOException and so reaches onError.
				throw new IOException("HTTP " + code + " for " + url);
			}
			try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
				return gson.fromJson(reader, type);
			}
		} finally {
			connection.disconnect();
		}
	}
}
