/*
 * Stores the last known location in the coordinate table. Each save empties the table before
 * inserting, so it holds at most one row. getCoordinate returns that row as a latitude/longitude
 * map, and getCoordinateBean returns it as a LocBean that also carries city and province IDs. Each
 * call opens the database through the helper and closes it before returning.
 */
package com.mivavel.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.mivavel.beans.LocBean;

import java.util.HashMap;
import java.util.Map;

public class CoordinateDAO {
	private JyDatabaseHelper helper;
	private SQLiteDatabase db;

	public CoordinateDAO(Context context) {
		helper = new JyDatabaseHelper(context);
	}

	/**
	 * Returns an empty map when no coordinate is saved; if several rows exist, the last one read
	 * wins.
	 */
	public Map<String, Double> getCoordinate() {
		db = helper.getWritableDatabase();
		Map<String, Double> map = new HashMap<String, Double>();
		if (db.isOpen()) {
			Cursor c = db.rawQuery("select * from coordinate", null);
			while (c.moveToNext()) {
				double latitude = c.getDouble(c.getColumnIndex("latitude"));
				double longitude = c.getDouble(c.getColumnIndex("longitude"));
				map.put("latitude", latitude);
				map.put("longitude", longitude);
			}
			c.close();
			db.close();
		}
		return map;
	}

	/**
	 * Returns a LocBean with its default field values when the table is empty.
	 */
	public LocBean getCoordinateBean() {
		db = helper.getWritableDatabase();
		LocBean cBean = new LocBean();
		if (db.isOpen()) {
			Cursor c = db.rawQuery("select * from coordinate", null);
			while (c.moveToNext()) {
				double lat = c.getDouble(c.getColumnIndex("latitude"));
				double lon = c.getDouble(c.getColumnIndex("longitude"));
				int cID = c.getInt(c.getColumnIndex("cityID"));
				int pID = c.getInt(c.getColumnIndex("provinceID"));
				cBean.setCityID(cID);
				cBean.setProvinceID(pID);
				cBean.setLatitude(lat);
				cBean.setLongitude(lon);
			}
			c.close();
			db.close();
		}
		return cBean;
	}
	
	/**
	 * This overload leaves cityID and provinceID NULL in the new row.
	 */
	public void saveCoordinate(double latitude, double longitude) {
		db = helper.getWritableDatabase();
		db.execSQL("delete from coordinate");
		db.execSQL("insert into coordinate (latitude,longitude) values(?,?)",
				new Object[] { latitude, longitude });

		db.close();
	}

	public void saveCoordinate(double lat, double lon, int cID, int pID) {
		db = helper.getWritableDatabase();
		// Delete then insert keeps the single-row rule; an exception is printed, and the
		// connection is still closed.
		try {
			db.execSQL("delete from coordinate");
			db.execSQL("insert into coordinate (latitude,longitude,cityID,provinceID)"
					+ " values(?,?,?,?)", 
					new Object[] { lat, lon, cID, pID });
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		db.close();

		Log.e("CoordinateDAO", "save coordinate with city name successfully");
	}
}
