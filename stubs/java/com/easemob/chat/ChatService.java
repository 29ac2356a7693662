// Stand-in for the Easemob chat SDK 2.x: the calls to the chat stand-in service (http://chat.service.example/...,
// sent through the http.proxyHost/http.proxyPort proxy), used by EMChatManager.
package com.easemob.chat;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class ChatService {
	static final String BASE = "http://chat.service.example";

	private ChatService() {
	}

	/** Sends one request (body may be null) and returns the JSON answer. */
	static JSONObject request(String method, String url, JSONObject body) throws IOException, JSONException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod(method);
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (body != null) {
				byte[] data = body.toString().getBytes("UTF-8");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				conn.setFixedLengthStreamingMode(data.length);
				OutputStream out = conn.getOutputStream();
				out.write(data);
				out.close();
			}
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " from " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			in.close();
			return new JSONObject(new String(bos.toByteArray(), "UTF-8"));
		} finally {
			conn.disconnect();
		}
	}
}
