/*
 * Sends one blocking JSON POST through HttpURLConnection and returns the reply body decoded as
 * UTF-8, logging every failure before returning null. Android refuses network access on the main
 * thread, so it must run elsewhere, for example on the pool from ThreadPoolUtil.
 */
package com.zalrilin.qile.http;

import android.content.Context;

import com.zalrilin.qile.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpManager {
	private static final String TAG = "HttpManager";
	public HttpManager(Context context) {
	}

	/**
	 * Posts the body as JSON, the only type the game sends, and returns the reply, or null when
	 * the request fails or the status is not 200.
	 */
	public String httpPost(String url, String body, String type) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			// Ten seconds each for connecting and for every read; a timeout raises an IOException
			// and so yields null.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
			// Any status other than 200, other 2xx codes included, yields null without reading the
			// body.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				LogUtil.e(TAG, "httpPost " + url + " status " + connection.getResponseCode());
				return null;
			}
			try (InputStream in = connection.getInputStream()) {
				ByteArrayOutputStream reply = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				// read returns -1 at the end of the stream, so the loop copies chunks of up to
				// 4096 bytes until then.
				for (int n; (n = in.read(buffer)) > 0; ) {
					reply.write(buffer, 0, n);
				}
				return reply.toString("UTF-8");
			}
		} catch (IOException e) {
			LogUtil.e(TAG, "httpPost " + url + " failed: " + e);
			return null;
		} finally {
			// Runs on every path, including the early null returns.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
