/*
 * Keeps user profiles in the user_info table, storing each user's label list as a blob made with
 * Java object serialization. The PersonalInfo save replaces any existing row for that userID. The
 * FinishInfoBean save inserts a row for the application's current user without deleting first.
 * getUserInfo and getBasicUserInfo read rows back, and updateUserInfo changes one group of columns
 * chosen by a type code. Each method opens a writable database into the shared db field and closes
 * it before returning.
 */
package com.mivavel.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mivavel.JYApplication;
import com.mivavel.beans.BasicUserInfo;
import com.mivavel.beans.FinishInfoBean;
import com.mivavel.beans.PersonalInfo;
import com.mivavel.beans.UserLabelBean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

public class UserInfoDAO {

	private JyDatabaseHelper helper;
	/**
	 * Reassigned and closed by every method, so it holds no open connection between calls.
	 */
	private SQLiteDatabase db;

	public UserInfoDAO(Context context) {

		helper = new JyDatabaseHelper(context);

	}

	/**
	 * 保存用户信息
	 * 
	 * @param info
	 *            用户信息
	 */
	public void saveUserInfo(PersonalInfo info) {
		db = helper.getWritableDatabase();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] data = null;
		try {
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(info.getUserLabels()); // 写
			oos.flush();
			// The flush above makes sure the stream's buffered bytes are in baos before they are
			// copied; on IOException data stays null.
			data = baos.toByteArray();
			oos.close();
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Checks every stored userID in Java; each match issues a delete of all rows with that id,
		// so later matches delete nothing.
		Cursor c = db.rawQuery("select userID from user_info", null);
		while (c.moveToNext()) {
			long userID = c.getLong(c.getColumnIndex("userID"));
			// 删除数据库中已经存在数据
			if (userID == info.getUserID()) {
				db.execSQL("delete from user_info " + "where userID = " + info.getUserID());
			}
		}
		c.close();
		// The row is inserted after the delete, so each saved userID ends up with this row only,
		// with the labels blob bound as a parameter.
		db.execSQL(
				"insert into user_info (userID,nickname,gender,age,birth,industry,urlOfAvatar,urlOfAvatarThumb,signature,userLabels,cityID,provinceID,districtID) values("
						+ "?,?,?,?,?,?,?,?,?,?,?,?,?)",
				new Object[] { info.getUserID(), info.getNickname(), info.getGender(), info.getAge(), info.getBirth(),
						info.getIndustry(), info.getUrlOfAvatar(), info.getUrlOfAvatarThumb(), info.getSignature(),
						data, info.getCityID(), info.getProvinceID(), info.getDistrictID() });

		db.close();
	}

	/**
	 * 保存用户信息
	 * 
	 * @param fib
	 *            用户信息
	 */
	public void saveUserInfo(FinishInfoBean fib) {
		db = helper.getWritableDatabase();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] data = null;
		try {
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(fib.getUserLabels()); // 写
			oos.flush();
			data = baos.toByteArray();
			oos.close();
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// parseInt throws NumberFormatException if the application user ID is null or not numeric,
		// before anything is inserted.
		int userid = Integer.parseInt(JYApplication.getInstance().getUserID());
		// Age is not in the column list, and no delete runs first, so an existing row for this
		// user is kept alongside the new one.
		db.execSQL("insert into user_info (userID,nickname,gender,birth,industry,urlOfAvatar,urlOfAvatarThumb,signature,userLabels,cityID,provinceID,districtID) values("
				+ "?,?,?,?,?,?,?,?,?,?,?,?)",
				new Object[] { userid, fib.getNickname(), fib.getGender(), fib.getBirth(), fib.getIndustry(),
						fib.getUrlOfAvatar(), fib.getUrlOfAvatarThumb(), fib.getSignature(), data, fib.getCityID(),
						fib.getProvinceID(), fib.getDistrictID() });

		db.close();
	}

