/*
 * Shared database constants; oldVersion stays -1 until JyDatabaseHelper.onUpgrade records the
 * version.
 */
package com.mivavel.db;

/**
 * oldVersion默认为-1，如果版本更新，则在调用onUpgrade()的时候更新。
 */
public class Configuration {
	
	// 数据库名  
	public final static String DB_NAME = "city.db";  
	// 数据库版本  
	public final static int DB_VERSION = 2;
	// 数据库路径  
	public final static String DB_PATH = "sql";
	
	public static int oldVersion = -1;
}
