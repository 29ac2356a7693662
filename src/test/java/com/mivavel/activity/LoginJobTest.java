package com.mivavel.activity;

import static com.mivavel.Phone.*;
import static org.junit.Assert.*;

import android.widget.TextView;

import com.mivavel.JYApplication;
import com.mivavel.Phone.Account;
import com.mivavel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

	@Test
	public void launcherGuideLoginMain() throws Exception {
		Account a = register("secret1");
		call("PUT", "http://203.0.113.10/app/userInfo", "{\"nickname\":\"阿明\",\"gender\":1}", a.token);

		ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
		assertEquals("1.0.0", ((TextView) splash.findViewById(R.id.act_splash_version)).getText().toString());
		ActivityGuide guide = next(ActivityGuide.class);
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

		// a second launch skips the guide
		Robolectric.buildActivity(ActivitySplash.class).setup();
		next(MainActivity.class);
	}
}
