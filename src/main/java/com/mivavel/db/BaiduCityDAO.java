/*
 * Looks up the ids stored in baidu_city for a city name and returns them under the keys cityID and
 * provinceID.
 */
package com.mivavel.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class BaiduCityDAO {
    private JyDatabaseHelper helper;
    private SQLiteDatabase db;
    public BaiduCityDAO(Context context) {
        helper = new JyDatabaseHelper(context);
    }
    public Map<String, Integer> getIDs(String cityName) {
        db = helper.getWritableDatabase();
        Map<String, Integer> idMap = new HashMap<String, Integer>();
        // An empty or null name seeds both ids with 0, but the query still runs afterwards, so a
        // matching row would overwrite them. A non-empty name with no match returns an empty map,
        // not zeros. With several matches, the last row wins.
        if(TextUtils.isEmpty(cityName)){
            idMap.put("cityID", 0);
            idMap.put("provinceID", 0);
        }
        if (db.isOpen()) {
            Cursor c = db.rawQuery("select jyCityID,jyProvinceID from baidu_city where cityName=?", new String[]{String.valueOf(cityName)});
            while (c.moveToNext()) {
                int cityID = c.getInt(c.getColumnIndex("jyCityID"));
                int provinceID = c.getInt(c.getColumnIndex("jyProvinceID"));
                idMap.put("cityID", cityID);
                idMap.put("provinceID", provinceID);
            }
            c.close();
            db.close();
        }
        return idMap;
    }


}
