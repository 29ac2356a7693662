/*
 * Reads a province, city and district hierarchy from the single table qunar_countynumber, where
 * each row holds the ids and names of all three levels. Ids returned at one level filter the next:
 * province ids go to getCity, city ids go to getArea, and district ids go to the one-argument
 * getLocation. Each method opens the database through the helper, walks a cursor, then closes the
 * cursor and the database. No handle stays open between calls, and the db field only holds the
 * current call's handle. A database that is not open yields an empty list, an empty string or an
 * empty map.
 */
package com.mivavel.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AreaDAO {
    private JyDatabaseHelper helper;
    private SQLiteDatabase db;
    public AreaDAO(Context context) {
        helper = new JyDatabaseHelper(context);
    }
    /**
     * Returns one bean per distinct province id and name pair. DISTINCT collapses the rows that
     * repeat a province for each of its cities and districts.
     */
    public ArrayList<AreaBean> getProvince(){
        db = helper.getWritableDatabase();
        ArrayList<AreaBean> provinces = new ArrayList<AreaBean>();
        if(db.isOpen()){
            Cursor c = db.rawQuery("select distinct provinceID , provinceName from qunar_countynumber",null);
            while (c.moveToNext()){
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
    public ArrayList<AreaBean> getCity(int provinceID){
        db = helper.getWritableDatabase();
        ArrayList<AreaBean> cities = new ArrayList<AreaBean>();
        if(db.isOpen()){
            // The province id is an int, so concatenating it into the SQL yields a plain numeric
            // literal.
            Cursor c = db.rawQuery("select distinct cityID , cityName from qunar_countynumber where provinceID =" + provinceID,null);
            while (c.moveToNext()){
                int id = c.getInt(c.getColumnIndex("cityID"));
                String name = c.getString(c.getColumnIndex("cityName"));
                AreaBean areaBean = new AreaBean();
                areaBean.setId(id);
                areaBean.setName(name);
                cities.add(areaBean);
            }
            c.close();
            db.close();
        }
        return cities;
    }
    public ArrayList<AreaBean> getArea(int cityID){
        db = helper.getWritableDatabase();
        ArrayList<AreaBean> areas = new ArrayList<AreaBean>();
        if(db.isOpen()){
            Cursor c = db.rawQuery("select distinct districtID ,districtName from qunar_countynumber where cityID =" + cityID,null);
            while (c.moveToNext()){
                int id = c.getInt(c.getColumnIndex("districtID"));
                String name = c.getString(c.getColumnIndex("districtName"));
                AreaBean areaBean = new AreaBean();
                areaBean.setId(id);
                areaBean.setName(name);
                areas.add(areaBean);
            }
            c.close();
            db.close();
        }
        return areas;
    }
    /**
     * Joins the three names with no separator, so the names "A", "B" and "C" give "ABC". If
     * several rows match, each one overwrites location and the last row wins. No match leaves the
     * empty string.
     */
    public String getLocation(int areaID){
        db = helper.getWritableDatabase();
        String location = "";
        if(db.isOpen()){
            Cursor c = db.rawQuery("select distinct provinceName,cityName,districtName from qunar_countynumber where districtID = " + areaID,null);
            while (c.moveToNext()){
                String provinceName = c.getString(c.getColumnIndex("provinceName"));
                String cityName = c.getString(c.getColumnIndex("cityName"));
                String areaName = c.getString(c.getColumnIndex("districtName"));
                location = provinceName+cityName+areaName;
                System.out.println(location);
            }
            c.close();
            db.close();
        }
        return location;
    }

    public String getLocation(int cityID,int provinceID){
        db = helper.getWritableDatabase();
        String location = "";
        if(db.isOpen()){
            // Both ids must match. The result is the province name followed directly by the city
            // name, or an empty string when no row matches.
            Cursor c = db.rawQuery("select distinct provinceName,cityName from qunar_countynumber where cityID = " + cityID + " and provinceID =" +provinceID,null);
            while (c.moveToNext()){
                String pName = c.getString(c.getColumnIndex("provinceName"));
                String cName = c.getString(c.getColumnIndex("cityName"));
                location = pName+cName;
            }
            c.close();
            db.close();
        }
        return location;
    }
    /**
     * The map gets the keys cityID and provinceID only when a row matches. If the same city name
     * occurs under several provinces, the last row read overwrites the earlier pair. No match
     * returns an empty map, so callers must check for missing keys before unboxing.
     */
    public Map<String,Integer> getLocationID(String cityname){
        db = helper.getWritableDatabase();
        Map<String,Integer> idMap = new HashMap<String, Integer>();
        if(db.isOpen()){
            Cursor c = db.rawQuery("select distinct cityID,provinceID from qunar_countynumber where cityName = ?",new String[]{String.valueOf(cityname)});
            while (c.moveToNext()){
                int cID = c.getInt(c.getColumnIndex("cityID"));
                int pID = c.getInt(c.getColumnIndex("provinceID"));
                idMap.put("cityID",cID);
                idMap.put("provinceID",pID);
            }
            c.close();
            db.close();
        }
        return idMap;
    }
}
