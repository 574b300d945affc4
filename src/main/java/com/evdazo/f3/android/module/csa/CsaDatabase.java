/*
 * Creates and migrates the SQLite table that holds chat messages for one module and start number,
 * and defines the column names that the message read and write code uses. The table name is built
 * from a fixed prefix, a fixed number segment, the module id and the start number, so each pair
 * gets its own table. The table must exist before any query in the module's message manager, whose
 * queries all build the same name.
 */
package com.evdazo.f3.android.module.csa;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.evdazo.f3.android.util.LogManager;

public class CsaDatabase {

	@SuppressWarnings("deprecation")
	public static void createNewsTable(int moduleId, String startNumber,
			SQLiteDatabase db, boolean isUpdateTable) {
		// For moduleId 3 and startNumber "A" the name is "csa1_message_table_690537_3_A".
		String tablename = "csa1_message_table_" + "690537" + "_"
				+ moduleId + "_" + startNumber;
		// IF NOT EXISTS makes repeat calls harmless, and the UNIQUE message id makes SQLite reject
		// a second row with the same server id.
		db.execSQL("CREATE TABLE  IF NOT EXISTS " + tablename
				+ " (_id INTEGER PRIMARY KEY ,"
				+ CSA_MESSAGE_TABLE.CSA_MESSAGE_ID + " INTEGER UNIQUE, "
				+ CSA_MESSAGE_TABLE.CSA_CON_ID + " INTEGER, "
				+ CSA_MESSAGE_TABLE.CSA_ISCOME_MSG + " INTEGER, "
				+ CSA_MESSAGE_TABLE.CSA_CS_ID + " INTEGER, "
				+ CSA_MESSAGE_TABLE.CSA_SEND_NAME + " TEXT, "
				+ CSA_MESSAGE_TABLE.CSA_ADD_TIME + " TEXT, "
				+ CSA_MESSAGE_TABLE.CSA_MESSAGE_TYPE + " INTEGER, "
				+ CSA_MESSAGE_TABLE.CSA_SEND_STATUS + " INTEGER, "
				+ CSA_MESSAGE_TABLE.CSA_MESSAGE_CONTENT + " TEXT" + " );");

		// Tables created before the image URL column was added get it here through ALTER TABLE; a
		// failure is printed and ignored, leaving the table as it was.
		try {
			boolean isExist = checkColumnExists(db, tablename,
					CSA_MESSAGE_TABLE.CSA_IMG_URL);
			if (!isExist) {
				String sql = "ALTER TABLE " + tablename + " ADD COLUMN "
						+ CSA_MESSAGE_TABLE.CSA_IMG_URL + " TEXT; ";
				db.execSQL(sql);
				LogManager.d("csa: add column "+CSA_MESSAGE_TABLE.CSA_IMG_URL);
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Closes the handle the caller passed in, so the caller cannot use it after this returns.
		db.close();
	}

	/**
	 * Looks up the table's row in sqlite_master and matches its stored CREATE statement text with
	 * LIKE '%column%', returning true on any hit; a query error leaves the result false.
	 */
	private static boolean checkColumnExists(SQLiteDatabase db,
			String tableName, String columnName) {
		boolean result = false;
		Cursor cursor = null;
		try {
			String sql = "select * from sqlite_master where name = ? and sql like ?";
			cursor = db.rawQuery(sql, new String[] { tableName,
					"%" + columnName + "%" });
			result = null != cursor && cursor.moveToFirst();
		} catch (final Exception e) {
		} finally {
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
				cursor = null;
			}
		}
		return result;
	}

	/**
	 * TABLE_NAME is only the prefix of the real per-module table names; _ID comes from BaseColumns
	 * and matches the "_id" primary key.
	 */
	public static final class CSA_MESSAGE_TABLE implements BaseColumns {

		public static final String TABLE_NAME = "csa1_message_table";
		public static final String DEFAULT_SORT_ORDER = "_id DESC";

		public static final String CSA_MESSAGE_ID = "csa_msg_id";
		public static final String CSA_CON_ID = "csa_con_id";
		public static final String CSA_ISCOME_MSG = "csa_iscome_message";
		public static final String CSA_CS_ID = "csa_cs_id";
		public static final String CSA_SEND_NAME = "csa_send_name";
		public static final String CSA_ADD_TIME = "csa_add_time";
		public static final String CSA_MESSAGE_TYPE = "csa_msg_type";
		public static final String CSA_SEND_STATUS = "csa_send_status";
		public static final String CSA_MESSAGE_CONTENT = "csa_msg_content";
		public static final String CSA_IMG_URL = "csa_img_url";

	}
}
