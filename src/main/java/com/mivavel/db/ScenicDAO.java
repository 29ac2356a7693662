/*
 * Gives a three-step drill-down of provinces, cities and scenic spots, all read from one flat
 * table in which each row carries all three id/name pairs. A caller passes an id from getProvince
 * to getCity, then a city id to getScenic. Each method opens a writable database, copies the
 * distinct pairs into AreaBean objects and closes the database. The result is empty when no row
 * matches.
 */
package com.mivavel.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class ScenicDAO {

	private JyDatabaseHelper helper;
	private SQLiteDatabase db;

	public ScenicDAO(Context context) {

		helper = new JyDatabaseHelper(context);
	}

	public ArrayList<AreaBean> getProvince() {
		db = helper.getWritableDatabase();
		ArrayList<AreaBean> provinces = new ArrayList<AreaBean>();
		if (db.isOpen()) {
			// DISTINCT applies to the id and name pair, so one provinceID stored with two
			// different names yields two entries.
			Cursor c = db.rawQuery("select distinct provinceID , provinceName from qunar_scenicnumber", null);
			while (c.moveToNext()) {
				int id = c.getInt(c.getColumnIndex("provinceID"));
				String name = c.getString(c.getColumnIndex("provinceName"));
				AreaBean areaBean = new AreaBean();
				areaBean.setId(id);
				areaBean.setName(name);
				provinces.add(areaBean);
			}
			c.close();
			db.close();
		}

		return provinces;
	}

	public ArrayList<AreaBean> getCity(int provinceID) {
		db = helper.getWritableDatabase();
		ArrayList<AreaBean> cities = new ArrayList<AreaBean>();
		if (db.isOpen()) {
			Cursor c = db.rawQuery(
					"select distinct cityID , cityName from qunar_scenicnumber where provinceID =" + provinceID, null);
			while (c.moveToNext()) {
				int id = c.getInt(c.getColumnIndex("cityID"));
				String name = c.getString(c.getColumnIndex("cityName"));
				AreaBean areaBean = new AreaBean();
				areaBean.setId(id);
				areaBean.setName(name);
				cities.add(areaBean);
			}
			// The database and cursor are closed only inside the isOpen check; otherwise an empty
			// list is returned.
			c.close();
			db.close();
		}

		return cities;
	}

	public ArrayList<AreaBean> getScenic(int cityID) {
		db = helper.getWritableDatabase();
		ArrayList<AreaBean> scenics = new ArrayList<AreaBean>();
		if (db.isOpen()) {
			// Filters on cityID alone, so the spots returned depend only on that id, not on any
			// province.
			Cursor c = db.rawQuery("select distinct scenicID ,scenicName from qunar_scenicnumber where cityID =" + cityID,
					null);
			while (c.moveToNext()) {
				int id = c.getInt(c.getColumnIndex("scenicID"));
				String name = c.getString(c.getColumnIndex("scenicName"));
				AreaBean areaBean = new AreaBean();
				areaBean.setId(id);
				areaBean.setName(name);
				scenics.add(areaBean);
			}
			c.close();
			db.close();
		}

		return scenics;
	}

}
