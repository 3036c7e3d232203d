package com.zenranex.stat;

import android.util.Log;

import com.android.third.SysUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * GET requests for the statistics reports. They run one after another on a background thread, in
 * the order they were asked for, and the listener is called on that thread (not the main one).
 */
public class HttpTask {
	private static final String TAG = "HttpTask";
	private static final int TIMEOUT_MS = 15000;

	public interface HttpListener {
		/**
		 * The response body, or null when the request failed or the status was not 2xx.
		 */
		public void onResponse(String response);
	}

	/**
	 * One thread keeps requests serial and first-in first-out. The thread is a daemon, so requests
	 * still queued do not keep the process alive.
	 */
	private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "HttpTask");
			thread.setDaemon(true);
			return thread;
		}
	});

	private HttpTask() {
	}

	/**
	 * Appends the parameters, URL-encoded in UTF-8, to the query of url (null values are sent as
	 * empty).
	 */
	public static void doGet(String url, Map<String, String> params, final HttpListener listener) {
		// The URL is built on the caller's thread, before the request is queued.
		final String fullUrl = buildUrl(url, params);
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				String response = get(fullUrl);
				// A null listener is allowed; the request is still sent.
				if (listener != null)
					listener.onResponse(response);
			}
		});
	}

	private static String buildUrl(String url, Map<String, String> params) {
		StringBuilder sb = new StringBuilder(url);
		if (params != null && !params.isEmpty()) {
			char separator = url.indexOf('?') >= 0 ? '&' : '?';
			for (Map.Entry<String, String> entry : params.entrySet()) {
				sb.append(separator);
				sb.append(SysUtils.getURLEncode(entry.getKey()));
				sb.append('=');
				sb.append(SysUtils.getURLEncode(entry.getValue()));
				separator = '&';
			}
		}
		return sb.toString();
	}

	private static String get(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			int code = conn.getResponseCode();
			// A status outside 2xx returns null and leaves the body unread.
			if (code < 200 || code >= 300) {
				Log.w(TAG, "GET " + url + " answered " + code);
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1)
					out.write(buffer, 0, n);
				// The body is decoded as UTF-8 whatever charset the response declares.
				return out.toString("UTF-8");
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.w(TAG, "GET " + url + " failed", e);
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
