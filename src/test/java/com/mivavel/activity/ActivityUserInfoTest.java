/*
 * Checks the profile screen against the server and the local database. A profile set through the
 * API shows on the side menu and the info screen, and a failed avatar upload is reported. A new
 * avatar and nickname then reach the menu, the server and the local row. The helpers read a text
 * view, the server's personal info, or the local row for the account's user ID.
 */
package com.mivavel.activity;

import static com.mivavel.Phone.*;
import static org.junit.Assert.*;

import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.mivavel.JYApplication;
import com.mivavel.Phone.Account;
import com.mivavel.R;
import com.mivavel.beans.PersonalInfo;
import com.mivavel.db.UserInfoDAO;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityUserInfoTest {

	@Test
	public void menuAvatarUserInfoEditAvatarAndNickname() throws Exception {
		Account a = register("secret1");
		// Province 44, city 4403 and district 440305 are shown below, joined as one location
		// string.
		call("PUT", "http://203.0.113.10/app/userInfo", "{\"nickname\":\"老周\",\"gender\":1,\"birth\":\"1990-5-15\","
				+ "\"industry\":3,\"provinceID\":44,\"cityID\":4403,\"districtID\":440305,\"signature\":\"爱旅行\","
				+ "\"userLabels\":[{\"userLabelID\":1,\"userLabelName\":\"跑步\",\"userLabelIcon\":\"label_icon_sport\","
				+ "\"userLabelColour\":\"green\"}]}", a.token);
		storeLogin(a);
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final TextView menuNick = (TextView) main.findViewById(R.id.menu_nick);
		assertTrue(waitFor(() -> "老周".equals(menuNick.getText().toString())));

		click(main, R.id.menu_avatar);
		ActivityUserInfo info = next(ActivityUserInfo.class);
		assertEquals("老周", text(info, R.id.act_myinfo_nick));
		assertEquals(info.getString(R.string.male), text(info, R.id.act_myinfo_gender));
		assertEquals("广东省深圳市南山区", text(info, R.id.act_myinfo_location));
		assertEquals("1990-5-15", text(info, R.id.act_myinfo_birthday));
		// Waits in two steps, first for any upload token and then for a non-empty one, before the
		// token is swapped.
		assertTrue(waitFor(() -> JYApplication.getInstance().getQnToken() != null));

		// an upload token the service no longer takes: no profile update, a Toast
		assertTrue(waitFor(() -> !JYApplication.getInstance().getQnToken().isEmpty()));
		String qn = JYApplication.getInstance().getQnToken();
		// An invalid token is swapped in and the real one restored afterwards, so the next pick
		// uploads normally.
		JYApplication.getInstance().setQnToken("expired0token");
		SignUpTest.pickAvatar(info, R.id.act_myinfo_avatar);
		assertTrue(waitFor(() -> "头像上传失败".equals(toast())));
		JYApplication.getInstance().setQnToken(qn);

		// pickAvatar returns the picked file's path; its file name is the key that the uploaded
		// avatar URL must end with.
		String key = new File(SignUpTest.pickAvatar(info, R.id.act_myinfo_avatar)).getName();
		assertTrue(waitFor(() -> "修改资料成功".equals(toast())));
		type(info, R.id.act_myinfo_nick, "小周");
		info.back(null);
		assertTrue(info.isFinishing());
		// The menu nickname is checked without waiting, while the server and the local row are
		// polled.
		assertEquals("小周", menuNick.getText().toString());
		assertTrue(waitFor(() -> "小周".equals(personalInfo(a).get("nickname").asText())));

		JsonNode p = personalInfo(a);
		String avatar = p.get("urlOfAvatarThumb").asText();
		assertTrue(avatar, avatar.endsWith("/" + key));
		// Thumbnail and full avatar URL must be the same value.
		assertEquals(avatar, p.get("urlOfAvatar").asText());
		assertEquals("爱旅行", p.get("signature").asText());
		assertTrue(waitFor(() -> "小周".equals(row(a).getNickname())));
		assertEquals(avatar, row(a).getUrlOfAvatarThumb());
		assertEquals(440305, row(a).getDistrictID());
		final ImageView menuAvatar = (ImageView) main.findViewById(R.id.menu_avatar);
		assertTrue(waitFor(() -> menuAvatar.getDrawable().getIntrinsicWidth() == 540));
	}

	private static String text(ActivityUserInfo info, int id) {
		return ((TextView) info.findViewById(id)).getText().toString();
	}

	private static JsonNode personalInfo(Account a) throws Exception {
		return call("GET", "http://203.0.113.10/mivavel/userInfo/personalInfo", null, a.token).get("personalInfo");
	}

	private static PersonalInfo row(Account a) {
		// Reads the locally stored profile row for this account's numeric user ID.
		return new UserInfoDAO(JYApplication.getInstance()).getUserInfo(Integer.parseInt(a.userID));
	}
}
