package com.mivavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/**
 * Test helper: the stand-in server on the proxy port, the main looper run while requests finish,
 * a user's taps and typing, and accounts made on the server as the app's sign-up makes them.
 */
public final class Phone {

	public static final int PORT = Integer.getInteger("http.proxyPort", 18765);
	private static final AtomicLong PHONES = new AtomicLong(13000000000L + System.nanoTime() % 100000000L);
	private static final ObjectMapper JSON = new ObjectMapper();

	/** A registered account. */
	public static class Account {
		public String phone;
		public String password;
		public String userID;
		public String token;
	}

	private Phone() {
	}

	public static StandInServer server() {
		return StandInServer.start(PORT);
	}

	public static String newPhone() {
		return String.valueOf(PHONES.incrementAndGet());
	}

	/** Runs the main looper until the condition holds; false after 15 s. */
	public static boolean waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (done.call()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	/** Runs the main looper for a while (real and virtual time), so that requests can finish. */
	public static void idle(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
	}

	/** Waits for the app to start an activity of that class and starts it as the system would. */
	public static <T extends Activity> T next(final Class<T> expected) throws Exception {
		final Intent[] started = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return started[0] != null;
			}
		});
		assertNotNull("no activity started, expected " + expected.getSimpleName(), started[0]);
		assertEquals(expected.getName(), started[0].getComponent().getClassName());
		return Robolectric.buildActivity(expected, started[0]).setup().get();
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Sends one request through the proxy as the app does and returns the answer's JSON. */
	public static JsonNode call(String method, String url, String body, String token) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod(method);
		c.setRequestProperty("Content-Type", "application/json");
		if (token != null) {
			c.setRequestProperty("Authorization", token);
		}
		if (body != null) {
			c.setDoOutput(true);
			OutputStream out = c.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
		}
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; in != null && (n = in.read(buf)) > 0;) {
			bytes.write(buf, 0, n);
		}
		return JSON.readTree(bytes.size() == 0 ? "{}" : bytes.toString("UTF-8"));
	}

	/** Registers a new account with an SMS code, as the sign-up screens do, and logs it in. */
	public static Account register(String password) throws Exception {
		server();
		Account a = new Account();
		a.phone = newPhone();
		a.password = password;
		call("POST", "http://sms.service.example/code", "{\"country\":\"86\",\"phone\":\"" + a.phone + "\"}", null);
		String code = server().smsCode(a.phone);
		JsonNode r = call("POST", "http://203.0.113.10/mivavel/verifyUsers", "{\"phoneNum\":\"" + a.phone
				+ "\",\"password\":\"" + password + "\",\"verifyCode\":" + code + "}", null);
		assertEquals(r.toString(), 5000, r.get("statusCode").asInt());
		a.userID = r.get("userID").asText();
		a.token = r.get("token").asText();
		return a;
	}

	/** Stores the account as the app's kept login, as a finished log-in leaves it. */
	public static void storeLogin(Account a) {
		JYApplication app = JYApplication.getInstance();
		app.setToken(a.token);
		app.setUserID(a.userID);
		app.setPhoneNum(a.phone);
		app.setPassword(a.password);
	}
}
