/*
 * Opens the app's SQLite file at version 1; onCreate and onUpgrade do nothing, so callers create
 * their own tables before use.
 */
package com.evdazo.f3.android.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 应用数据库; 客服消息表由 CsaDatabase.createNewsTable 按模块创建
 */
public class DataBaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "f3_690537.db";
	private static final int DB_VERSION = 1;

	public DataBaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * 按 _id 删除一行
	 */
	public void delete(String table, int id) {
		SQLiteDatabase db = getWritableDatabase();
		db.delete(table, "_id = ?", new String[] { String.valueOf(id) });
		// Closing here also closes any database handle obtained earlier from this helper; later
		// getWritableDatabase calls reopen it.
		db.close();
	}
}
