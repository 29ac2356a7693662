/*
 * Follows the launch path: splash, then the guide on a first launch, then the login screen and the
 * main screen. Later launches are simulated with two helpers. notFirstLaunch marks the guide as
 * seen, and restart builds a new application object on the same stored data. The tests also cover
 * back during the splash, failed logins, and a stored token the server rejects.
 */
package com.mivavel.activity;

import static com.mivavel.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.mivavel.JYApplication;
import com.mivavel.Phone.Account;
import com.mivavel.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void launcherGuideLoginMain() throws Exception {
		Account a = register("secret1");
		call("PUT", "http://203.0.113.10/app/userInfo", "{\"nickname\":\"阿明\",\"gender\":1}", a.token);

		ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
		// The splash shows the app's version, 1.0.0.
		assertEquals("1.0.0", ((TextView) splash.findViewById(R.id.act_splash_version)).getText().toString());
		ActivityGuide guide = next(ActivityGuide.class);
		// Three taps on next go through the guide to the login screen.
		click(guide, R.id.act_guide_next);
		click(guide, R.id.act_guide_next);
		click(guide, R.id.act_guide_next);
		ActivityLogin login = next(ActivityLogin.class);

		type(login, R.id.act_login_tel_ed, a.phone);
		type(login, R.id.act_login_pwd_ed, a.password);
		click(login, R.id.act_login_btn);
		final MainActivity main = next(MainActivity.class);
		assertTrue(waitFor(() -> "阿明".equals(((TextView) main.findViewById(R.id.menu_nick)).getText().toString())));
		assertFalse(JYApplication.getInstance().getToken().isEmpty());

		// a later launch, in a new process, skips the guide and the login screen
		restart();
		Robolectric.buildActivity(ActivitySplash.class).setup();
		next(MainActivity.class);
	}

	/** First launch, back pressed during the splash: the splash closes and no guide opens after it. */
	@Test
	public void backDuringTheFirstSplashOpensNoGuide() throws Exception {
		ActivityController<ActivitySplash> splash = Robolectric.buildActivity(ActivitySplash.class).setup();
		splash.get().onBackPressed();
		assertTrue(splash.get().isFinishing());
		// The splash is fully destroyed before the looper is idled 4 seconds, so any delayed start
		// still scheduled would have run by then.
		splash.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** Not the first launch, no login kept: splash → login; failed logins show the server's statusInfo and stay. */
	@Test
	public void loginFailuresStayOnLoginScreen() throws Exception {
		Account a = register("secret1");
		notFirstLaunch();
		Robolectric.buildActivity(ActivitySplash.class).setup();
		ActivityLogin login = next(ActivityLogin.class);

		// Each row holds phone, password and the expected toast: an unregistered number, a wrong
		// password, and empty fields.
		String[][] cases = { { newPhone(), "secret1", "该手机号尚未注册" }, { a.phone, "secret2", "密码错误" },
				{ "", "", "请输入手机号和密码" } };
		for (final String[] c : cases) {
			type(login, R.id.act_login_tel_ed, c[0]);
			type(login, R.id.act_login_pwd_ed, c[1]);
			click(login, R.id.act_login_btn);
			assertTrue(c[2], waitFor(() -> c[2].equals(toast())));
			// Idles 300 ms so that a late screen start would show before the next assertions.
			idle(300);
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
			assertFalse(login.isFinishing());
			// The last dialog shown must be closed again after each failure.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
	}

	/** A kept login whose token the server no longer knows: the first request gets 401, the token goes, login opens. */
	@Test
	public void unknownTokenOpensLogin() throws Exception {
		Account a = register("secret1");
		// A token the server does not know, stored as a kept login.
		a.token = "expired0token";
		storeLogin(a);
		notFirstLaunch();
		Robolectric.buildActivity(ActivitySplash.class).setup();
		next(MainActivity.class);
		ActivityLogin login = next(ActivityLogin.class);
		assertEquals("", JYApplication.getInstance().getToken());
		assertEquals("登录信息失效，请重新登录", toast());
		int clear = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
		assertEquals(clear, login.getIntent().getFlags() & clear);
	}

	static void notFirstLaunch() {
		// commit writes synchronously, so the next splash built reads isFirstIn as false.
		RuntimeEnvironment.getApplication().getSharedPreferences("first_start", Context.MODE_PRIVATE).edit().putBoolean("isFirstIn", false)
				.commit();
	}

	/** A new process: a new JYApplication, which reads only what the old one stored. */
	static void restart() {
		JYApplication app = new JYApplication();
		// attachBaseContext is protected, so it is called by reflection with the current
		// application's base context; the new object thus sees the same preferences and files.
		ReflectionHelpers.callInstanceMethod(app, "attachBaseContext",
				ClassParameter.from(Context.class, RuntimeEnvironment.getApplication().getBaseContext()));
		app.onCreate();
		// onCreate must have made the new object the shared instance.
		assertSame(app, JYApplication.getInstance());
	}
}
