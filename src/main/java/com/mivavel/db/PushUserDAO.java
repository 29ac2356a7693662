/*
 * Keeps push messages in the push_user table in the same shape as the system messages. save
 * serializes the user list into a blob, deletes any stored row whose pushID equals the new one,
 * then inserts a row stamped with the current time. getUserPush returns all rows newest first and
 * deserializes each blob back into a list. Every method opens a writable database into the shared
 * db field, and clear empties the table.
 */
package com.mivavel.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mivavel.beans.BasicUserInfo;
import com.mivavel.beans.PushCustom;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class PushUserDAO {

	private JyDatabaseHelper helper;
	/**
	 * Reassigned by each method, so it only holds the handle of the most recent call.
	 */
	private SQLiteDatabase db;

	public PushUserDAO(Context context) {

		helper = new JyDatabaseHelper(context);
	}

	/**
	 * 保存消息
	 */
	public void save(PushCustom pc) {
		// Saved into the time column; getUserPush orders by it descending, so this message is
		// listed first.
		long time = System.currentTimeMillis();
		db = helper.getWritableDatabase();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] data = null;

		try {
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(pc.getUserInfos()); // 写
			// The flush pushes the stream's buffered bytes into baos before toByteArray copies
			// them.
			oos.flush();
			data = baos.toByteArray();
			oos.close();
			baos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The comparison is done in Java over every stored pushID. A null pushID on either side
		// never matches, so in that case nothing is deleted.
		Cursor c = db.rawQuery("select pushID from push_user ", null);
		while (c.moveToNext()) {
			String pushID = c.getString(c.getColumnIndex("pushID"));
			// 删除数据库中已经存在数据
			if (pushID != null && pushID.equals(pc.getPushID())) {
				// A bound parameter, so the pushID text is matched exactly as given.
				db.execSQL("delete from push_user " + "where pushID = ?", new Object[] { pc.getPushID() });
			}
		}
		c.close();
		// Unlike the system variant, this insert is not in a try block, so an SQL error here
		// reaches the caller.
		db.execSQL(
				"insert into push_user (pushID,userInfos,countOfUser,type,resourceType,resourceID,urlOfImageThumb,content,time)"
						+ "values(?,?,?,?,?,?,?,?,?)",
				new Object[] { pc.getPushID(), data, pc.getCountOfUser(), pc.getType(), pc.getResourceType(),
						pc.getResourceID(), pc.getUrlOfImageThumb(), pc.getContent(), time });

		db.close();

	}

	/**
	 * Builds one new PushCustom per row and returns an empty list when the table has no rows.
	 */
	public List<PushCustom> getUserPush() {
		db = helper.getWritableDatabase();
		List<PushCustom> pcs = new ArrayList<PushCustom>();
		if (db.isOpen()) {
			Cursor c = db.rawQuery("select * from push_user order by time desc", null);

			if (c != null) {
				while (c.moveToNext()) {
					String pushID = c.getString(c.getColumnIndex("pushID")); // 推送ID
					byte[] data = c.getBlob(c.getColumnIndex("userInfos")); // 用户信息
					List<BasicUserInfo> infos = null;
					try {
						// If the stored blob is null, this throws NullPointerException, which is
						// caught and leaves infos null.
						ByteArrayInputStream bais = new ByteArrayInputStream(data);
						ObjectInputStream ois = new ObjectInputStream(bais);
						infos = (List<BasicUserInfo>) ois.readObject();
						ois.close();
						bais.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					int countOfUser = c.getInt(c.getColumnIndex("countOfUser")); // 人数
					int type = c.getInt(c.getColumnIndex("type")); // 推送类型
					int rType = c.getInt(c.getColumnIndex("resourceType")); // 游记/攻略
					long rID = c.getLong(c.getColumnIndex("resourceID")); // 游记ID/攻略ID
					String urlImage = c.getString(c.getColumnIndex("urlOfImageThumb")); // 图片路经
					String content = c.getString(c.getColumnIndex("content")); // 内容
					long time = c.getLong(c.getColumnIndex("time")); // 消息时间
					PushCustom pc = new PushCustom();
					pc.setUrlOfImageThumb(urlImage);
					pc.setContent(content);
					pc.setCountOfUser(countOfUser);
					pc.setPushID(pushID);
					pc.setResourceID(rID);
					pc.setResourceType(rType);
					pc.setTime(time);
					pc.setUserInfos(infos);
					pc.setType(type);
					pcs.add(pc);
				}
				c.close();
				// Reached only when the database opened and the cursor is non-null.
				db.close();
			}
		}

		return pcs;
	}

	public void clear() {
		db = helper.getWritableDatabase();
		// Clears every user push row.
		db.execSQL("delete from push_user");
		db.close();
	}
}
