/*
 * Replacement for the xUtils HTTP client, which no package registry serves: only the members
 * the app calls, doing real HTTP over HttpURLConnection on a worker thread and answering on the
 * main looper.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class HttpUtils {

	private int timeout;
	private int retryCount;

	public HttpUtils(int connTimeout) {
		this.timeout = connTimeout;
	}

	public HttpUtils configTimeout(int timeout) {
		this.timeout = timeout;
		return this;
	}

	public HttpUtils configRequestRetryCount(int count) {
		this.retryCount = count;
		return this;
	}

	public <T> void send(final HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				int code = 0;
				String body = null;
				IOException failure = null;
				for (int i = 0; i <= retryCount; i++) {
					try {
						HttpURLConnection conn = open(method, url, params);
						code = conn.getResponseCode();
						InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
						body = in == null ? "" : read(in);
						failure = null;
						break;
					} catch (IOException e) {
						failure = e;
					}
				}
				final int status = code;
				final String result = body;
				final IOException error = failure;
				main.post(new Runnable() {
					@SuppressWarnings("unchecked")
					@Override
					public void run() {
						if (error != null) {
							callBack.onFailure(new HttpException(0, error.getMessage()),
									error.getMessage());
						} else if (status >= 300) {
							callBack.onFailure(new HttpException(status, result), result);
						} else {
							callBack.onSuccess(new ResponseInfo<T>((T) result));
						}
					}
				});
			}
		}).start();
	}

	private HttpURLConnection open(HttpMethod method, String url, RequestParams params)
			throws IOException {
		String query = params == null ? "" : params.getQueryString();
		String target = query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query;
		HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		conn.setRequestMethod(method.name());
		if (params != null) {
			for (Map.Entry<String, String> header : params.getHeaders().entrySet()) {
				conn.setRequestProperty(header.getKey(), header.getValue());
			}
			String form = params.getBodyString();
			if (method == HttpMethod.POST || method == HttpMethod.PUT) {
				byte[] bytes = form.getBytes(StandardCharsets.UTF_8);
				conn.setDoOutput(true);
				try (OutputStream out = conn.getOutputStream()) {
					out.write(bytes);
				}
			}
		}
		return conn;
	}

	private static String read(InputStream in) throws IOException {
		try (InputStream input = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = input.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		}
	}
}
