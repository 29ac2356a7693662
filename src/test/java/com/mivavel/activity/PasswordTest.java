/*
 * Robolectric tests for the password screens. They follow the forgotten-password path from the
 * login screen through phone entry and SMS code to a fresh login screen, and the change-password
 * path from settings. They check toasts, started activities and that afterwards only the new
 * password logs in. Every test registers its own account first, so no test depends on another's
 * data.
 */
package com.mivavel.activity;

import static com.mivavel.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.mivavel.Phone.Account;
import com.mivavel.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

	/** 忘记密码 → phone → SMS code and new password → login screen on a cleared task; only the new password works. */
	@Test
	public void forgottenPassword() throws Exception {
		Account a = register("secret1");
		ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		click(login, R.id.act_login_forget_pwd);
		ActivityPhone phone = next(ActivityPhone.class);
		type(phone, R.id.act_phone_ed, a.phone);
		click(phone, R.id.act_phone_btn_next);
		ActivityPassword pwd = next(ActivityPassword.class);
		// The sent-code toast arrives after a server call, so it is awaited; the empty-code toast
		// below is checked at once because the screen raises it without asking the server.
		assertTrue(waitFor(() -> "验证码已经发送".equals(toast())));

		click(pwd, R.id.act_pwd_next_btn);
		assertEquals("请输入验证码", toast());

		// "1" is not the code the server sent, so the server rejects it and no activity may start.
		type(pwd, R.id.act_pwd_code_ed, "1");
		type(pwd, R.id.act_pwd_pwd_ed, "newpass1");
		click(pwd, R.id.act_pwd_next_btn);
		assertTrue(waitFor(() -> "验证码错误".equals(toast())));
		// getNextStartedActivity removes the intent it returns, so null here means the rejected
		// code launched nothing.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// a sign-in page answers: the progress dialog closes and the screen stays
		HttpServer portal = MainActivityTest.portal();
		// The finally block hands the portal to MainActivityTest.leave even when answered throws.
		try {
			click(pwd, R.id.act_pwd_next_btn);
			MainActivityTest.answered("PUT /mivavel/verifyUsers/forgotPassword");
		} finally {
			MainActivityTest.leave(portal);
		}
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// server().smsCode reads the code the server issued for this phone, so this attempt must
		// succeed.
		type(pwd, R.id.act_pwd_code_ed, server().smsCode(a.phone));
		click(pwd, R.id.act_pwd_next_btn);
		login = next(ActivityLogin.class);
		assertTrue(toast(), toast().endsWith("成功，请重新登录"));
		// Masking with both flags checks that both bits are set, whatever other flags the intent
		// carries.
		int clear = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
		assertEquals(clear, login.getIntent().getFlags() & clear);

		// The old password is refused after the reset, and the new one reaches MainActivity.
		logIn(login, a.phone, "secret1");
		assertTrue(waitFor(() -> "密码错误".equals(toast())));
		logIn(login, a.phone, "newpass1");
		next(MainActivity.class);
	}

	/** Setting → change password → login screen, where the new password works. */
	@Test
	public void changePassword() throws Exception {
		Account a = register("secret1");
		storeLogin(a);
		ActivitySetting setting = Robolectric.buildActivity(ActivitySetting.class).setup().get();
		click(setting, R.id.act_set_change_pwd);
		ActivityChangePassword change = next(ActivityChangePassword.class);
		fill(change, "secret1", "newpass2", "newpass2");
		ActivityLogin login = next(ActivityLogin.class);
		assertEquals("修改密码成功，请重新登录", toast());
		// The change screen finishes itself once the login screen is started.
		assertTrue(change.isFinishing());

		logIn(login, a.phone, "newpass2");
		next(MainActivity.class);
	}

	/** Too short or too long, two that differ, a wrong old password: a Toast each, the screen stays, nothing changes. */
	@Test
	public void changePasswordRules() throws Exception {
		Account a = register("secret1");
		storeLogin(a);
		ActivityChangePassword change = Robolectric.buildActivity(ActivityChangePassword.class).setup().get();
		// 33 characters, one over the 32 in the toast; "12345" is one under 6, so both bounds are
		// hit.
		String long33 = "123456789012345678901234567890123";
		for (String p : new String[] { "12345", long33 }) {
			fill(change, "secret1", p, p);
			assertEquals("密码必须为6-32位", toast());
		}
		fill(change, "secret1", "newpass2", "newpass3");
		assertEquals("两次输入的新密码不一致，请重新输入", toast());
		fill(change, "secret2", "newpass2", "newpass2");
		// A wrong old password is only caught by the server, so this toast is awaited rather than
		// read at once.
		assertTrue(waitFor(() -> "修改密码失败，请输入正确的原始密码".equals(toast())));

		assertFalse(change.isFinishing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// Logs in with the original password straight through the login endpoint and asserts the
		// statusCode it answers with.
		String login = "{\"phoneNum\":\"" + a.phone + "\",\"password\":\"secret1\"}";
		assertEquals(5000, call("POST", "http://203.0.113.10/mivavel/verifyUsers/login", login, null)
				.get("statusCode").asInt());
	}

	/**
	 * Only fills in and taps; each caller checks the outcome itself, by a toast or by
	 * next(MainActivity.class).
	 */
	private static void logIn(ActivityLogin login, String tel, String pwd) {
		type(login, R.id.act_login_tel_ed, tel);
		type(login, R.id.act_login_pwd_ed, pwd);
		click(login, R.id.act_login_btn);
	}

	/** Types the three passwords and taps 保存 (android:onClick="save"). */
	private static void fill(ActivityChangePassword change, String old, String pwd, String again) {
		type(change, R.id.act_change_old, old);
		type(change, R.id.act_change_new, pwd);
		type(change, R.id.act_change_new_again, again);
		// The onClick handler is called directly, so the View argument is null.
		change.save(null);
	}
}