	/**
	 * 获取用户信息
	 * 
	 * @param userID
	 *            用户ID
	 */
	public PersonalInfo getUserInfo(int userID) {

		PersonalInfo info = null;
		db = helper.getWritableDatabase();
		Cursor c = db.rawQuery("select * from user_info where userID = " + userID, null);
		if (c != null) {
			// The object is created even for zero rows, so the caller gets an empty PersonalInfo
			// instead of null; with several rows, the last row read wins.
			info = new PersonalInfo();

			while (c.moveToNext()) {
				int userId = c.getInt(c.getColumnIndex("userID"));
				String nickname = c.getString(c.getColumnIndex("nickname"));
				int gender = c.getInt(c.getColumnIndex("gender"));
				int age = c.getInt(c.getColumnIndex("age"));
				String birth = c.getString(c.getColumnIndex("birth"));
				int industry = c.getInt(c.getColumnIndex("industry"));
				String urlOfAvatar = c.getString(c.getColumnIndex("urlOfAvatar"));
				String urlOfAvatarThumb = c.getString(c.getColumnIndex("urlOfAvatarThumb"));
				String signature = c.getString(c.getColumnIndex("signature"));
				int cityID = c.getInt(c.getColumnIndex("cityID"));
				int provinceID = c.getInt(c.getColumnIndex("provinceID"));
				int districtID = c.getInt(c.getColumnIndex("districtID"));
				byte[] data = c.getBlob(c.getColumnIndex("userLabels"));
				List<UserLabelBean> ulb = null;
				try {
					// A null labels blob throws NullPointerException here, which is caught,
					// leaving the labels null.
					ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
					ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
					ulb = (List<UserLabelBean>) objectInputStream.readObject();
					objectInputStream.close();
					byteArrayInputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

				info.setUserID(userId);
				info.setNickname(nickname);
				info.setAge(age);
				info.setBirth(birth);
				info.setIndustry(industry);
				info.setGender(gender);
				info.setUrlOfAvatar(urlOfAvatar);
				info.setUrlOfAvatarThumb(urlOfAvatarThumb);
				info.setSignature(signature);
				info.setCityID(cityID);
				info.setProvinceID(provinceID);
				info.setDistrictID(districtID);
				info.setUserLabels(ulb);
			}
			c.close();

			db.close();
		}

		return info;
	}

	/**
	 * 更新个人信息
	 * 
	 * @param fib
	 *            type: 1、签名 2、生日 3、头像 4、性别 5、昵称 7、居住地 8、行业 9、用户标签
	 */

	public void updateUserInfo(FinishInfoBean fib) {
		db = helper.getWritableDatabase();
		String sql = null;
		int type = fib.getType();

		// Types 1 to 5 and 7 to 9 each update their own columns for the current user; 6 or any
		// other value falls to default, and the database is only opened and closed.
		switch (type) {
		case 1:// 签名
			sql = "update user_info set signature = ? where userID = "
					+ JYApplication.getInstance().getUserID();

			db.execSQL(sql, new Object[] { fib.getSignature() });
			break;

		case 2:// 生日
			sql = "update user_info set birth = ? where userID = "
					+ JYApplication.getInstance().getUserID();

			db.execSQL(sql, new Object[] { fib.getBirth() });
			break;
		case 3: // 头像
			sql = "update user_info set urlOfAvatar = ?,urlOfAvatarThumb = ? where userID = "
					+ JYApplication.getInstance().getUserID();
			db.execSQL(sql, new Object[] { fib.getUrlOfAvatar(), fib.getUrlOfAvatarThumb() });
			break;
		case 4://性别
			// The int gender value is written directly into the SQL text, while the text fields
			// above use bound parameters.
			sql = "update user_info set gender = " + fib.getGender() + " where userID ="
					+ JYApplication.getInstance().getUserID();
			db.execSQL(sql);
			break;
		case 5://昵称
			sql = "update user_info set nickname = ? where userID ="
					+ JYApplication.getInstance().getUserID();
			db.execSQL(sql, new Object[] { fib.getNickname() });
			break;
		case 7:// 居住地
			// Province, city and district are written together in one statement, so all three
			// change at once.
			sql = "update user_info set provinceID = " + fib.getProvinceID() + ",cityID =" + fib.getCityID()
					+ ",districtID =" + fib.getDistrictID() + " where userID = "
					+ JYApplication.getInstance().getUserID();
			db.execSQL(sql);
			break;
		case 8://行业
			sql = "update user_info set industry = " + fib.getIndustry() + " where userID ="
					+ JYApplication.getInstance().getUserID();
			db.execSQL(sql);
			break;
		case 9: // 用户标签
			// The labels are serialized the same way as on save, so getUserInfo can read them back
			// with readObject.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] data = null;
			try {
				ObjectOutputStream oos = new ObjectOutputStream(baos);
				oos.writeObject(fib.getUserLabels()); // 写
				oos.flush();
				data = baos.toByteArray();
				oos.close();
				baos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			sql = "update user_info set userLabels = ? where userID = ?";
			// Here the userID is bound as a parameter instead of being appended like in the other
			// cases.
			db.execSQL(sql, new Object[] { data, JYApplication.getInstance().getUserID() });
			break;

		default:
			break;
		}
		db.close();
	}

	/**
	 * 获取个人信息(id,nickname,head);
	 * 
	 * @param id
	 *            用户ID
	 * @return BasicUserInfo
	 */
	public BasicUserInfo getBasicUserInfo(int id) {
		// Stays null only when the database is not open; otherwise the object is returned even if
		// no row matched.
		BasicUserInfo bui = null;
		db = helper.getWritableDatabase();
		if (db.isOpen()) {
			Cursor c = db.rawQuery("select userID,nickname,urlOfAvatarThumb from user_info where userID = " + id, null);
			if (c != null) {
				bui = new BasicUserInfo();
				// A userID normally has one row, but if several exist the fields of the last row
				// read are kept.
				while (c.moveToNext()) {
					int userID = c.getInt(c.getColumnIndex("userID"));
					String nickname = c.getString(c.getColumnIndex("nickname"));
					String urlOfAvatarThumb = c.getString(c.getColumnIndex("urlOfAvatarThumb"));
					bui.setNickname(nickname);
					bui.setUrlOfAvatarThumb(urlOfAvatarThumb);
					bui.setUserID(userID);

				}
				c.close();
			}
			db.close();
		}
		return bui;
	}
}
