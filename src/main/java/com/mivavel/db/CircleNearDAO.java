/*
 * Caches nearby dynamics (DynamicResp) in the circle_near table. Plain fields go into their own
 * columns. Image labels, user info, likes and comments are Java-serialized into byte arrays, and
 * both getDynamics methods read them back. Every method opens the database through the shared
 * helper, keeps it in the db field and closes it before returning, so no connection stays open
 * between calls. updateDynamic and the list overload both hand off to the single-item saveDynamic,
 * which replaces any row with the same dynamicID.
 */
package com.mivavel.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mivavel.beans.BasicUserInfo;
import com.mivavel.beans.DynamicCommentResp;
import com.mivavel.beans.DynamicResp;
import com.mivavel.beans.ImageLabelReq;
import com.mivavel.beans.SimpleUserInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

public class CircleNearDAO {

	/**
	 * Opens the per-user database when getWritableDatabase is called; every method of this DAO
	 * goes through it.
	 */
	private JyDatabaseHelper helper;
	/**
	 * Holds the connection of the call in progress; each method reassigns it and closes it before
	 * returning.
	 */
	private SQLiteDatabase db;

	public CircleNearDAO(Context context) {
		helper = new JyDatabaseHelper(context);
	}

	/**
	 * Writes one dynamic as a new row after removing any row with the same dynamicID, so saving
	 * the same dynamic again overwrites the cached copy instead of breaking the primary key.
	 */
	public void saveDynamic(DynamicResp dr) {
		db = helper.getWritableDatabase();

		ByteArrayOutputStream labelos = new ByteArrayOutputStream();
		ByteArrayOutputStream infoos = new ByteArrayOutputStream();
		ByteArrayOutputStream likeos = new ByteArrayOutputStream();
		ByteArrayOutputStream commos = new ByteArrayOutputStream();

		byte[] labels = null;
		byte[] info = null;
		byte[] likes = null;
		byte[] comments = null;
		try {
			// All four object streams write their headers before any object is written, and each
			// buffer becomes a byte array only after flush, so the buffered bytes are included.
			ObjectOutputStream oosLabel = new ObjectOutputStream(labelos);
			ObjectOutputStream oosInfo = new ObjectOutputStream(infoos);
			ObjectOutputStream oosLike = new ObjectOutputStream(likeos);
			ObjectOutputStream oosComm = new ObjectOutputStream(commos);

			oosLabel.writeObject(dr.getImageLabels());
			oosLabel.flush();
			labels = labelos.toByteArray();
			oosLabel.close();
			labelos.close();
			
			oosInfo.writeObject(dr.getSimpleUserInfo());
			oosInfo.flush();
			info = infoos.toByteArray();
			oosInfo.close();
			infoos.close();
			
			oosLike.writeObject(dr.getLikes());
			oosLike.flush();
			likes = likeos.toByteArray();
			oosLike.close();
			likeos.close();
			
			oosComm.writeObject(dr.getComments());
			oosComm.flush();
			comments = commos.toByteArray();
			oosComm.close();
			commos.close();
		} catch (IOException e) {
			// On failure, the arrays not yet filled stay null and are stored as SQL NULL, which
			// makes the readers leave all four serialized fields null for that row.
			e.printStackTrace();
		}

		// Stored as 1 for liked and 0 otherwise; the readers treat only 1 as liked.
		int islike = 0;
		if (dr.isLikeOrNot()) {
			islike = 1;
		}
		
		// Scans every cached ID and deletes the matching row so the insert below finds the
		// dynamicID free; each save reads the whole table once.
		Cursor c = db.rawQuery("select dynamicID from circle_near ", null);
		while (c.moveToNext()) {
			long dynamicID = c.getLong(c.getColumnIndex("dynamicID"));
			if (dynamicID == dr.getDynamicID()) {
				db.execSQL("delete from circle_near where dynamicID = " + dr.getDynamicID());
			}
		}
		c.close();

		// Bind values follow the column list in order; the serialized arrays go into columns
		// declared text, and SQLite keeps them as blobs, so getBlob returns them unchanged.
		String insert = "insert into circle_near "
					+ "(dynamicID,urlOfImage,urlOfImageThumb,longitude," 
					+ "latitude,provinceID,cityID,moment,imageLabels,"
					+ "countOfComment,countOfLike,likeOrNot,simpleUserInfo,likes,comments) values"
					+ "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

		db.execSQL(insert, new Object[] { dr.getDynamicID(), dr.getUrlOfImage(), dr.getUrlOfImageThumb(),
				dr.getLongitude(), dr.getLatitude(), dr.getProvinceID(), dr.getCityID(), dr.getMoment(), labels,
				dr.getCountOfComment(), dr.getCountOfLike(), islike, info, likes, comments });
		db.close();
	}

