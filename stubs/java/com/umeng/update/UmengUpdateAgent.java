// Stand-in for the Umeng update SDK: UmengUpdateAgent, which asks the update stand-in service
// (GET http://update.service.example/version, sent through the http.proxyHost/http.proxyPort proxy) for the
// published version and compares it with the app's versionName.
package com.umeng.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UmengUpdateAgent {
	public static final int STATUS_YES = 0;
	public static final int STATUS_NO = 1;
	public static final int STATUS_TIMEOUT = 3;

	private static final String VERSION_URL = "http://update.service.example/version";
	private static final int TIMEOUT = 5000;

	private static volatile boolean autoPopup = true;
	private static volatile UmengUpdateListener listener;

	private UmengUpdateAgent() {
	}

	/** Whether update() shows the dialog itself when a newer version is published (on by default). */
	public static void setUpdateAutoPopup(boolean popup) {
		autoPopup = popup;
	}

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	/**
	 * Checks on a background thread, then on the main looper tells the listener STATUS_YES (with the
	 * newer version), STATUS_NO or STATUS_TIMEOUT, and with auto popup on shows the dialog for a newer
	 * version.
	 */
	public static void update(final Context context) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				UpdateResponse response = null;
				int status;
				try {
					String published = new JSONObject(get(VERSION_URL)).getString("versionName");
					String installed = context.getPackageManager()
							.getPackageInfo(context.getPackageName(), 0).versionName;
					boolean newer = compareVersions(published, installed) > 0;
					response = new UpdateResponse(published);
					status = newer ? STATUS_YES : STATUS_NO;
				} catch (Exception e) {
					status = STATUS_TIMEOUT;
				}
				final int result = status;
				final UpdateResponse info = response;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						UmengUpdateListener l = listener;
						if (l != null) {
							l.onUpdateReturned(result, info);
						}
						if (result == STATUS_YES && autoPopup) {
							showUpdateDialog(context, info);
						}
					}
				});
			}
		}).start();
	}

	/** Shows a plain dialog naming the new version; an activity that is finishing gets none. */
	public static void showUpdateDialog(Context context, UpdateResponse response) {
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		new AlertDialog.Builder(context)
				.setTitle("发现新版本")
				.setMessage("新版本 " + response.version + " 已发布")
				.setPositiveButton("知道了", null)
				.show();
	}

	/** Compares dotted versions part by part as numbers (a missing part counts as 0). */
	private static int compareVersions(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = (b == null ? "" : b).split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			int x = i < pa.length ? leadingNumber(pa[i]) : 0;
			int y = i < pb.length ? leadingNumber(pb[i]) : 0;
			if (x != y) {
				return x < y ? -1 : 1;
			}
		}
		return 0;
	}

	private static int leadingNumber(String part) {
		int n = 0;
		for (int i = 0; i < part.length() && Character.isDigit(part.charAt(i)); i++) {
			n = n * 10 + (part.charAt(i) - '0');
		}
		return n;
	}

	private static String get(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			in.close();
			return new String(bos.toByteArray(), "UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
