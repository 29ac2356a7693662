/*
 * Stores and reads push messages in the push_system table. save turns the message's user list into
 * a blob with Java object serialization, removes any row with the same pushID and inserts a fresh
 * row stamped with the current time. getSystemPush reads every row newest first and turns each
 * blob back into a list. Every method opens a writable database into the shared db field, and
 * clear empties the table.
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

public class PushSystemDAO {

	JyDatabaseHelper helper;
	/**
	 * Set again at the start of each method and closed at its end, so between calls it only holds
	 * the handle from the latest call.
	 */
	SQLiteDatabase db;

	public PushSystemDAO(Context context) {
		helper = new JyDatabaseHelper(context);
	}

	/**
	 * 保存消息
	 */
	public void save(PushCustom pc) {

		// Stored in the time column, which getSystemPush sorts on, so a saved message appears at
		// the top of that list.
		long time = System.currentTimeMillis();
		db = helper.getWritableDatabase();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] data = null;
		try {
			// If serialization throws, data stays null and the insert below still runs, storing a
			// null userInfos value.
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(pc.getUserInfos()); // 写
			// The flush is needed because ObjectOutputStream buffers its output, and toByteArray
			// would otherwise miss the last bytes.
			oos.flush();
			data = baos.toByteArray();
			oos.close();
			baos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// Deleting first keeps one row per pushID, so saving a message again replaces its row
			// and resets its time to now.
			db.execSQL("delete from push_system where pushID = ?", new Object[] { pc.getPushID() });
			db.execSQL(
					"insert into push_system (pushID,userInfos,countOfUser,type,resourceType,resourceID,urlOfImageThumb,content,time)"
							+ "values(?,?,?,?,?,?,?,?,?)",
					new Object[] { pc.getPushID(), data, pc.getCountOfUser(), pc.getType(), pc.getResourceType(),
							pc.getResourceID(), pc.getUrlOfImageThumb(), pc.getContent(), time });
		} catch (Exception e) {
			// A failure in either statement is only printed, and the database is still closed
			// below.
			e.printStackTrace();
		}
		db.close();
	}

	/**
	 * 获取消息列表
	 */
	public List<PushCustom> getSystemPush() {
		db = helper.getWritableDatabase();
		List<PushCustom> pcs = new ArrayList<PushCustom>();
		if (db.isOpen()) {
			// The time column holds currentTimeMillis values, so descending order means newest
			// first.
			Cursor c = db.rawQuery("select * from push_system order by time desc", null);
			if (c != null) {
				while (c.moveToNext()) {
					String pushID = c.getString(c.getColumnIndex("pushID")); // 推送ID
					byte[] data = c.getBlob(c.getColumnIndex("userInfos")); // 用户信息
					List<BasicUserInfo> infos = null;
					try {
						// A null blob makes this constructor throw NullPointerException, which is
						// caught, leaving infos null for that message.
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
				// The close happens only inside the isOpen and cursor checks; an empty table
				// returns an empty list.
				db.close();
			}
		}

		return pcs;
	}

	public void clear() {
		db = helper.getWritableDatabase();
		// Removes all rows at once, with no filter.
		db.execSQL("delete from push_system");
		db.close();
	}
}