	/**
	 * 只替换已缓存的同一条动态（如点赞后），没缓存的不插入
	 */
	public void updateDynamic(DynamicResp dr) {
		// Closes its own connection before handing off, because saveDynamic opens and closes one
		// through the same db field.
		db = helper.getWritableDatabase();
		Cursor c = db.rawQuery("select dynamicID from circle_near where dynamicID = ?", new String[]{String.valueOf(dr.getDynamicID())});
		// True only when a row with this dynamicID already exists.
		boolean cached = c.moveToNext();
		c.close();
		db.close();
		if (cached) {
			saveDynamic(dr);
		}
	}

	/**
	 * Saves items one at a time in list order, each with its own open and close, so earlier items
	 * stay saved if a later one throws.
	 */
	public void saveDynamic(List<DynamicResp> drs) {
		for (DynamicResp dr : drs) {
			saveDynamic(dr);
		}
	}

	/**
	 * Returns one page of cached dynamics, newest moment first: start=20 and count=10 give the
	 * 21st to 30th rows. Both values are concatenated into the SQL text, and SQLite treats a
	 * negative limit as no limit.
	 */
	public List<DynamicResp> getDynamics(int start, int count) {
		db = helper.getWritableDatabase();
		List<DynamicResp> drs = new ArrayList<DynamicResp>();
		// If the database is not open, the empty list is returned.
		if (db.isOpen()) {
			Cursor c = db.rawQuery("select * from circle_near order by moment desc limit " +
					count + " offset " + start,
					null);
			while (c.moveToNext()) {
				long dynamicID = c.getLong(c.getColumnIndex("dynamicID"));
				String urlOfImage = c.getString(c.getColumnIndex("urlOfImage"));
				String urlOfImageThumb = c.getString(c.getColumnIndex("urlOfImageThumb"));
				double longitude = c.getDouble(c.getColumnIndex("longitude"));
				double latitude = c.getDouble(c.getColumnIndex("latitude"));
				int provinceID = c.getInt(c.getColumnIndex("provinceID"));
				int cityID = c.getInt(c.getColumnIndex("cityID"));
				long moment = c.getLong(c.getColumnIndex("moment"));
				// Serialized columns come back as byte arrays and are NULL when serialization
				// failed at save time.
				byte[] imageLabels = c.getBlob(c.getColumnIndex("imageLabels"));
				int countOfComment = c.getInt(c.getColumnIndex("countOfComment"));
				int countOfLike = c.getInt(c.getColumnIndex("countOfLike"));
				int likeOrNot = c.getInt(c.getColumnIndex("likeOrNot"));
				byte[] simpleUserInfo = c.getBlob(c.getColumnIndex("simpleUserInfo"));
				byte[] likes = c.getBlob(c.getColumnIndex("likes"));
				byte[] comments = c.getBlob(c.getColumnIndex("comments"));

				boolean isLike;
				// Any stored value other than 1 reads as not liked.
				if (likeOrNot == 1) {
					isLike = true;
				} else {
					isLike = false;
				}

				// 图片标签
				List<ImageLabelReq> labels = null;
				SimpleUserInfo sui = null;
				List<BasicUserInfo> infos = null;
				List<DynamicCommentResp> dcrs = null;
				
				// A NULL column becomes an empty array; ObjectInputStream then throws
				// EOFException, which is caught below.
				ByteArrayInputStream inLabel = new ByteArrayInputStream(imageLabels == null ? new byte[0] : imageLabels);
				ByteArrayInputStream inInfo = new ByteArrayInputStream(simpleUserInfo == null ? new byte[0] : simpleUserInfo);
				ByteArrayInputStream inLike = new ByteArrayInputStream(likes == null ? new byte[0] : likes);
				ByteArrayInputStream inComment = new ByteArrayInputStream(comments == null ? new byte[0] : comments);
				try {
					// All four streams read their headers before any object is read, so one empty
					// or corrupt column leaves all four fields null. A failure in a later
					// readObject keeps the objects already read.
					ObjectInputStream oisLabel = new ObjectInputStream(inLabel);
					ObjectInputStream oisInfo = new ObjectInputStream(inInfo);
					ObjectInputStream oisLike = new ObjectInputStream(inLike);
					ObjectInputStream oisComment = new ObjectInputStream(inComment);
					
					// The cast depends on saveDynamic having written a List of ImageLabelReq;
					// generic types are not checked at runtime.
					labels = (List<ImageLabelReq>) oisLabel.readObject();
					oisLabel.close();
					inLabel.close();
					
					sui = (SimpleUserInfo) oisInfo.readObject();
					oisInfo.close();
					inInfo.close();
					
					infos = (List<BasicUserInfo>) oisLike.readObject();
					oisLike.close();
					inLike.close();
					
					dcrs = (List<DynamicCommentResp>) oisComment.readObject();
					oisComment.close();
					inComment.close();
				} catch (StreamCorruptedException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}

				// Rebuilds the bean from the cursor values and the decoded objects.
				DynamicResp dr = new DynamicResp();
				dr.setCityID(cityID);
				dr.setComments(dcrs);
				dr.setCountOfComment(countOfComment);
				dr.setCountOfLike(countOfLike);
				dr.setDynamicID(dynamicID);
				dr.setImageLabels(labels);
				dr.setLatitude(latitude);
				dr.setLongitude(longitude);
				dr.setLikeOrNot(isLike);
				dr.setLikes(infos);
				dr.setMoment(moment);
				dr.setProvinceID(provinceID);
				dr.setSimpleUserInfo(sui);
				dr.setUrlOfImage(urlOfImage);
				dr.setUrlOfImageThumb(urlOfImageThumb);

				drs.add(dr);
			}
			c.close();
			db.close();
		}

		return drs;
	}
	
