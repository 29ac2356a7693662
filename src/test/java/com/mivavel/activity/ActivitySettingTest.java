/*
 * Drives the settings area end to end under Robolectric: the push switches, feedback, the about
 * screen and update check, logging out and exiting, clearing the cache, and the custom switch
 * widget. Each test works against the shared test server through the statically imported helpers.
 * Screens are opened either from the side menu or by building them directly. Confirmation popups
 * are read and tapped through the three private helpers. Those helpers always act on the most
 * recent popup window of the application, so each must be called after the tap that shows that
 * popup.
 */
package com.mivavel.activity;

import static com.mivavel.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Process;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.mivavel.JYApplication;
import com.mivavel.Phone.Account;
import com.mivavel.R;
import com.mivavel.chatsdk.HxHelper;
import com.mivavel.tools.PreferenceUtils;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class ActivitySettingTest {

	private static PopupWindow pop() {
		// Returns the latest popup the application shadow recorded; an earlier popup in the same
		// test can no longer be reached through it.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static String popText(int id) {
		// Casts the found view to TextView, so the id must name a text view inside the popup's
		// content.
		return ((TextView) pop().getContentView().findViewById(id)).getText().toString();
	}

	private static void popClick(int id) {
		// performClick runs the view's click listener synchronously, as a tap would.
		pop().getContentView().findViewById(id).performClick();
	}

	@Test
	public void menuSettingsPushFeedbackAboutLogout() throws Exception {
		Account a = register("secret1");
		// The login is stored before MainActivity is built, so it opens for a logged-in user and
		// the side menu can be used.
		storeLogin(a);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.menu_setting);
		ActivitySetting setting = next(ActivitySetting.class);

		// push switches: off, then the do-not-disturb one on again
		click(setting, R.id.act_set_push);
		ActivityPush push = next(ActivityPush.class);
		click(push, R.id.act_push_switch_alarm);
		click(push, R.id.act_push_switch_bother);
		// With the do-not-disturb switch off, the push service gets a silent duration of 0, so no
		// quiet hours apply.
		assertEquals(0, PushManager.getInstance().getSilentDuration());
		click(push, R.id.act_push_switch_bother);
		// Turning it back on sets quiet hours that start at 23:00 and last 9 hours, that is until
		// 08:00.
		assertEquals(23, PushManager.getInstance().getSilentBeginHour());
		assertEquals(9, PushManager.getInstance().getSilentDuration());
		// The alarm switch turned off first still holds for the chat model's notification setting.
		assertFalse(HxHelper.getInstance().getModel().getSettingMsgNotification());
		// a new screen shows the kept state: one tap turns the alarm back on
		click(Robolectric.buildActivity(ActivityPush.class).setup().get(), R.id.act_push_switch_alarm);
		assertTrue(PreferenceUtils.getInstance(main).getAlarmOpen());

		// feedback reaches the server
		click(setting, R.id.act_set_feedback);
		final ActivityFeedback feedback = next(ActivityFeedback.class);
		// The phone number makes the opinion unique on the shared server, so the contains check
		// below cannot match someone else's feedback.
		String opinion = "好用 " + a.phone;
		type(feedback, R.id.act_feedback_content, opinion);
		type(feedback, R.id.act_feedback_contact, a.phone);
		// commit is the click handler, called directly with a null view.
		feedback.commit(null);
		assertTrue(waitFor(() -> "success".equals(toast())));
		// Both fields are emptied only after a successful send; feedbackNeedsContent shows the
		// text staying on failure.
		assertEquals("", ((TextView) feedback.findViewById(R.id.act_feedback_content)).getText().toString());
		assertEquals("", ((TextView) feedback.findViewById(R.id.act_feedback_contact)).getText().toString());
		assertTrue(server().feedbacks().toString().contains(opinion));

		// about: the agreement
		click(setting, R.id.act_set_about);
		ActivityAbout about = next(ActivityAbout.class);
		click(about, R.id.act_about_provision);
		next(ActivityProvision.class);

		// log out: the stored login is gone and the login screen replaces the old ones
		click(setting, R.id.act_set_exit);
		// The exit button asks first: the positive button logs out, the negative one leaves the
		// app.
		popClick(R.id.pop_positive);
		Intent login = shadowOf(setting).getNextStartedActivity();
		assertEquals(ActivityLogin.class.getName(), login.getComponent().getClassName());
		// Masked so other flags the intent may carry do not matter; both NEW_TASK and CLEAR_TASK
		// must be set for the login screen to replace the task's earlier screens.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
				login.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
		// Token and user ID are emptied to "", not set to null.
		assertEquals("", JYApplication.getInstance().getToken());
		assertEquals("", JYApplication.getInstance().getUserID());

		// exit closes the app's screens
		click(setting, R.id.act_set_exit);
		popClick(R.id.pop_negative);
		assertTrue(main.isFinishing());
		assertTrue(setting.isFinishing());
		// ShadowProcess only records the kill, so the test JVM keeps running.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void clearCacheShowsAndEmptiesCacheAndFiles() throws Exception {
		// One file in a subfolder of the cache dir and one in the files dir: 1024 + 2048 = 3072
		// bytes.
		File cache = new File(JYApplication.getInstance().getCacheDir(), "a/b.bin");
		File files = new File(JYApplication.getInstance().getFilesDir(), "c.bin");
		cache.getParentFile().mkdirs();
		write(cache, 1024);
		write(files, 2048);
		ActivitySetting setting = Robolectric.buildActivity(ActivitySetting.class).setup().get();
		click(setting, R.id.act_set_clear);
		// 3072 / 1024 = 3.00, so the size is summed over both directories and shown in KB with two
		// decimals; an empty total shows as 0B.
		assertEquals("清除缓存？ (3.00KB)", popText(R.id.pop_title));
		popClick(R.id.pop_positive);
		assertEquals("清除缓存成功", toast());
		assertFalse(cache.exists());
		assertFalse(files.exists());
		// The cache directory itself stays; only its contents go.
		assertTrue(JYApplication.getInstance().getCacheDir().isDirectory());
		click(setting, R.id.act_set_clear);
		assertEquals("清除缓存？ (0B)", popText(R.id.pop_title));
		// cancel keeps what is there
		write(files, 10);
		popClick(R.id.pop_negative);
		assertTrue(files.exists());
	}

	@Test
	public void feedbackNeedsContent() throws Exception {
		Account a = register("secret1");
		storeLogin(a);
		int before = server().feedbacks().size();
		ActivityFeedback feedback = Robolectric.buildActivity(ActivityFeedback.class).setup().get();
		type(feedback, R.id.act_feedback_contact, a.phone);
		feedback.commit(null);
		assertEquals("请填写反馈意见", toast());
		// Idles 500 ms so that a request, had one been sent, would have time to reach the server
		// before the count is compared.
		idle(500);
		assertEquals(before, server().feedbacks().size());
		assertEquals(a.phone, ((TextView) feedback.findViewById(R.id.act_feedback_contact)).getText().toString());

		// blanks only: the server refuses it, so no success and the text stays
		type(feedback, R.id.act_feedback_content, "  ");
		feedback.commit(null);
		assertTrue(waitFor(() -> "反馈失败".equals(toast())));
		assertEquals("  ", ((TextView) feedback.findViewById(R.id.act_feedback_content)).getText().toString());
		assertEquals(before, server().feedbacks().size());
	}

	@Test
	public void updateComparesWithPublishedVersion() throws Exception {
		// The finally block puts the published version back to 1.0.0, the app's own version, so
		// later tests on the same server are not offered an update.
		try {
			ActivityAbout about = Robolectric.buildActivity(ActivityAbout.class).setup().get();
			server().publishVersion("1.0.0");
			click(about, R.id.act_about_update);
			// The same version as the app gives only a toast and no dialog.
			assertTrue(waitFor(() -> "已是最新版本".equals(toast())));
			assertNull(ShadowAlertDialog.getLatestAlertDialog());

			// 1.0.10 is newer than 1.0.0, so an update dialog naming it must appear.
			server().publishVersion("1.0.10");
			click(about, R.id.act_about_update);
			assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(dialog.isShowing());
			assertTrue(shadowOf(dialog).getMessage().toString().contains("1.0.10"));
		} finally {
			server().publishVersion("1.0.0");
		}
	}

	@Test
	public void switchDeclaredOffStartsOff() {
		com.mivavel.widgets.JySwitch js = new com.mivavel.widgets.JySwitch(RuntimeEnvironment.getApplication(),
				Robolectric.buildAttributeSet().addAttribute(R.attr.switchState, "false").build());
		// A one-element array, because the lambda can capture only effectively final locals.
		final boolean[] checked = { false };
		js.setOnStateChangeListener((v, on) -> checked[0] = on);
		js.performClick();
		// One click reports true only if the switch started off, as the false attribute declares.
		assertTrue(checked[0]);
	}

	private static void write(File f, int bytes) throws Exception {
		// Writes the given number of zero bytes and replaces any earlier content, so the file's
		// size is exactly bytes.
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[bytes]);
		out.close();
	}
}
