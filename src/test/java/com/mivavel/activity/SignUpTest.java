/*
 * Robolectric tests for signing up. They cover the registration form and its checks, SMS code
 * verification with a resend after the countdown, and the finish-info screen that collects avatar,
 * birthday, location, gender, industry, nickname, signature and labels before MainActivity opens.
 * The full path is checked against the server's personalInfo and the row UserInfoDAO stores
 * locally. The static helpers drive popups and child screens. pickAvatar relies on
 * Gallery.picture, which it sets before registering the provider. result passes a finished
 * screen's result to the screen that started it, innermost first.
 */
package com.mivavel.activity;

import static com.mivavel.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.mivavel.JYApplication;
import com.mivavel.Phone.Account;
import com.mivavel.R;
import com.mivavel.beans.PersonalInfo;
import com.mivavel.db.UserInfoDAO;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

	@Test
	public void loginRegistVerifyFinishInfoMain() throws Exception {
		server();
		ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		click(login, R.id.act_login_regist);
		ActivityRegist regist = next(ActivityRegist.class);
		String phone = newPhone();
		type(regist, R.id.act_regist_tel_ed, phone);
		type(regist, R.id.act_regist_pwd_ed, "secret1");
		// Ticks the agreement box; without it registration stops at the 请先同意《用户协议》 toast.
		click(regist, R.id.act_regist_check);
		click(regist, R.id.act_regist_btn);
		ActivityVerify verify = next(ActivityVerify.class);
		assertTrue(waitFor(() -> "验证码已经发送".equals(toast())));
		type(verify, R.id.act_verify_code_ed, server().smsCode(phone));
		// The onClick handler is called directly, so its View argument is null.
		verify.next(null);
		ActivityFinishInfo fi = next(ActivityFinishInfo.class);
		assertEquals("secret1", JYApplication.getInstance().getPassword());
		// Waits only for a non-null token, not a non-empty one.
		assertTrue(waitFor(() -> JYApplication.getInstance().getQnToken() != null));

		// The avatar URL checked below must end with this file name, so the name becomes the
		// upload key.
		String key = new File(pickAvatar(fi, R.id.act_finish_info_avatar)).getName();
		// The progress dialog closes once the avatar upload ends.
		assertTrue(waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
		birthday(fi);
		location(fi);
		male(fi);
		click(fi, R.id.act_finish_info_industry);
		ActivityIndustry industry = next(ActivityIndustry.class);
		ListView lv = (ListView) industry.findViewById(R.id.act_industry_lv);
		// The row at index 2 is picked, and the server later reports industry 3.
		View row = lv.getAdapter().getView(2, null, lv);
		assertNotNull(((ImageView) ((ViewGroup) row).getChildAt(0)).getDrawable());
		row.performClick();
		result(fi, industry);
		type(fi, R.id.act_finish_info_nick, "小周");
		type(fi, R.id.act_finish_info_signature, "爱旅行");
		chooseLabels(fi, R.id.act_finish_info_labels);
		click(fi, R.id.act_finish_info_btn_finish);

		final MainActivity main = next(MainActivity.class);
		assertTrue(waitFor(() -> "小周".equals(((TextView) main.findViewById(R.id.menu_nick)).getText().toString())));
		JsonNode p = call("GET", "http://203.0.113.10/mivavel/userInfo/personalInfo", null,
				JYApplication.getInstance().getToken()).get("personalInfo");
		// 1990-5-15 is stored without zero padding.
		assertEquals("1990-5-15", p.get("birth").asText());
		assertEquals(440305, p.get("districtID").asInt());
		assertEquals(1, p.get("gender").asInt());
		assertEquals(3, p.get("industry").asInt());
		assertEquals("爱旅行", p.get("signature").asText());
		// List positions 0 and 5 in chooseLabels become label ids 1 and 6.
		assertEquals("[1, 6]", p.get("userLabels").findValuesAsText("userLabelID").toString());
		String avatar = p.get("urlOfAvatarThumb").asText();
		assertTrue(avatar, avatar.endsWith("/" + key));
		// The local row is keyed by the user id, which the application holds as a String.
		PersonalInfo stored = new UserInfoDAO(main).getUserInfo(Integer.parseInt(JYApplication.getInstance().getUserID()));
		assertEquals("小周", stored.getNickname());
		assertEquals(2, stored.getUserLabels().size());
		assertEquals(avatar, stored.getUrlOfAvatarThumb());
		final ImageView menuAvatar = (ImageView) main.findViewById(R.id.menu_avatar);
		assertTrue(waitFor(() -> menuAvatar.getDrawable().getIntrinsicWidth() == 540));
	}

	@Test
	public void registChecksAndVerifyCodes() throws Exception {
		ActivityRegist regist = Robolectric.buildActivity(ActivityRegist.class).setup().get();
		// Each case is phone, password and expected toast. The box is never ticked inside the
		// loop, so only the last case gets as far as the agreement check.
		String[][] cases = {{"", "secret1", "用户名和密码不能为空"}, {"13000000000", "", "用户名和密码不能为空"},
				{"13000000000", "12345", "密码不能低于6位"},
				{"13000000000", "123456789012345678901234567890123", "密码不能超过32位"},
				{"13000000000", "secret1", "请先同意《用户协议》"}};
		for (String[] c : cases) {
			type(regist, R.id.act_regist_tel_ed, c[0]);
			type(regist, R.id.act_regist_pwd_ed, c[1]);
			click(regist, R.id.act_regist_btn);
			assertEquals(c[2], toast());
			assertNull(shadowOf(regist).getNextStartedActivity());
		}
		String phone = newPhone();
		type(regist, R.id.act_regist_tel_ed, phone);
		// Exactly 32 characters passes, so 32 is allowed and 33 is not.
		type(regist, R.id.act_regist_pwd_ed, "12345678901234567890123456789012");
		click(regist, R.id.act_regist_check);
		click(regist, R.id.act_regist_btn);
		ActivityVerify verify = next(ActivityVerify.class);
		assertEquals(phone, verify.getIntent().getStringExtra("tel"));
		// Waits until the server has issued a code for this phone.
		assertTrue(waitFor(() -> server().smsCode(phone) != null));

		verify.next(null);
		assertEquals("请输入验证码", toast());
		String code = server().smsCode(phone);
		// The typed code is always different from the real one: "1001" if the real code is "1000",
		// otherwise "1000".
		type(verify, R.id.act_verify_code_ed, code.equals("1000") ? "1001" : "1000");
		verify.next(null);
		assertTrue(waitFor(() -> "验证码错误".equals(toast())));
		assertNull(shadowOf(verify).getNextStartedActivity());

		// the countdown ends in a resend button that asks for a new code
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals(View.VISIBLE, verify.findViewById(R.id.act_verify_resend_btn).getVisibility());
		assertEquals(View.GONE, verify.findViewById(R.id.act_verify_count_btn).getVisibility());
		// Clears earlier toasts, so the wait below can only match a toast raised by the resend.
		ShadowToast.reset();
		click(verify, R.id.act_verify_resend_btn);
		assertTrue(waitFor(() -> "验证码已经发送".equals(toast())));
		assertEquals(View.VISIBLE, verify.findViewById(R.id.act_verify_count_btn).getVisibility());
		type(verify, R.id.act_verify_code_ed, server().smsCode(phone));
		verify.next(null);
		next(ActivityFinishInfo.class);
	}

	@Test
	public void finishInfoAsksForEachMissingField() throws Exception {
		Account a = register("secret1");
		storeLogin(a);
		ActivityFinishInfo fi = Robolectric.buildActivity(ActivityFinishInfo.class).setup().get();
		// an upload token the service no longer takes: no avatar is set
		JYApplication.getInstance().setQnToken("expired0token");
		pickAvatar(fi, R.id.act_finish_info_avatar);
		assertTrue(waitFor(() -> "头像上传失败".equals(toast())));
		String[] asks = {"请填写生日信息", "请填写地址信息", "请选择性别", "请填写昵称", "请填写个性签名", "请选择个性标签", "请设置头像"};
		// Each finish tap reports the first missing field; the loop fills that one and taps again.
		// Nothing is filled after the seventh prompt, for the avatar.
		for (int i = 0; i < asks.length; i++) {
			click(fi, R.id.act_finish_info_btn_finish);
			assertEquals(asks[i], toast());
			if (i == 0) {
				birthday(fi);
			} else if (i == 1) {
				location(fi);
			} else if (i == 2) {
				male(fi);
			} else if (i == 3) {
				type(fi, R.id.act_finish_info_nick, "阿周");
			} else if (i == 4) {
				type(fi, R.id.act_finish_info_signature, "签名");
			} else if (i == 5) {
				chooseLabels(fi, R.id.act_finish_info_labels);
			}
		}

		// all filled in, but a sign-in page answers the update: it says so, stays and keeps nothing
		JYApplication.getInstance().setQnToken(
				call("GET", "http://203.0.113.10/mivavel/userInfo/qiniu/uptoken", null, a.token).get("uptoken").asText());
		pickAvatar(fi, R.id.act_finish_info_avatar);
		assertTrue(waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
		HttpServer portal = MainActivityTest.portal();
		try {
			click(fi, R.id.act_finish_info_btn_finish);
			MainActivityTest.answered("PUT /app/userInfo");
		} finally {
			MainActivityTest.leave(portal);
		}
		assertEquals("修改资料失败", toast());
		// The failed update left no nickname in the local row.
		assertNull(new UserInfoDAO(fi).getUserInfo(Integer.parseInt(a.userID)).getNickname());
		assertNull(shadowOf(fi).getNextStartedActivity());
	}

	/** Picks 1990-5-15 on the date wheel. */
	static void birthday(Activity a) throws Exception {
		click(a, R.id.act_finish_info_birthday);
		// The popup just opened by the click is the latest one.
		PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((WheelView) w.getContentView().findViewById(R.id.pop_wheel_left)).setCurrentItem(20);
		((WheelView) w.getContentView().findViewById(R.id.pop_wheel_center)).setCurrentItem(4);
		((WheelView) w.getContentView().findViewById(R.id.pop_wheel_right)).setCurrentItem(14);
		w.getContentView().findViewById(R.id.pop_wheel_finish).performClick();
		assertEquals("1990年5月15日", ((TextView) a.findViewById(R.id.act_finish_info_birthday)).getText().toString());
	}

	/** Picks 广东省深圳市南山区 on the location wheel. */
	static void location(Activity a) throws Exception {
		click(a, R.id.act_finish_info_location);
		PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((WheelView) w.getContentView().findViewById(R.id.pop_wheel_left)).setCurrentItem(2);
		((WheelView) w.getContentView().findViewById(R.id.pop_wheel_center)).setCurrentItem(1);
		((WheelView) w.getContentView().findViewById(R.id.pop_wheel_right)).setCurrentItem(2);
		w.getContentView().findViewById(R.id.pop_wheel_finish).performClick();
		assertEquals("广东省深圳市南山区", ((TextView) a.findViewById(R.id.act_finish_info_location)).getText().toString());
	}

	static void male(Activity a) throws Exception {
		click(a, R.id.act_finish_info_gender);
		// The positive button of the gender popup picks male.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_positive)
				.performClick();
		assertEquals(a.getString(R.string.male), ((TextView) a.findViewById(R.id.act_finish_info_gender)).getText().toString());
	}

	/** Touches the label strip and picks the 1st and 6th labels. */
	static void chooseLabels(Activity a, int strip) throws Exception {
		// The strip opens the chooser on a touch-down, so a raw ACTION_DOWN at (1,1) is sent
		// instead of a click.
		a.findViewById(strip).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		ActivityChooseLabel choose = next(ActivityChooseLabel.class);
		ListView lv = (ListView) choose.findViewById(R.id.act_choose_label_list);
		// Positions 0 and 5 are the 1st and 6th labels.
		lv.setItemChecked(0, true);
		lv.setItemChecked(5, true);
		choose.confirm(null);
		result(a, choose);
	}

	/** The device's gallery (MediaStore images): one picture. */
	public static class Gallery extends ContentProvider {
		static String picture;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(projection);
			if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
				Object[] row = new Object[projection.length];
				for (int k = 0; k < projection.length; k++) {
					row[k] = projection[k].equals("_data") ? picture : "1";
				}
				c.addRow(row);
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Puts a picture in the gallery, picks it from the caller's avatar view and crops it; returns the cropped file. */
	static String pickAvatar(Activity a, int avatar) throws Exception {
		// A new 800x600 red PNG goes under DCIM in the external files dir; mkdirs creates the
		// folder if it is missing.
		File f = new File(a.getExternalFilesDir(null), "DCIM/p" + System.nanoTime() + ".png");
		f.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Gallery.picture = f.getAbsolutePath();
		// The provider is registered after picture is set, so the gallery shows this file.
		Robolectric.setupContentProvider(Gallery.class, "media");
		click(a, avatar);
		ActivityLocalPhoto gallery = next(ActivityLocalPhoto.class);
		((GridView) gallery.findViewById(R.id.act_local_photo_grid)).performItemClick(null, 0, 0);
		ActivityCrop crop = next(ActivityCrop.class);
		crop.next(null);
		// Results go inner first: crop to the gallery, then the gallery to the caller. In the
		// other order, the caller would get the gallery's result before the gallery had received
		// the crop.
		result(gallery, crop);
		result(a, gallery);
		// The path comes from crop's result intent and must point to a non-empty file.
		String path = shadowOf(crop).getResultIntent().getStringExtra("imagePath");
		assertTrue(path, new File(path).length() > 0);
		return path;
	}

	/** Hands what callee finished with back to caller, as the system does. */
	static void result(Activity caller, Activity callee) {
		assertTrue(callee.isFinishing());
		// The callee's own launch intent serves as the request it answers.
		shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(),
				shadowOf(callee).getResultIntent());
	}
}
