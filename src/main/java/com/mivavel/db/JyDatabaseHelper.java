/*
 * Opens a per-user SQLite database, named after the current user ID, at version 2. On first open,
 * onCreate creates nine tables and then runs SQL scripts from the assets sql folder. When the
 * version goes up, onUpgrade runs one update script per version step. executeAssetsSQL is the
 * script runner for both paths. CircleNearDAO and CoordinateDAO each construct their own helper.
 */
package com.mivavel.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.mivavel.JYApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class JyDatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Used to reach the assets that hold the SQL scripts.
	 */
	private Context context;

	public JyDatabaseHelper(Context context) {
		// The name is computed before super runs, so JYApplication must already hold the user ID;
		// helpers created after the user changes open a different file.
		super(context, getUserDatabaseName(), null, DATABASE_VERSION);
		this.context = context;
	}

	private static final String CIRCLE_FOLLOW_TABLE_CREATE = "create table circle_follow "
			+ "(dynamicID long primary key,urlOfImage text,urlOfImageThumb text,longitude double,latitude double,"
			+ "provinceID int,cityID int,moment long,imageLabels text,"
			+ "countOfComment int,countOfLike int,likeOrNot int,simpleUserInfo text,likes text,comments text)";

	/**
	 * CircleNearDAO writes Java-serialized byte arrays into the imageLabels, simpleUserInfo, likes
	 * and comments columns.
	 */
	private static final String CIRCLE_NEAR_TABLE_CREATE = "create table circle_near "
			+ "(dynamicID long primary key,urlOfImage text,urlOfImageThumb text,longitude double,latitude double,"
			+ "provinceID int,cityID int,moment long,imageLabels text,"
			+ "countOfComment int,countOfLike int,likeOrNot int,simpleUserInfo text,likes text,comments text)";

	/*
	 * BaiduCity数据库字段:
	 * (int cityID,String cityName,int jyCityID,int jyProvinceID)
	 */
	private static final String BAIDU_CITY_TABLE_CREATE = "create table baidu_city "
			+ "(cityID int primary key,cityName text,jyCityID int,jyProvinceID int)";

	private static final String PUSH_SYSTEM_CREATE = "create table push_system"
			+ " (pushID text primary key,userInfos text,countOfUser int,type int,resourceType int,"
			+ "resourceID long,urlOfImageThumb text,content text,time long)";
	private static final String PUSH_USER_CREATE = "create table push_user"
			+ " (pushID text primary key,userInfos text,countOfUser int,type int,resourceType int,"
			+ "resourceID long,urlOfImageThumb text,content text,time long)";

	/*
	 * coordinate数据库字段: (double latitude,double longitude,int cityID,int provinceID)
	 */
	private static final String COORDINATE_TABLE_CREATE = "create table coordinate (latitude double,longitude double,cityID int primary key,provinceID int)";

	private static final String CITY_TABLE_CREATE = // 表名
	"CREATE TABLE qunar_countynumber" + // 以下是字段：
			" (districtID INT PRIMARY KEY, cityID INT,cityName TEXT,provinceID INT,provinceName TEXT,districtName TEXT)";

	// 将用户信息缓存在user_info这个数据表
	private static final String USER_INFO_TABLE_CREATE = " create table user_info"
			+ " (userID int primary key,nickname text,gender int,age int,birth text,industry int,"
			+ "urlOfAvatar text,urlOfAvatarThumb text,signature text,userLabels text,"
			+ "cityID int,provinceID int,districtID int)";

	private static final String SCENIC_TABLE_CREATE = // 表名
			"create table qunar_scenicnumber" + // 以下是字段：
					" (scenicID int primary key,scenicName text,cityID int,cityName text,provinceID int,provinceName text)";

	// 数据库版本号
	private static final int DATABASE_VERSION = 2;

	/**
	 * Tables are created before the asset scripts run, so the scripts can rely on
	 * qunar_countynumber, qunar_scenicnumber and baidu_city existing.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 创建数据表
		db.execSQL(CITY_TABLE_CREATE);
		db.execSQL(USER_INFO_TABLE_CREATE);
		db.execSQL(SCENIC_TABLE_CREATE);
		db.execSQL(COORDINATE_TABLE_CREATE);
		db.execSQL(CIRCLE_FOLLOW_TABLE_CREATE);
		db.execSQL(CIRCLE_NEAR_TABLE_CREATE);
		db.execSQL(BAIDU_CITY_TABLE_CREATE);
		db.execSQL(PUSH_SYSTEM_CREATE);
		db.execSQL(PUSH_USER_CREATE);

		// 通过读取本地Asset文件夹下的sql完成数据库的创建
		executeAssetsSQL(db, "qunar_countynumber.sql");
		executeAssetsSQL(db, "qunar_scenicnumber.sql");
		executeAssetsSQL(db, "baidu_city.sql");
	}

	private static String getUserDatabaseName() {
		return JYApplication.getInstance().getUserID() + ".db";
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Runs one script per step: an upgrade from 1 to 2 runs update1_2.sql, and one from 1 to 3
		// would run update1_2.sql and then update2_3.sql; a missing script is only logged.
		if (newVersion > oldVersion) {
			int changeCnt = newVersion - oldVersion;
			// Recorded in Configuration so other code can read which version was upgraded from.
			Configuration.oldVersion = oldVersion;
			// 通过读取本地Asset文件夹下的sql完成数据库的更新
			for (int i = 0; i < changeCnt; i++) {
				String sqlFile = "update" + (oldVersion + i) + "_" + (oldVersion + i + 1) + ".sql";
				executeAssetsSQL(db, sqlFile);
			}
			// Coming from version 1, the coordinate table is dropped and rebuilt with the current
			// schema, which discards any saved location.
			if (oldVersion == 1) {
				try {
					db.execSQL("drop table coordinate");
					db.execSQL(COORDINATE_TABLE_CREATE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 关闭数据库连接
	 */
	public void closeDB() {
		// getWritableDatabase opens the database if it is not already open, and then it is closed.
		SQLiteDatabase db = getWritableDatabase();
		db.close();
	}

	/**
	 * 读取assets里面的sql，创建、更新数据库时会用到
	 * 
	 * @param db
	 * @param sqlFile
	 */
	private void executeAssetsSQL(SQLiteDatabase db, String sqlFile) {
		BufferedReader reader = null;
		String line;
		String buffer = "";
		try {
			reader = new BufferedReader(new InputStreamReader(context.getAssets().open(Configuration.DB_PATH + "/" + sqlFile)));
			System.out.println("路径：" + Configuration.DB_PATH + "/" + sqlFile);
			while ((line = reader.readLine()) != null) {
				// Lines are joined with no separator, so a statement split across lines needs a
				// space at the end or start of each line.
				buffer += line;
				// A statement ends at a line whose trimmed text ends with ';'; text after the last
				// such line is never executed.
				if (line.trim().endsWith(";")) {
					// Every ';' in the statement is removed before execution, including any inside
					// string literals.
					db.execSQL(buffer.replace(";", ""));
					buffer = "";
				}
			}
		} catch (IOException ex) {
			Log.e("db-error", ex.toString());
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException ex) {
					Log.e("db-error", ex.toString());
				}
			}
		}
	}

}
