// Stand-in for the Mob SMSSDK: SMSSDK, which asks the SMS stand-in service (POST http://sms.service.example/code,
// sent through the http.proxyHost/http.proxyPort proxy) to text a verification code to a phone.
package cn.smssdk;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SMSSDK {
	public static final int RESULT_COMPLETE = -1;
	public static final int RESULT_ERROR = 0;

	public static final int EVENT_GET_VERIFICATION_CODE = 2;

	private static final String CODE_URL = "http://sms.service.example/code";

	private static final List<EventHandler> handlers = new CopyOnWriteArrayList<EventHandler>();

	private SMSSDK() {
	}

	public static void registerEventHandler(EventHandler handler) {
		handlers.add(handler);
	}

	public static void unregisterAllEventHandler() {
		handlers.clear();
	}

	/**
	 * Asks the service for a code on a background thread, then tells every registered handler on
	 * that thread: RESULT_COMPLETE with null data, or RESULT_ERROR with a Throwable.
	 */
	public static void getVerificationCode(final String country, final String phone) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int result;
				Object data;
				try {
					JSONObject body = new JSONObject();
					body.put("country", country);
					body.put("phone", phone);
					JSONObject answer = post(body.toString());
					if (answer.optInt("status") == 200) {
						result = RESULT_COMPLETE;
						data = null;
					} else {
						result = RESULT_ERROR;
						data = new Throwable(answer.optString("error", "status " + answer.optInt("status")));
					}
				} catch (IOException e) {
					result = RESULT_ERROR;
					data = e;
				} catch (JSONException e) {
					result = RESULT_ERROR;
					data = e;
				}
				for (EventHandler handler : handlers) {
					handler.afterEvent(EVENT_GET_VERIFICATION_CODE, result, data);
				}
			}
		}).start();
	}

	private static JSONObject post(String json) throws IOException, JSONException {
		byte[] data = json.getBytes("UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(CODE_URL).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code);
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