	/**
	 * Returns every cached dynamic in ascending moment order (oldest first), the reverse of the
	 * paged overload, with the same decoding and the same null fallbacks.
	 */
	public List<DynamicResp> getDynamics() {
		db = helper.getWritableDatabase();
		List<DynamicResp> drs = new ArrayList<DynamicResp>();
		if (db.isOpen()) {
			// No limit is applied, so the whole table is loaded into memory.
			Cursor c = db.rawQuery("select * from circle_near order by moment", null);
			while (c.moveToNext()) {
				long dynamicID = c.getLong(c.getColumnIndex("dynamicID"));
				String urlOfImage = c.getString(c.getColumnIndex("urlOfImage"));
				String urlOfImageThumb = c.getString(c.getColumnIndex("urlOfImageThumb"));
				double longitude = c.getDouble(c.getColumnIndex("longitude"));
				double latitude = c.getDouble(c.getColumnIndex("latitude"));
				int provinceID = c.getInt(c.getColumnIndex("provinceID"));
				int cityID = c.getInt(c.getColumnIndex("cityID"));
				long moment = c.getLong(c.getColumnIndex("moment"));
				byte[] imageLabels = c.getBlob(c.getColumnIndex("imageLabels"));
				int countOfComment = c.getInt(c.getColumnIndex("countOfComment"));
				int countOfLike = c.getInt(c.getColumnIndex("countOfLike"));
				int likeOrNot = c.getInt(c.getColumnIndex("likeOrNot"));
				byte[] simpleUserInfo = c.getBlob(c.getColumnIndex("simpleUserInfo"));
				byte[] likes = c.getBlob(c.getColumnIndex("likes"));
				byte[] comments = c.getBlob(c.getColumnIndex("comments"));

				boolean isLike;
				if (likeOrNot == 1) {
					isLike = true;
				} else {
					isLike = false;
				}

				// 图片标签
				List<ImageLabelReq> labels = null;
				SimpleUserInfo sui = null;
				List<BasicUserInfo> infos = null;
				List<DynamicCommentResp> dcrs = null;
				
				// Same empty-array fallback as the paged reader: any NULL column leaves all four
				// decoded fields null.
				ByteArrayInputStream inLabel = new ByteArrayInputStream(imageLabels == null ? new byte[0] : imageLabels);
				ByteArrayInputStream inInfo = new ByteArrayInputStream(simpleUserInfo == null ? new byte[0] : simpleUserInfo);
				ByteArrayInputStream inLike = new ByteArrayInputStream(likes == null ? new byte[0] : likes);
				ByteArrayInputStream inComment = new ByteArrayInputStream(comments == null ? new byte[0] : comments);
				try {
					ObjectInputStream oisLabel = new ObjectInputStream(inLabel);
					ObjectInputStream oisInfo = new ObjectInputStream(inInfo);
					ObjectInputStream oisLike = new ObjectInputStream(inLike);
					ObjectInputStream oisComment = new ObjectInputStream(inComment);
					
					labels = (List<ImageLabelReq>) oisLabel.readObject();
					oisLabel.close();
					inLabel.close();
					
					sui = (SimpleUserInfo) oisInfo.readObject();
					oisInfo.close();
					inInfo.close();
					
					infos = (List<BasicUserInfo>) oisLike.readObject();
					oisLike.close();
					inLike.close();
					
					dcrs = (List<DynamicCommentResp>) oisComment.readObject();
					oisComment.close();
					inComment.close();
				} catch (StreamCorruptedException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}

				DynamicResp dr = new DynamicResp();
				dr.setCityID(cityID);
				dr.setComments(dcrs);
				dr.setCountOfComment(countOfComment);
				dr.setCountOfLike(countOfLike);
				dr.setDynamicID(dynamicID);
				dr.setImageLabels(labels);
				dr.setLatitude(latitude);
				dr.setLongitude(longitude);
				dr.setLikeOrNot(isLike);
				dr.setLikes(infos);
				dr.setMoment(moment);
				dr.setProvinceID(provinceID);
				dr.setSimpleUserInfo(sui);
				dr.setUrlOfImage(urlOfImage);
				dr.setUrlOfImageThumb(urlOfImageThumb);

				drs.add(dr);
			}
			c.close();
			db.close();
		}

		return drs;
	}

	/**
	 * Removes the cached row with this ID; an ID that is not cached leaves the table unchanged.
	 */
	public void delete(long dynamicID) {
		db = helper.getWritableDatabase();
		// Scans every row and deletes on a match; dynamicID is the primary key, so at most one row
		// matches and at most one message is printed.
		Cursor c = db.rawQuery("select dynamicID from circle_near ", null);
		while (c.moveToNext()) {
			long did = c.getLong(c.getColumnIndex("dynamicID"));
			if (did == dynamicID) {
				db.execSQL("delete from circle_near where dynamicID = " + dynamicID);
				System.out.println("delete near success");
			}
		}
		c.close();
		db.close();
	}
}
