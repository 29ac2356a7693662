/*
 * Robolectric tests of UserInfoDAO. One test saves a full profile for user 7, applies a
 * FinishInfoBean through updateUserInfo with type 1 to 9, and compares a pipe-joined snapshot of
 * the row after each step. The other saves labels that cannot be serialized and checks that the
 * rest of the profile still reads back. The label helper builds label beans, and the row helper
 * flattens user 7's stored profile.
 */
package com.mivavel.db;

import static org.junit.Assert.*;

import com.mivavel.JYApplication;
import com.mivavel.beans.FinishInfoBean;
import com.mivavel.beans.PersonalInfo;
import com.mivavel.beans.UserLabelBean;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserInfoDAOTest {

	@Test
	public void updateUserInfoChangesOnlyTheColumnsOfItsType() {
		JYApplication.getInstance().setUserID("7");
		UserInfoDAO dao = new UserInfoDAO(JYApplication.getInstance());
		// Before any save, reading user 7 gives a profile whose userID is 0, not null, so a
		// missing row does not throw here.
		assertEquals(0, dao.getUserInfo(7).getUserID());
		PersonalInfo p = new PersonalInfo();
		p.setUserID(7);
		p.setNickname("n0");
		dao.saveUserInfo(p);
		p.setNickname("n");
		p.setGender(1);
		p.setBirth("1990-1-1");
		p.setIndustry(1);
		p.setUrlOfAvatar("a");
		p.setUrlOfAvatarThumb("t");
		p.setSignature("s");
		p.setProvinceID(11);
		p.setCityID(1101);
		p.setDistrictID(110101);
		p.setUserLabels(Collections.singletonList(label(1)));
		// Saving the same userID again must replace the earlier row: the snapshot shows nickname
		// n, not n0.
		dao.saveUserInfo(p);
		assertEquals("n|1|1990-1-1|1|a|t|s|11|1101|110101|[1]", row(dao));

		FinishInfoBean f = new FinishInfoBean();
		f.setNickname("N");
		f.setGender(2);
		f.setBirth("2000-2-2");
		f.setIndustry(8);
		f.setUrlOfAvatar("A");
		f.setUrlOfAvatarThumb("T");
		f.setSignature("S");
		f.setProvinceID(44);
		f.setCityID(4403);
		f.setDistrictID(440305);
		f.setUserLabels(Collections.singletonList(label(6)));
		// Expected row after each type, applied cumulatively. Type 1 changes only the signature (s
		// to S), 2 the birth date, 3 the avatar and its thumb, 4 the gender, 5 the nickname, 6
		// nothing, 7 province, city and district together, 8 the industry and 9 the labels ([1] to
		// [6]).
		String[] after = {"n|1|1990-1-1|1|a|t|S|11|1101|110101|[1]", "n|1|2000-2-2|1|a|t|S|11|1101|110101|[1]",
				"n|1|2000-2-2|1|A|T|S|11|1101|110101|[1]", "n|2|2000-2-2|1|A|T|S|11|1101|110101|[1]",
				"N|2|2000-2-2|1|A|T|S|11|1101|110101|[1]", "N|2|2000-2-2|1|A|T|S|11|1101|110101|[1]",
				"N|2|2000-2-2|1|A|T|S|44|4403|440305|[1]", "N|2|2000-2-2|8|A|T|S|44|4403|440305|[1]",
				"N|2|2000-2-2|8|A|T|S|44|4403|440305|[6]"};
		// One bean with every field set is reused, so each step proves that its type copies only
		// its own columns; the message names the failing type.
		for (int type = 1; type <= 9; type++) {
			f.setType(type);
			dao.updateUserInfo(f);
			assertEquals("type " + type, after[type - 1], row(dao));
		}
	}

	/** Labels that fail to serialize leave a null userLabels column: the profile still reads back, without labels. */
	@Test
	public void nullLabelsColumnStillReadsTheProfile() {
		UserInfoDAO dao = new UserInfoDAO(JYApplication.getInstance());
		PersonalInfo p = new PersonalInfo();
		p.setUserID(8);
		p.setNickname("n");
		p.setUserLabels(Arrays.asList(label(1), label(2)).subList(0, 1)); // a sublist is not Serializable
		dao.saveUserInfo(p);
		PersonalInfo i = dao.getUserInfo(8);
		assertEquals("n", i.getNickname());
		assertNull(i.getUserLabels());
	}

	/**
	 * Builds a label with the given ID, the name "l" plus the ID, and the colour green.
	 */
	private static UserLabelBean label(int id) {
		UserLabelBean l = new UserLabelBean();
		l.setUserLabelID(id);
		l.setUserLabelName("l" + id);
		l.setUserLabelColour("green");
		return l;
	}

	/**
	 * Needs user 7 to have at least one label, since get(0) is read. Example: labels [1] give
	 * "[1]", while two labels starting with 1 would give "[1+]".
	 */
	private static String row(UserInfoDAO dao) {
		PersonalInfo i = dao.getUserInfo(7);
		return i.getNickname() + "|" + i.getGender() + "|" + i.getBirth() + "|" + i.getIndustry() + "|"
				+ i.getUrlOfAvatar() + "|" + i.getUrlOfAvatarThumb() + "|" + i.getSignature() + "|" + i.getProvinceID()
				+ "|" + i.getCityID() + "|" + i.getDistrictID() + "|[" + i.getUserLabels().get(0).getUserLabelID()
				+ (i.getUserLabels().size() == 1 ? "]" : "+]");
	}
}
